package com.briririx.betterguide;

import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The phone's microphone, for the tests: knows which AudioRecords are recording from it (between
 * startRecording and stop), which Robolectric's AudioRecord does not tell.
 */
@Implements(AudioRecord.class)
public class ShadowMicrophone {

    /**
     * Static, so it outlives each AudioRecord and each test until reset(). The copy-on-write set
     * lets inUse() read it while other threads add or remove records.
     */
    private static final Set<AudioRecord> recording = new CopyOnWriteArraySet<>();

    @RealObject
    private AudioRecord record;

    public static boolean inUse() {
        return !recording.isEmpty();
    }

    public static void reset() {
        recording.clear();
    }

    /**
     * For example, 44100 Hz mono gives 44100 / 10 * 1 * 2 = 8820 bytes. The division comes first,
     * so rates not divisible by 10 round down.
     */
    @Implementation
    protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
        // A tenth of a second of 16-bit samples.
        return sampleRate / 10 * channelCount * 2;
    }

    @Implementation
    protected int native_start(int syncEvent, int sessionId) {
        recording.add(record);
        return AudioRecord.SUCCESS;
    }

    @Implementation
    protected void native_stop() {
        // A record that is started and never stopped keeps inUse() true until reset().
        recording.remove(record);
    }
}
