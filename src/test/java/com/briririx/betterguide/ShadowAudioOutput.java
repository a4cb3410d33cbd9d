/*
 * Replaces AudioTrack's native side under Robolectric, pacing playback by the main looper's clock.
 * Writers on any thread block in native_write_short on a per-track lock. They wake when tick, run
 * every second on the main looper, advances the played count, or when the track is released, which
 * makes them return 0. A track joins the static open list on its first play and leaves it on
 * release or reset, and filled() and reset() work from that list.
 */
package com.briririx.betterguide;

import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The phone's audio output, for the tests (Robolectric's AudioTrack keeps no time): a playing track
 * plays one second of what was written to it per second of the main looper's clock, a write waits
 * while a second of sound is queued (a full buffer), and passing the marker and each position
 * period raises the events the native track raises.
 */
@Implements(AudioTrack.class)
public class ShadowAudioOutput extends ShadowAudioTrack {

    /**
     * These are the event codes passed to AudioTrack's postEventFromNative for the marker event
     * and the periodic position event.
     */
    private static final int NATIVE_EVENT_MARKER = 3;
    private static final int NATIVE_EVENT_NEW_POS = 4;
    /**
     * A copy-on-write list lets reset() remove tracks while iterating over them. It also lets the
     * main looper and writer threads read the list concurrently.
     */
    private static final List<ShadowAudioOutput> open = new CopyOnWriteArrayList<>();

    @RealObject
    private AudioTrack track;
    private final Object lock = new Object();
    /**
     * Both counts are in frames, not shorts, and are guarded by lock. The queued amount is their
     * difference, and framesPlayed never passes framesWritten.
     */
    private long framesWritten;
    private long framesPlayed;
    private int marker;
    private int period;
    private boolean released;
    private boolean started;

    /** Whether every open playing track has a second of sound queued (its writer waits). */
    public static boolean filled() {
        if (open.isEmpty()) {
            return false;
        }
        for (ShadowAudioOutput output : open) {
            synchronized (output.lock) {
                // An open track that is not playing does not prevent a true result; only a playing
                // track with less than one second queued does.
                if (output.track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING
                        && output.framesWritten - output.framesPlayed < output.track.getSampleRate()) {
                    return false;
                }
            }
        }
        return true;
    }

    public static void reset() {
        for (ShadowAudioOutput output : open) {
            output.close();
        }
    }

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
        synchronized (lock) {
            // The write waits while at least a sample rate's worth of frames, one second, is
            // queued. For example, at 44100 Hz with 44100 frames unplayed, the writer sleeps until
            // a tick plays some of them or the track is released.
            while (!released && framesWritten - framesPlayed >= track.getSampleRate()) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    // The interrupt flag is restored, and the write reports nothing written.
                    Thread.currentThread().interrupt();
                    return 0;
                }
            }
            if (released) {
                return 0;
            }
            // size counts shorts across all channels, so a stereo write of 2048 shorts adds 1024
            // frames. The whole write is accepted even if it takes the queue past one second.
            framesWritten += size / track.getChannelCount();
            return size;
        }
    }

    @Implementation
    protected int native_set_marker_pos(int frames) {
        // The marker is stored for tick to check, and a value of 0 turns the marker event off.
        marker = frames;
        return 0;
    }

    @Implementation
    protected int native_set_pos_update_period(int frames) {
        // The period is stored for tick, and a value of 0 turns the periodic events off.
        period = frames;
        return 0;
    }

    @Implementation
    @Override
    protected void play() {
        super.play();
        synchronized (lock) {
            // Only the first play registers the track and starts the tick chain. Playing again
            // after a pause therefore does not start a second chain that would play twice as fast.
            if (!started) {
                started = true;
                open.add(this);
                new Handler(Looper.getMainLooper()).postDelayed(this::tick, 1000);
            }
        }
    }

    @Implementation
    protected void native_release() {
        close();
    }

    private void close() {
        synchronized (lock) {
            released = true;
            open.remove(this);
            // Waking the waiting writers lets any blocked write return 0 instead of staying
            // blocked.
            lock.notifyAll();
        }
    }

    /**
     * Runs once per second of main-looper time until the track is released. If the track is
     * playing, it plays up to one second of queued frames, then raises an event for each point
     * that advance crossed, posting the events after releasing the lock.
     */
    private void tick() {
        long before;
        long after;
        synchronized (lock) {
            if (released) {
                return;
            }
            before = framesPlayed;
            if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                // For example, at 44100 Hz with 30000 frames written and none played, framesPlayed
                // becomes 30000, not 44100.
                framesPlayed = Math.min(framesWritten, framesPlayed + track.getSampleRate());
                lock.notifyAll();
            }
            after = framesPlayed;
        }
        // The marker fires once, on the tick whose advance first reaches it.
        if (marker > 0 && before < marker && after >= marker) {
            post(NATIVE_EVENT_MARKER);
        }
        if (period > 0) {
            // One event is raised per period boundary crossed. With a period of 10000, before 0
            // and after 44100, p runs from 0 to 3, giving four events.
            for (long p = before / period; p < after / period; p++) {
                post(NATIVE_EVENT_NEW_POS);
            }
        }
        new Handler(Looper.getMainLooper()).postDelayed(this::tick, 1000);
    }

    private void post(int what) {
        // Invokes AudioTrack's static native callback by reflection with a weak reference to the
        // track and zero arguments, so the track's own event handling runs as it would for the
        // native track.
        ReflectionHelpers.callStaticMethod(AudioTrack.class, "postEventFromNative",
                ClassParameter.from(Object.class, new WeakReference<>(track)),
                ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(Object.class, null));
    }
}
