package com.briririx.betterguide;

import android.app.Application;

import com.briririx.betterguide.manager.NetworkManager;
import com.briririx.betterguide.manager.PrefsManager;
import com.briririx.betterguide.manager.SettingsManager;

public class MyApplication extends Application {

    private static MyApplication instance;

    public static boolean debugEnabled;
    public static boolean initialized;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PrefsManager.getInstance().init(this);
        SettingsManager.getInstance().init(this);
        NetworkManager.getInstance().init(this);
    }
}
