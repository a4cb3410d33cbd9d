/*
 * A lazily created singleton that runs a microphone recording only when the application's debug
 * flag is on. start, stop, pause, resume and reset share the recording and paused flags so that a
 * recording is not started twice, and a paused meter comes back only if it had been running.
 */
package com.briririx.betterguide.manager;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.briririx.betterguide.MyApplication;
import com.crashlytics.android.Crashlytics;

public class SoundMeter {

    private final static String TAG = SoundMeter.class.getName();

    private static SoundMeter instance;
    private AudioRecord audioRecord = null;
    private int bufferSize;
    private boolean recording = false;
    private boolean paused = false;

    private SoundMeter() {
    }

    public static SoundMeter getInstance() {
        if (instance == null) {
            instance = new SoundMeter();
        }
        return instance;
    }


    public void start() {
        if (MyApplication.debugEnabled && !recording) {
            recording = true;
            // The buffer is the minimum size AudioRecord allows for 8000 Hz, mono, 16-bit PCM
            // input, and the recorder is built with those same parameters.
            bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioRecord.startRecording();
        }
    }

    /**
     * audioRecord stays assigned after stop; the next start always builds a new AudioRecord. A
     * failure while stopping is logged, and recording is cleared regardless.
     */
    public void stop() {
        try {
            if (audioRecord != null) {
                audioRecord.stop();
            }
        } catch (Exception e) {
            Log.d(TAG, e.getLocalizedMessage());
            Crashlytics.logException(e);
        }
        recording = false;
    }

    /**
     * Stops the meter while another recording needs the microphone; resume restarts it only if
     * it was running.
     */
    public void pause() {
        paused = recording;
        stop();
    }

    public void resume() {
        if (paused) {
            paused = false;
            start();
        }
    }

    /**
     * Restarts a running meter, so a new phase is measured from a fresh recording.
     */
    public void reset() {
        if (recording) {
            stop();
            start();
        }
    }
}
