/*
 * A lazily created singleton that builds the Retrofit BetterGuideAPI once init has run; getApi
 * returns null before that. The OkHttp client carries a Stetho network interceptor and 15-second
 * connect, read and write timeouts. Responses are converted with Gson against the base URL from
 * Config.
 */
package com.briririx.betterguide.manager;

import android.content.Context;

import com.briririx.betterguide.server.BetterGuideAPI;
import com.facebook.stetho.okhttp3.StethoInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkManager {

    private final static String TAG = NetworkManager.class.getName();

    private BetterGuideAPI api;
    private OkHttpClient client;
    private static NetworkManager instance;
    private Context context;

    private NetworkManager() {
    }

    public static NetworkManager getInstance() {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    public BetterGuideAPI getApi() {
        return api;
    }

    /**
     * Calling init again replaces both the client and the API instance.
     */
    public void init(Context context) {
        this.context = context;
        client = new OkHttpClient();
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        httpBuilder.networkInterceptors().add(new StethoInterceptor());
        httpBuilder.connectTimeout(15, TimeUnit.SECONDS);
        httpBuilder.readTimeout(15, TimeUnit.SECONDS);
        httpBuilder.writeTimeout(15, TimeUnit.SECONDS);

        client = httpBuilder.build();

        // Logger for Retrofit, not attached to the client

        HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
        logger.setLevel(HttpLoggingInterceptor.Level.BODY);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(com.briririx.betterguide.server.Config.getBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        api = retrofit.create(BetterGuideAPI.class);
    }
}
