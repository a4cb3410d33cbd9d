/*
 * A lazily created singleton wrapping a private SharedPreferences file named after the app
 * package, which init must open before any other call. It stores app-level flags and values: dev
 * mode, protected access, the storage URI, sync and pause times, the version codes for the update
 * and what's-new prompts, and Google Play services state. Boolean reads default to false and int
 * reads to 0. Each setter writes with apply, which stores in the background without waiting for
 * the write to finish.
 */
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

    public boolean isDevMode() {
        return preferences.getBoolean("ISDEV", false);
    }

    public void setDevMode(boolean isDev) {
        preferences.edit().putBoolean("ISDEV", isDev).apply();
    }

    public boolean hasProtectedAccess() {
        return preferences.getBoolean("PROTECTED", false);
    }

    public void setProtected(boolean isProtected) {
        preferences.edit().putBoolean("PROTECTED", isProtected).apply();
    }

    public void setStorageUri(String uri) {
        preferences.edit().putString("storageperms", uri).apply();
    }

    public void setLastSyncTime(long time) {
        preferences.edit().putLong("lastSync", time).apply();
    }

    public void setLastPauseTime(long time) {
        preferences.edit().putLong("lastUsed", time).apply();
    }

    /**
     * A default of 0 means no version code has been saved yet.
     */
    public int getUpdatePromptVersionCode() {
        return preferences.getInt("showUpdate", 0);
    }

    public void setUpdatePromptVersionCode(int versionCode) {
        preferences.edit().putInt("showUpdate", versionCode).apply();
    }

    public int getWhatsNewVersionCode() {
        return preferences.getInt("showPostUpdate", 0);
    }

    public void setWhatsNewVersionCode(int versionCode) {
        preferences.edit().putInt("showPostUpdate", versionCode).apply();
    }

    /**
     * Set while the user is sent to update Google Play services, so the splash waits for it.
     */
    public boolean isUpdatingPlayServices() {
        return preferences.getBoolean("UPDATINGPLAYSERVICES", false);
    }

    public void setUpdatingPlayServices(boolean updating) {
        preferences.edit().putBoolean("UPDATINGPLAYSERVICES", updating).apply();
    }

    public boolean hasGms() {
        return preferences.getBoolean("GMS", false);
    }

    public void setGms(boolean hasGms) {
        preferences.edit().putBoolean("GMS", hasGms).apply();
    }

}
