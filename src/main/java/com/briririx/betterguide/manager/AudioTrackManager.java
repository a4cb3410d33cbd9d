/*
 * A single shared manager controls the music stream volume and listens for volume and headset
 * changes. init must run before any other method: it gets the AudioManager, registers a content
 * observer on system settings and registers a headset plug receiver, and release unregisters both.
 * Volume is held below maxVolumePercent in two ways. prepare lowers the volume once and records
 * the result. The observer's onChange clamps it after each settings change, but only while
 * MyApplication.debugEnabled is true.
 */
package com.briririx.betterguide.manager;

import android.content.Context;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

import com.briririx.betterguide.MyApplication;
import com.briririx.betterguide.receivers.HeadsetReceiver;

public class AudioTrackManager {
    private static final String logTag
            = AudioTrackManager.class.getSimpleName();
    private static AudioTrackManager instance;
    /**
     * The upper limit as a percentage of the stream's maximum, checked by both prepare and
     * clampVolume.
     */
    private final int maxVolumePercent = 85; // 0 - 100
    /**
     * The level prepare sets when the volume is above the limit.
     */
    private final int safeVolumePercent = 80; // 0 - 100
    private final long volumeCheckIntervalMs = 8000;
    private Context context;
    /**
     * Starts at 100 and is overwritten only by prepare or clampVolume.
     */
    private int currentVolumePercent = 100;
    private String statusText = "";
    private AudioManager audioManager;
    private VolumeContentObserver volumeObserver;
    private HeadsetReceiver headsetReceiver;

    private AudioTrackManager() {

    }

    public static AudioTrackManager getInstance() {
        if (instance == null) {
            instance = new AudioTrackManager();
        }

        return instance;
    }

    public void init(Context context) {
        this.context = context;
            audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
            volumeObserver = new VolumeContentObserver(this.context, ThreadManager.getInstance().getHandler());
            // Passing true also delivers changes to settings below the system settings URI, so a
            // volume change under it reaches onChange.
            this.context.getContentResolver().registerContentObserver(
                    Settings.System.CONTENT_URI, true, volumeObserver);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(AudioManager.ACTION_HEADSET_PLUG);
            headsetReceiver =  new HeadsetReceiver();
            this.context.registerReceiver(headsetReceiver, intentFilter);
    }

    /**
     * Must follow init, since both unregister calls use what init registered; unregistering a
     * receiver that is not registered throws IllegalArgumentException.
     */
    public void release() {
        context.getContentResolver().unregisterContentObserver(volumeObserver);
        context.unregisterReceiver(headsetReceiver);
    }

    public void muteStream() {
        int stream = AudioManager.STREAM_MUSIC;
        // An already silent stream is left alone, so no volume panel appears.
        if (audioManager.getStreamVolume(stream) > 0) {
            audioManager.setStreamVolume(stream, 0, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * Before a protected or beta journey plays, a music volume above the maximum is lowered to
     * the safe level. For example, 14 of 15 (93%) becomes 12 of 15 (80%).
     */
    public void prepare() {
        int stream = AudioManager.STREAM_MUSIC;
        int maxVolume = audioManager.getStreamMaxVolume(stream);
        // Uses integer multiplication instead of percentages to avoid rounding: 13 of 15 gives
        // 1300 > 85 × 15 = 1275 and is lowered, while 12 of 15 gives 1200 and is kept.
        if (audioManager.getStreamVolume(stream) * 100 > maxVolumePercent * maxVolume) {
            audioManager.setStreamVolume(stream, maxVolume * safeVolumePercent / 100, 0);
        }
        // Reads the volume after any change and divides with integer truncation: 12 × 100 / 15 =
        // 80.
        currentVolumePercent = audioManager.getStreamVolume(stream) * 100 / maxVolume;
    }

    /**
     * A volume key pressed during a protected or beta journey shows the system volume panel
     * without changing the volume.
     */
    public void handleVolumeKey() {
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
    }

    private void clampVolume() {
        int stream = AudioManager.STREAM_MUSIC;
        // Float arithmetic keeps the fraction: 13 of 15 is 86.7%, above 85 and clamped to 15 × 85
        // / 100 = 12, while 12 of 15 is exactly 80% and is left alone.
        float volumePercent = (float)audioManager.getStreamVolume(stream) / audioManager.getStreamMaxVolume(stream) * 100;

        // Above the limit, the stream is set back to it: 15 of 15 becomes 12 of 15.
        if(volumePercent > maxVolumePercent) {
            currentVolumePercent = maxVolumePercent;
            audioManager.setStreamVolume(stream, audioManager.getStreamMaxVolume(stream) * maxVolumePercent / 100, 0);
        }

    }

    /**
     * An inner class, so onChange can call the outer manager's clampVolume; the Context argument
     * is not stored.
     */
    public class VolumeContentObserver extends ContentObserver {


        public VolumeContentObserver(Context c, Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // With the flag false, settings changes are observed but the volume is never clamped.
            if(MyApplication.debugEnabled) {
                clampVolume();
            }
        }
    }
}
