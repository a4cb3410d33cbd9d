/*
 * Plays journeys end to end through the app's UI on Robolectric. A journey is opened from
 * Discover, given a preset volume, run past the three-second countdown, then advanced with
 * play(ms) or playToTheEnd. The tests then read the mini player, the detail screens, the stored
 * history and the server copy. The @Before sets the alarm stream to 1 and registers the end tone
 * resource with the shadow media player, so the end tone can load and its volume change on the
 * alarm stream can be seen. Journeys pushed with serverJourney reach the local store through
 * listeners, so tests wait until JourneyRealmHelper holds ASSET_JOURNEYS plus the number pushed.
 * askPassword, protectedJourney, albumRow and seconds are helpers for the password dialog, locked
 * journeys, scrolled album rows and "m:ss" times.
 */
package com.briririx.betterguide;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.briririx.betterguide.activities.MainActivity;
import com.briririx.betterguide.database.HistoryRealmHelper;
import com.briririx.betterguide.database.JourneyRealmHelper;
import com.briririx.betterguide.fragments.JourneyAlbumFragment;
import com.briririx.betterguide.fragments.JourneyGenericDetailFragment;
import com.briririx.betterguide.fragments.JourneyGenericFragment;
import com.briririx.betterguide.fragments.JourneyStepsDetailFragment;
import com.briririx.betterguide.fragments.JourneyStepsFragment;
import com.briririx.betterguide.manager.AppController;
import com.briririx.betterguide.manager.FirebaseManager;
import com.briririx.betterguide.manager.BetterConstants.QUEUE_STATE;
import com.briririx.betterguide.mediaplayer.BetterGuidePlayer;
import com.briririx.betterguide.mediaplayer.PlayEndJourneyTone;
import com.briririx.betterguide.models.Config;
import com.briririx.betterguide.models.HistoryChildItem;
import com.briririx.betterguide.models.HistoryItem;
import com.briririx.betterguide.models.Journey;
import com.briririx.betterguide.models.JourneyPhase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayJourneyTest extends JourneyScreensTest {

    /**
     * The app's AudioManager, read to check stream volumes and the last audio focus request.
     */
    private AudioManager audio;

    @Before
    public void soundOnThePhone() {
        Context app = RuntimeEnvironment.getApplication();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The alarm starts at 1 so that both the end tone's raise and its restore to 1 can be
        // seen. The MediaInfo that follows gives the tone a 2000 ms duration and no preparation
        // delay.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 1, 0);
        // The end tone in the app's resources, as the phone's media player reads it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                Uri.parse("android.resource://com.briririx.betterguide/" + R.raw.end_journey_tone)),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @Test
    public void aCleanseJourneyPlaysItsChosenDeepToTheEndAndIsSaved() {
        // The server's settings: the preset volumes.
        firebase().child("config").child("volumes").setValue(new Config(10L, 30L, 60L, 0L), null);
        // The server config's third value, 60, is the percentage the high preset uses below.
        MainActivity main = openMain();
        View screen = main.getWindow().getDecorView();
        openDrawerItem(main, "Discover");
        // Left at once, the screen's scanning and deep-select dialogs do not come.
        discoverRow(main, discoverPosition(main, "Cleanse")).findViewById(R.id.journeyImage).performClick();
        idle(100);
        main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.button_back).performClick();
        // The first open is left at once and 2600 ms pass, so any dialog it had scheduled would
        // have appeared by now; the second open is then followed step by step.
        idle(2600);
        discoverRow(main, discoverPosition(main, "Cleanse")).findViewById(R.id.journeyImage).performClick();
        idle(1100);
        // The scanning dialog is up 1100 ms after the tap. 1500 ms later a different dialog lists
        // the deeps, and the scanning dialog has closed.
        Dialog scanning = shownDialog();
        assertNotNull(scanning);
        idle(1500);
        Dialog deeps = shownDialog();
        assertNotSame(scanning, deeps);
        assertFalse(scanning.isShowing());
        RecyclerView deepList = deeps.findViewById(2131755417);
        View first = deepList.getChildAt(0).findViewById(R.id.checkbox);
        assertEquals("Heavy Metals", text(first, R.id.checkbox));
        // Ticking the first deep, Heavy Metals, and confirming builds the smart journey that the
        // phase list then shows.
        first.performClick();
        deeps.findViewById(2131755431).performClick();
        idle(100);

        RecyclerView phases = main.findViewById(R.id.phase_list);
        assertEquals("01 Cleanse *Smart Journey", text(phases.getChildAt(0), R.id.title));
        // 08:30 is 510 s. With the primer at 60 s and Heavy Metals at 420 s, as checked below, the
        // closing accounts for the remaining 30 s.
        assertEquals("08:30", text(phases.getChildAt(0), R.id.subtitle));
        phases.getChildAt(0).findViewById(R.id.container).performClick();
        idle(100);
        shownDialog().findViewById(R.id.high_button).performClick();
        // High uses the server's 60 with integer division: a stream maximum of 15 gives 15 * 60 /
        // 100 = 9.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 60 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        idle(100);
        // The countdown starts at 3, and 3000 ms later the queue is playing.
        assertEquals("3", text(shownDialog().getWindow().getDecorView(), R.id.countdown_text));
        idle(3000);
        assertEquals(QUEUE_STATE.PLAYING, BetterGuidePlayer.getInstance().getQueueState());

        play(10000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_mini_player).getVisibility());
        assertEquals("Cleanse", text(screen, R.id.tv_journey_name));
        assertEquals("Cleanse Primer", text(screen, R.id.tv_phase_name));
        // Elapsed plus remaining adds up to the phase length however the seconds round, here 60 s
        // for the primer; after 10 s of play, at least 8 s show as elapsed.
        assertEquals(60, seconds(text(screen, R.id.tv_elapsed_time)) + seconds(text(screen, R.id.tv_remaining_time)));
        assertTrue(seconds(text(screen, R.id.tv_elapsed_time)) >= 8);
        // 60 s more carries play past the 60 s primer into Heavy Metals, a 420 s phase.
        play(60000);
        assertEquals("Heavy Metals", text(screen, R.id.tv_phase_name));
        assertEquals(420, seconds(text(screen, R.id.tv_elapsed_time)) + seconds(text(screen, R.id.tv_remaining_time)));

        playToTheEnd();
        assertEquals(QUEUE_STATE.STOPPED, BetterGuidePlayer.getInstance().getQueueState());
        idle(500);
        assertTrue(shows(shownDialog().getWindow().getDecorView(), "Congratulations! Your Journey Is Now Complete"));
        idle(500);
        assertEquals("0:00", text(screen, R.id.tv_remaining_time));
        // At the end, the tone takes transient focus on the alarm stream and raises it to 80% of
        // max. 2500 ms later, past the 2000 ms tone, the alarm is back at its earlier 1.
        ShadowAudioManager.AudioFocusRequest focus = shadowOf(audio).getLastAudioFocusRequest();
        assertEquals(AudioManager.STREAM_ALARM, focus.streamType);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, focus.durationHint);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM) * 80 / 100, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        idle(2500);
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_ALARM));

        // One history item records the journey with its three phases in play order. The same item
        // is read back from the server under history, then u-11, then the item's id.
        List<HistoryItem> history = HistoryRealmHelper.loadHistoryItems(AppController.getInstance().getDataLogin());
        assertEquals(1, history.size());
        assertEquals("Cleanse Smart Journey", history.get(0).getJourneyName());
        List<String> steps = new ArrayList<>();
        for (HistoryChildItem item : history.get(0).getChildItems()) {
            steps.add(item.getStepName());
        }
        assertEquals("[Cleanse Primer, Heavy Metals, Cleanse Closing]", steps.toString());
        HistoryItem saved = firebaseValue(firebase().child("history").child("u-11").child(history.get(0).getHistoryId()), HistoryItem.class);
        assertEquals("Cleanse Smart Journey", saved.getJourneyName());
    }

    @Test
    public void aProtectedJourneyOpensWithItsPasswordOnlyAndPlaysWithoutPresets() {
        // One journey has a password; the other is protected with a null password.
        serverJourney(protectedJourney("LOCKED", "Locked", "sesame"));
        serverJourney(protectedJourney("NOKEY", "No Key", null));
        MainActivity main = openMain();
        // Both server journeys must be stored locally before Discover lists them.
        waitFor(() -> JourneyRealmHelper.getAllJourneys().size() == ASSET_JOURNEYS + 2);
        openDrawerItem(main, "Discover");

        // An empty password against a null one fails, a wrong password fails, and only the right
        // one opens the journey with no follow-up dialog.
        assertEquals("Authentication failed", askPassword(main, "No Key", ""));
        assertEquals("Authentication failed", askPassword(main, "Locked", "open"));
        assertEquals(null, askPassword(main, "Locked", "sesame"));
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(shown instanceof JourneyGenericFragment);
        assertEquals("Locked", text(shown.getView(), R.id.journey_name_text));
        RecyclerView phases = main.findViewById(R.id.phase_list);
        assertEquals("01 Phase 1", text(phases.getChildAt(0), R.id.title));

        // Taken before play: this journey starts with no preset dialog, so the music volume must
        // stay at this level.
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        shown.getView().findViewById(R.id.button_play).performClick();
        idle(100);
        assertEquals("3", text(shownDialog().getWindow().getDecorView(), R.id.countdown_text));
        idle(3000);
        play(2000);
        assertEquals(QUEUE_STATE.PLAYING, BetterGuidePlayer.getInstance().getQueueState());
        // The volume-up key is consumed while this journey plays, yet no preset dialog opens and
        // the music volume is unchanged.
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        idle(100);
        assertEquals(null, shownDialog());
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void theMiniPlayerFollowsAndControlsTheJourneyTillItsScreenIsLeft() {
        MainActivity main = openMain();
        View screen = main.getWindow().getDecorView();
        openDrawerItem(main, "Discover");
        discoverRow(main, discoverPosition(main, "Nutrition Tune-up")).findViewById(R.id.journeyImage).performClick();
        idle(500);
        Fragment generic = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        generic.getView().findViewById(R.id.button_play).performClick();
        idle(100);
        // no config from the server: the presets' own levels
        shownDialog().findViewById(R.id.medium_button).performClick();
        // With no server config, medium uses the preset's own 25% of max.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 25 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // 3100 ms covers the three-second countdown with 100 ms to spare.
        idle(3100);
        play(5000);
        assertEquals("Pause Journey", text(generic.getView(), R.id.button_play_text));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_mini_player).getVisibility());
        assertEquals("Nutrition Tune-up", text(screen, R.id.tv_journey_name));
        assertEquals("Nutrition Primer", text(screen, R.id.tv_phase_name));

        // The mini player's play button toggles pause. While paused, 3000 ms of idling must leave
        // the elapsed time unchanged.
        main.findViewById(R.id.iv_play).performClick();
        assertEquals(QUEUE_STATE.PAUSED, BetterGuidePlayer.getInstance().getQueueState());
        idle(1000);
        String elapsed = text(screen, R.id.tv_elapsed_time);
        idle(3000);
        assertEquals(elapsed, text(screen, R.id.tv_elapsed_time));
        main.findViewById(R.id.iv_play).performClick();
        assertEquals(QUEUE_STATE.PLAYING, BetterGuidePlayer.getInstance().getQueueState());
        play(3000);
        // After resuming and 3 s of play, elapsed must be at least 2 s higher, allowing one second
        // lost to whole-second display.
        assertTrue(seconds(text(screen, R.id.tv_elapsed_time)) >= seconds(elapsed) + 2);
        // 17 s more brings up the idle overlay, which shows the same remaining time as the mini
        // player. A tap hides it.
        play(17000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_idle).getVisibility());
        assertEquals(text(screen, R.id.tv_remaining_time), text(screen, R.id.tv_time_remaining));
        main.findViewById(R.id.rl_idle).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.rl_idle).getVisibility());

        // Tapping the mini player opens the detail fragment; the progress bar's max of 60000 ms
        // matches the 60 s phase.
        main.findViewById(R.id.ll_play_mini).performClick();
        idle(500);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof JourneyGenericDetailFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_detail).getVisibility());
        assertEquals("Nutrition Primer", text(screen, R.id.tv_phase_title));
        assertEquals(60, seconds(text(screen, R.id.tv_elapsed_time)) + seconds(text(screen, R.id.tv_remaining_time)));
        assertEquals(60000, ((ProgressBar) main.findViewById(R.id.pb_progress)).getMax());

        // With the detail shown, volume-down is consumed and opens the preset dialog. The key-up
        // leaves that same dialog up, and low sets 10% of max without stopping play.
        assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        Dialog volumeDialog = shownDialog();
        assertTrue(shows(volumeDialog.getWindow().getDecorView(), "Choose your preset volume"));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertSame(volumeDialog, shownDialog());
        volumeDialog.findViewById(R.id.low_button).performClick();
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 10 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(QUEUE_STATE.PLAYING, BetterGuidePlayer.getInstance().getQueueState());

        // The detail's one row is the tune-up phase, and a tap plays that phase.
        RecyclerView rows = main.findViewById(R.id.farmList);
        // substring(3) drops the row's number prefix, e.g. "01 ".
        assertEquals("Nutrition Tune-up", text(rows.getChildAt(0), R.id.title).substring(3));
        rows.getChildAt(0).findViewById(R.id.container).performClick();
        idle(100);
        shownDialog().findViewById(R.id.medium_button).performClick();
        idle(3100);
        play(1000);
        assertEquals("Nutrition Tune-up", text(screen, R.id.tv_phase_name));

        // Opening Discover again stops the queue and hides the mini player.
        openDrawerItem(main, "Discover");
        assertEquals(QUEUE_STATE.STOPPED, BetterGuidePlayer.getInstance().getQueueState());
        assertEquals(View.GONE, main.findViewById(R.id.rl_mini_player).getVisibility());
    }

    @Test
    public void customTuneUpsWithoutHzAreSkippedAndTheLastEndsTheJourney() {
        // The two tune-ups have a null second argument, the Hz, and 60 s each; the numbered phases
        // last 2 s.
        Journey tuned = new Journey("TUNED", "Tuned", 1L);
        tuned.addPhase(new JourneyPhase("Phase 1", "111", 2));
        tuned.addPhase(new JourneyPhase("Custom tune-up", null, 60));
        tuned.addPhase(new JourneyPhase("Phase 3", "222", 2));
        tuned.addPhase(new JourneyPhase("Custom tune-up", null, 60));
        serverJourney(tuned);
        MainActivity main = openMain();
        waitFor(() -> JourneyRealmHelper.getAllJourneys().size() == ASSET_JOURNEYS + 1);
        openDrawerItem(main, "Discover");
        discoverRow(main, discoverPosition(main, "Tuned")).findViewById(R.id.journeyImage).performClick();
        idle(500);
        main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.button_play).performClick();
        idle(100);
        shownDialog().findViewById(R.id.medium_button).performClick();
        idle(3100);
        play(3000);
        // After 3 s, Phase 3 is current: Phase 1's 2 s are over and the 60 s tune-up between them
        // was skipped.
        assertEquals("Phase 3", text(main.getWindow().getDecorView(), R.id.tv_phase_name));
        // The trailing tune-up is skipped too, so the end of Phase 3 stops the queue and shows the
        // completion dialog.
        playToTheEnd();
        assertEquals(QUEUE_STATE.STOPPED, BetterGuidePlayer.getInstance().getQueueState());
        idle(500);
        assertTrue(shows(shownDialog().getWindow().getDecorView(), "Congratulations! Your Journey Is Now Complete"));
    }

    @Test
    public void anEndToneThatFailsToLoadLeavesTheAlarmVolumeAsItWas() {
        // The tone's data source now throws IOException on load.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse("android.resource://com.briririx.betterguide/" + R.raw.end_journey_tone)), new IOException("unreadable"));
        PlayEndJourneyTone.getInstance().play();
        // The failed load leaves the alarm stream at the 1 set before the test.
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void stepsAndAlbumJourneysOpenTheirScreens() {
        MainActivity main = openMain();
        openDrawerItem(main, "Discover");
        discoverRow(main, discoverPosition(main, "General Detox")).findViewById(R.id.journeyImage).performClick();
        idle(500);
        // General Detox opens the steps screen rather than the generic journey screen.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof JourneyStepsFragment);
        RecyclerView steps = main.findViewById(R.id.stepsList);
        steps.getChildAt(1).findViewById(R.id.container).performClick();
        idle(100);
        // Mute sets the music stream to 0 before the countdown.
        shownDialog().findViewById(R.id.mute_button).performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        idle(3100);
        play(2000);
        assertEquals(QUEUE_STATE.PLAYING, BetterGuidePlayer.getInstance().getQueueState());
        main.findViewById(R.id.ll_play_mini).performClick();
        idle(500);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof JourneyStepsDetailFragment);
        assertEquals("Release", text(main.getWindow().getDecorView(), R.id.step_name_text));
        // Next and previous move the detail between the neighbouring steps Release and Restore.
        main.findViewById(R.id.button_next).performClick();
        idle(500);
        assertEquals("Restore", text(main.getWindow().getDecorView(), R.id.step_name_text));
        main.findViewById(R.id.button_previous).performClick();
        idle(500);
        assertEquals("Release", text(main.getWindow().getDecorView(), R.id.step_name_text));

        openDrawerItem(main, "Discover");
        discoverRow(main, discoverPosition(main, "Organs")).findViewById(R.id.journeyImage).performClick();
        idle(500);
        RecyclerView phases = main.findViewById(R.id.phase_list);
        // Organs' second row is its album, opened with the ORGANS_SMART tag in the fragment's
        // arguments.
        assertEquals("02 Organs Album", text(phases.getChildAt(1), R.id.title));
        phases.getChildAt(1).findViewById(R.id.container).performClick();
        idle(500);
        Fragment album = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(album instanceof JourneyAlbumFragment);
        assertEquals("ORGANS_SMART", album.getArguments().getString("tag"));
    }

    @Test
    public void theStepsScreenStartsItsJourneyWhileAnotherPlays() throws Exception {
        // A journey shared with this account, played from Shared Journeys over the steps screen.
        Journey shared = new Journey("SHARED-1", "Shared Tone", 1L);
        // Custom and shared, with one 60 s phase, stored under the account's key and again at the
        // top level of sharedJourneys.
        shared.setCustom(true);
        shared.setShared(true);
        shared.addPhase(new JourneyPhase("Tone", "528", 60));
        MainActivity main = openMain();
        firebase().child("sharedJourneys").child(FirebaseManager.toFirebaseKey("ann@mail.example")).child("SHARED-1").setValue(shared, null);
        firebase().child("sharedJourneys").child("SHARED-1").setValue(shared, null);
        // the share has come through the listeners (Shared Journeys stores it as it opens)
        waitFor(() -> {
            FirebaseManager.getInstance().deleteLocalSharedJourneys();
            return !JourneyRealmHelper.getSharedJourneys().isEmpty();
        });
        // The steps screen is opened first so that the shared journey's screens sit above it in
        // the back stack.
        openDrawerItem(main, "Discover");
        discoverRow(main, discoverPosition(main, "General Detox")).findViewById(R.id.journeyImage).performClick();
        idle(500);
        openDrawerItem(main, "Shared Journeys");
        ((RecyclerView) main.findViewById(R.id.journeysRecyclerView)).getChildAt(0).findViewById(R.id.detailsButton).performClick();
        idle(500);
        main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.button_play).performClick();
        idle(100);
        shownDialog().findViewById(R.id.medium_button).performClick();
        idle(3100);
        // The shared journey is playing before the back presses.
        assertEquals(QUEUE_STATE.PLAYING, BetterGuidePlayer.getInstance().getQueueState());
        main.onBackPressed();
        idle(600);
        // the activity takes one back press per half second of the wall clock
        Thread.sleep(500);
        main.onBackPressed();
        idle(600);
        // Two back presses return to the steps screen opened before Shared Journeys.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof JourneyStepsFragment);

        // The steps screen still offers Begin Journey while the other journey plays. Tapping it
        // starts its own journey and asks for a preset volume.
        assertEquals("Begin Journey", text(main.getWindow().getDecorView(), R.id.actionText));
        main.findViewById(R.id.playContainer).performClick();
        idle(100);
        assertEquals(QUEUE_STATE.PLAYING, BetterGuidePlayer.getInstance().getQueueState());
        assertTrue(shows(shownDialog().getWindow().getDecorView(), "Choose your preset volume"));
    }

    @Test
    public void theCleanseAlbumTakesOtherDeepsFromTheDeepSelectDialog() {
        // The server's full Cleanse: 27 tracks before the deep cleanse items, then the closing.
        Journey cleanse = new Journey("CLEANSE", "Cleanse", 1L);
        cleanse.setOrder(1);
        // 27 tracks of 60 s each, then two deep phases marked for voice analysis with 0 s, then
        // the closing: 30 phases, the count the wait below expects.
        for (int i = 1; i <= 27; i++) {
            cleanse.addPhase(new JourneyPhase("Track " + i, "100," + (100 + i), 60));
        }
        for (String deep : new String[] {"Heavy Metals", "Parasites"}) {
            JourneyPhase phase = new JourneyPhase(deep, "300,600", 0);
            phase.setVoiceAnalysis(true);
            cleanse.addPhase(phase);
        }
        JourneyPhase closing = new JourneyPhase("Immune / Anti-Inflammatory", "741", 60);
        closing.setClosing(true);
        cleanse.addPhase(closing);
        serverJourney(cleanse);
        MainActivity main = openMain();
        waitFor(() -> JourneyRealmHelper.getJourney("CLEANSE").getPhases().size() == 30);
        openDrawerItem(main, "Discover");
        discoverRow(main, discoverPosition(main, "Cleanse")).findViewById(R.id.journeyImage).performClick();
        idle(2600);
        // The deep-select dialog appears once 2600 ms have passed since opening; ticking its first
        // row picks Heavy Metals.
        Dialog deeps = shownDialog();
        ((RecyclerView) deeps.findViewById(2131755417)).getChildAt(0).findViewById(R.id.checkbox).performClick();
        deeps.findViewById(2131755431).performClick();
        idle(100);

        RecyclerView phases = main.findViewById(R.id.phase_list);
        assertEquals("02 Cleanse Album", text(phases.getChildAt(1), R.id.title));
        phases.getChildAt(1).findViewById(R.id.container).performClick();
        idle(500);
        Fragment album = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(album instanceof JourneyAlbumFragment);
        assertEquals("CLEANSE_ALBUM", album.getArguments().getString("tag"));
        // Positions 0 to 26 hold the 27 tracks and position 27 holds the one chosen deep, shown as
        // 28. The closing follows at position 28 as 29, not 30, because the unchosen deep is not
        // listed.
        assertEquals("28 Heavy Metals", text(albumRow(album, 27), R.id.report_text));
        assertEquals("Deep Cleanse", text(albumRow(album, 27), R.id.tagTextView));

        // Tapping the deep's tag reopens deep selection; ticking the second row and confirming
        // swaps Parasites in at the same position.
        albumRow(album, 27).findViewById(R.id.tagTextView).performClick();
        idle(100);
        Dialog select = shownDialog();
        assertTrue(shows(select.getWindow().getDecorView(), "Select your deep cleanse items"));
        ((RecyclerView) select.findViewById(R.id.deep_select_list)).getChildAt(1).findViewById(R.id.checkbox).performClick();
        select.findViewById(R.id.deep_select_confirm).performClick();
        idle(100);
        assertFalse(select.isShowing());
        assertEquals("28 Parasites", text(albumRow(album, 27), R.id.report_text));
        assertEquals("29 Immune / Anti-Inflammatory", text(albumRow(album, 28), R.id.report_text));
    }

    /**
     * Scrolls first and idles 100 ms so the RecyclerView binds the row;
     * findViewHolderForAdapterPosition returns null for a position with no bound holder.
     */
    private static View albumRow(Fragment album, int position) {
        RecyclerView list = album.getView().findViewById(R.id.farmList);
        list.scrollToPosition(position);
        idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Opens the named journey, enters the password and taps OK. It returns the follow-up dialog's
     * title after dismissing that dialog, or null when no dialog follows, which the tests read as
     * the journey opening.
     */
    private String askPassword(MainActivity main, String journeyName, String password) {
        discoverRow(main, discoverPosition(main, journeyName)).findViewById(R.id.journeyImage).performClick();
        idle(100);
        Dialog ask = shownDialog();
        ((EditText) ask.findViewById(R.id.access_password)).setText(password);
        ask.findViewById(R.id.access_ok).performClick();
        idle(100);
        Dialog answer = shownDialog();
        if (answer == null) {
            return null;
        }
        String title = text(answer.getWindow().getDecorView(), R.id.basic_title);
        answer.findViewById(R.id.basic_ok).performClick();
        idle(100);
        return title;
    }

    /**
     * A protected journey with one 60 s phase; password may be null.
     */
    private static Journey protectedJourney(String id, String name, String password) {
        Journey journey = new Journey(id, name, 1L);
        journey.setProtected(true);
        journey.setPassword(password);
        journey.addPhase(new JourneyPhase("Secret", "111,222", 60));
        return journey;
    }

    /**
     * Turns "m:ss" into seconds, e.g. "08:30" gives 8 * 60 + 30 = 510.
     */
    private static int seconds(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }
}
