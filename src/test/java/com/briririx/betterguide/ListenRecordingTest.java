/*
 * Drives the listen-back screen that follows a scan and checks what reaches the speaker against
 * the recording file on external storage. Speaker replaces AudioTrack's native short write: each
 * sample written is appended to a shared static list, and each write sleeps as long as its samples
 * would sound at the track's rate. quietSpeaker empties that list before each test.
 * listenAfterAScan brings a scan to the ListenRecording fragment and starts playback. The tests
 * then either wait for playback to end and compare samples, or tap again and check that the sample
 * count stops growing.
 */
package com.briririx.betterguide;

import android.media.AudioTrack;
import android.os.Environment;

import com.briririx.betterguide.activities.MainActivity;
import com.briririx.betterguide.fragments.BioFeedBackFragment;
import com.briririx.betterguide.fragments.ListenRecording;
import com.briririx.betterguide.fragments.Step1Fragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@Config(shadows = ListenRecordingTest.Speaker.class)
public class ListenRecordingTest extends VoiceAppTest {

    /** The speaker: keeps what the app plays, and a blocking write takes as long as its samples sound. */
    @Implements(AudioTrack.class)
    public static class Speaker extends ShadowAudioTrack {
        /**
         * Static, so the tests can read it through the class after the app's track has written to
         * it. Every write and clear holds its monitor because the shadow's writes and the test's
         * reads may run on different threads.
         */
        static final List<Short> played = new ArrayList<>();
        /**
         * Sample rate of the track behind the latest write; the first test expects 11025.
         */
        static int sampleRate;

        /**
         * The real AudioTrack this shadow is attached to, injected by Robolectric; its sample rate
         * paces the sleep below.
         */
        @RealObject
        private AudioTrack track;

        /**
         * Copies sizeInShorts samples starting at offsetInShorts, sleeps for their playing time,
         * and returns sizeInShorts, so every sample counts as accepted. format and isBlocking are
         * not read, so non-blocking writes also sleep.
         */
        @Implementation
        protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
            synchronized (played) {
                for (int i = 0; i < sizeInShorts; i++) {
                    played.add(audioData[offsetInShorts + i]);
                }
                sampleRate = track.getSampleRate();
            }
            try {
                // The 1000L makes the product a long before dividing, so large buffers cannot
                // overflow int. Integer division truncates: 5512 samples at 11025 Hz sleep 499 ms,
                // and 11025 samples sleep 1000 ms.
                Thread.sleep(sizeInShorts * 1000L / track.getSampleRate());
            } catch (InterruptedException e) {
                // Restores the interrupt flag that sleep cleared, so the caller's thread can still
                // see that it was interrupted.
                Thread.currentThread().interrupt();
            }
            return sizeInShorts;
        }
    }

    private MainActivity main;

    /**
     * The sample list is static and can outlive a test, so it is emptied before each one.
     */
    @Before
    public void quietSpeaker() {
        synchronized (Speaker.played) {
            Speaker.played.clear();
        }
    }

    /**
     * Scans under "Fay" and accepts the dialog, expecting ListenRecording in fragment_container
     * with a LISTEN label. It then taps listen and checks that the label turns to STOP and the
     * title to the playback text; it leaves the activity in main.
     */
    private void listenAfterAScan() throws Exception {
        main = scan("Fay");
        clickOk(basicDialog());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ListenRecording);
        assertEquals("LISTEN", text(main, R.id.listenLabel));
        main.findViewById(R.id.listenButtonLayout).performClick();
        assertEquals("STOP", text(main, R.id.listenLabel));
        assertEquals("Listening to playback...", text(main, R.id.titleText));
    }

    /**
     * Reads recording/recording.pcm under external storage as big-endian 16-bit shorts through
     * DataInputStream.readShort. The available() > 1 test stops before a lone trailing byte: a
     * 22051-byte file yields 11025 samples.
     */
    private static List<Short> recording() throws Exception {
        List<Short> samples = new ArrayList<>();
        File file = new File(Environment.getExternalStorageDirectory(), "recording/recording.pcm");
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            while (in.available() > 1) {
                samples.add(in.readShort());
            }
        }
        return samples;
    }

    @Test
    public void listeningPlaysTheWholeRecordingThenNextRecordsAgainAndMainMenuShowsTheResults() throws Exception {
        listenAfterAScan();
        waitFor(() -> "LISTEN".equals(text(main, R.id.listenLabel)));
        assertEquals("You did it!", text(main, R.id.titleText));
        assertEquals("Should we use this recording?", text(main, R.id.subtitleText));
        List<Short> recording = recording();
        // More than 11025 samples means more than one second of audio at the checked rate.
        assertTrue(recording.size() > 11025);
        assertEquals(11025, Speaker.sampleRate);
        // Compares only a prefix of what was played, so samples written beyond the file's length
        // do not fail the check.
        assertEquals(recording, new ArrayList<>(Speaker.played.subList(0, recording.size())));

        // Next shows Step1Fragment in R.id.fragmentContainer, a different container id from
        // fragment_container; the main menu button then brings back BioFeedBackFragment.
        main.findViewById(R.id.nextButton).performClick();
        idle(0);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof Step1Fragment);
        main.findViewById(R.id.mainMenuButton).performClick();
        idle(0);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof BioFeedBackFragment);
    }

    @Test
    public void aSecondTapStopsThePlayback() throws Exception {
        listenAfterAScan();
        // 300 ms into playback, a second tap must stop it at once and reset both texts.
        pass(300);
        main.findViewById(R.id.listenButtonLayout).performClick();
        assertEquals("LISTEN", text(main, R.id.listenLabel));
        assertEquals("You did it!", text(main, R.id.titleText));
        // Another 300 ms lets any write already under way finish before the count is taken. A
        // further second must add no samples, and the total must stay below the file's length,
        // which shows that playback stopped early.
        pass(300);
        int heard = Speaker.played.size();
        pass(1000);
        assertEquals(heard, Speaker.played.size());
        assertTrue(heard < recording().size());
    }
}
