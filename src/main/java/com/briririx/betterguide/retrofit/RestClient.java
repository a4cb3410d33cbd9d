/*
 * Builds the Retrofit 1 client for the Api interface and caches it together with the activity it
 * was built for. Each client sends auth headers read from Prefs, resolves paths against
 * Config.getBaseUrl(), reads bodies as plain strings, and reports failures through
 * ApiErrorHandler.
 */
package com.briririx.betterguide.retrofit;

import android.app.Activity;

import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.server.Config;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

public class RestClient
{

    private static Api				defaultApi	= null;
    private static Api				cachedApi	= null;
    /**
     * Keeps a reference to the last activity passed to getApi, which is compared by identity to
     * decide whether the cached client can be reused.
     */
    private static Activity			cachedActivity	= null;

    /**
     * Prefs are read on each request, not when the interceptor is built, so a token or email saved
     * later is picked up without rebuilding the client.
     */
    private static RequestInterceptor authInterceptor(Activity activity)
    {
        return new RequestInterceptor()
        {

            @Override
            public void intercept(
                    RequestFacade request)
            {
                request.addHeader("access_token", Prefs.getInstance(activity).getString("accessToken",""));
                request.addHeader("token_type", "Auth-Token");
                request.addHeader("client", "Android");
                request.addHeader("email",Prefs.getInstance(activity).getString("email", ""));
            };
        };
    }

    public static Api getApi(Activity activity)
    {
        // The client's error handler and headers use the activity, so another activity gets its own
        if (cachedApi == null || cachedActivity != activity)
        {
            cachedActivity = activity;
            cachedApi = new RestAdapter.Builder()
                    .setRequestInterceptor(authInterceptor(activity))
                    .setEndpoint(Config.getBaseUrl())
                    .setErrorHandler(new ApiErrorHandler(activity))
                    .setConverter(new StringConverter())
                    .build().create(Api.class);
        }

        return cachedApi;
    }

}
