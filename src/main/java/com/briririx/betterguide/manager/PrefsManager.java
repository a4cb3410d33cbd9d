package com.briririx.betterguide.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsManager {
    private static PrefsManager instance;
    private SharedPreferences preferences;
    private Context context;

    private PrefsManager() {
    }

    public static PrefsManager getInstance() {
        if (instance == null) {
            instance = new PrefsManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        preferences = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
    }

    public boolean isDev() {
        return preferences.getBoolean("ISDEV", false);
    }

    public void setDev(boolean isDev) {
        preferences.edit().putBoolean("ISDEV", isDev).apply();
    }

    public boolean isProtected() {
        return preferences.getBoolean("PROTECTED", false);
    }

    public void setProtected(boolean isProtected) {
        preferences.edit().putBoolean("PROTECTED", isProtected).apply();
    }

    public void setStoragePerms(String permissionStatus) {
        preferences.edit().putString("storageperms", permissionStatus).apply();
    }

    public void setLastSync(long time) {
        preferences.edit().putLong("lastSync", time).apply();
    }

    public void setLastUsed(long time) {
        preferences.edit().putLong("lastUsed", time).apply();
    }

    public int getShowUpdate() {
        return preferences.getInt("showUpdate", 0);
    }

    public void setShowUpdate(int times) {
        preferences.edit().putInt("showUpdate", times).apply();
    }

    public int getShowPostUpdate() {
        return preferences.getInt("showPostUpdate", 0);
    }

    public void setShowPostUpdate(int times) {
        preferences.edit().putInt("showPostUpdate", times).apply();
    }

    public boolean hasGms() {
        return preferences.getBoolean("GMS", false);
    }

    public void setGms(boolean hasGms) {
        preferences.edit().putBoolean("GMS", hasGms).apply();
    }

}
