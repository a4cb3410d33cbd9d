/*
 * Plays a bundled end-of-journey tone on the alarm stream. The alarm volume is raised to at least
 * 80 percent for the tone and restored when the tone completes or fails to prepare. init must run
 * before play, because it supplies the context, the AudioManager and the reused MediaPlayer.
 */
package com.briririx.betterguide.mediaplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.briririx.betterguide.R;
import com.crashlytics.android.Crashlytics;

import java.io.IOException;

public class PlayEndJourneyTone {

    private static PlayEndJourneyTone instance;
    private Context context;
    private MediaPlayer mediaPlayer;
    private AudioManager audioManager;
    private float volume;

    /**
     * A percentage of the maximum alarm volume.
     */
    private final int volumeThreshold = 80;

    public static PlayEndJourneyTone getInstance() {
        if (instance == null) {
            instance = new PlayEndJourneyTone();
        }
        return instance;
    }

    private PlayEndJourneyTone() {
        //Singleton, use getInstance()
    }

    public void init(Context context) {
        this.context = context;
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();
    }

    public void play() {
        volume = getVolumePercent();

        // Example: current 3 of max 7 is 42.9 percent, so the volume is set to 80 percent, which
        // is 5.6 and truncates to 5.
        if (volume < volumeThreshold) setVolumePercent(volumeThreshold);

        // Builds a raw-resource URI from the package name and the resource id.
        Uri uri = Uri.parse("android.resource://com.briririx.betterguide/" + R.raw.end_journey_tone);

        try {
            // reset lets the same player be prepared again on every call.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mediaPlayer.setOnCompletionListener((MediaPlayer mp) -> {
                setVolumePercent(volume);
                audioManager.abandonAudioFocus(null);
            });
            mediaPlayer.prepare();
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
            Crashlytics.logException(e);
            // Nothing plays: the level read before raising it is restored.
            setVolumePercent(volume);
            return;
        }

        // Transient focus lets other audio resume after the short tone, when the completion
        // listener abandons it.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        mediaPlayer.start();
    }

    private float getVolumePercent() {
        // The float cast keeps the fraction; integer division would give 0 below the maximum.
        return (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) /
                (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM)) * 100;
    }

    private void setVolumePercent(float volumePercent) {
        // The level is truncated to whole steps, so a restored percentage can land one step below
        // the level that was read.
        float volume = (audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM) * volumePercent) / 100;
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, (int) volume, AudioManager.FLAG_SHOW_UI);
    }
}
