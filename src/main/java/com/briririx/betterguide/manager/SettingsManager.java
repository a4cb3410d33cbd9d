/*
 * A lazily created singleton over the default SharedPreferences, a different file from
 * PrefsManager's, which init must open before any getter runs. It reads and writes the user's
 * player settings as int indexes and modes, each defaulting to 0. getSettings describes the one
 * setting offered in a list.
 */
package com.briririx.betterguide.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.preference.PreferenceManager;

import com.briririx.betterguide.models.SettingModel;

import java.util.ArrayList;

public class SettingsManager {
    private static SettingsManager instance;
    private SharedPreferences preferences;
    private Context context;

    private SettingsManager() {
    }

    public static SettingsManager getInstance() {
        if (instance == null) {
            instance = new SettingsManager();
        }
        return instance;
    }

    public int getPlaybackMode() {
        return preferences.getInt("prefPlayerMode", 0);
    }

    public void setPlayerMode(int playerMode) {
        preferences.edit().putInt("prefPlayerMode", playerMode).apply();
    }

    public int getVolumeKeyMode() {
        return preferences.getInt("prefVolumeMode", 0);
    }

    public void setVolumeMode(int volumeMode) {
        preferences.edit().putInt("prefVolumeMode", volumeMode).apply();
    }

    /**
     * 1 turns the journey sound off, so no volume is offered before playing.
     */
    public int getSoundMode() {
        return preferences.getInt("prefSoundMode", 0);
    }

    /**
     * Index into the quality names (R.array.quality).
     */
    public int getQualityIndex() {
        return preferences.getInt("prefQualityIndex", 0);
    }

    /**
     * Index into the tone level names.
     */
    public int getToneIndex() {
        return preferences.getInt("prefToneIndex", 0);
    }

    /**
     * Index into the volume names (R.array.volumes).
     */
    public int getVolumeIndex() {
        return preferences.getInt("prefVolumeIndex", 0);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public void init(Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }


    /**
     * Builds a single entry. tertiaryText holds the preference key "prefVolumeMode", the same key
     * getVolumeKeyMode and setVolumeMode use, and number is set to 3.
     */
    public ArrayList<SettingModel> getSettings() {
        ArrayList<SettingModel> settings = new ArrayList<>();
        SettingModel volumeModeSetting = new SettingModel();
        volumeModeSetting.primaryText = "Volume Mode";
        volumeModeSetting.secondaryText = "Select you preferred volume mode";
        volumeModeSetting.tertiaryText = "prefVolumeMode";
        volumeModeSetting.number = 3;
        settings.add(volumeModeSetting);

        return settings;
    }
}
