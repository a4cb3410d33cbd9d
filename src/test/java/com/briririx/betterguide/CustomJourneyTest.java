/*
 * Robolectric tests that drive the Create screen of a signed-in MainActivity. Each test types into
 * its fields, clicks add, edit, copy, save and delete, or drags and swipes its list, then checks
 * three things: the list rows, the validation errors and dialogs, and what was stored. Stored
 * results are checked in Realm, at the remote-store nodes read through firebase(path), and in the
 * WAV tracks written per phase. The View returned by newJourney is the live fragment view, and
 * later steps keep reading and typing into it. Title and description must be filled before any
 * item is added, because add checks them first.
 */
package com.briririx.betterguide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.briririx.betterguide.activities.MainActivity;
import com.briririx.betterguide.activities.YouTubePlayerActivity;
import com.briririx.betterguide.controls.YouTubeFragment;
import com.briririx.betterguide.database.JourneyRealmHelper;
import com.briririx.betterguide.fragments.CustomJourneyFragment;
import com.briririx.betterguide.fragments.DiscoverFragment;
import com.briririx.betterguide.helpers.FileUtils;
import com.briririx.betterguide.helpers.ItemTouchHelpers;
import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.models.DataLogin;
import com.briririx.betterguide.models.Journey;
import com.briririx.betterguide.models.JourneyPhase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CustomJourneyTest extends JourneysTest {

    /**
     * Sets the text directly, with no key events. The view under that id must be an EditText, or
     * the cast throws.
     */
    private static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Returns the error that validation set on the field, or null when none was set.
     */
    private static CharSequence error(View screen, int id) {
        return ((EditText) screen.findViewById(id)).getError();
    }

    /**
     * Fills the frequency tab's inputs and the shared minute and second fields, then clicks add.
     * The 100 ms idle lets the click's work finish before the caller reads errors or rows.
     */
    private static void addFrequency(View screen, String hz, String minutes, String seconds) {
        type(screen, R.id.frequency_input, hz);
        type(screen, R.id.minute_field, minutes);
        type(screen, R.id.sec_field, seconds);
        screen.findViewById(R.id.add_button).performClick();
        idle(100);
    }

    /**
     * The sweep tab is clicked first, so add reads the sweep inputs. The minute and second fields
     * are the same ones the frequency tab uses.
     */
    private static void addSweep(View screen, String from, String to, String minutes, String seconds) {
        screen.findViewById(R.id.sweep_tab).performClick();
        type(screen, R.id.sweep_start_input, from);
        type(screen, R.id.sweep_end_input, to);
        type(screen, R.id.minute_field, minutes);
        type(screen, R.id.sec_field, seconds);
        screen.findViewById(R.id.add_button).performClick();
        idle(100);
    }

    /** Row texts of the item list, e.g. "2  Hz- 100 - 200 0:04". */
    private static String rows(View screen) {
        // Rows are joined with "|", and an empty list gives "". A row that is swiped and waiting
        // for undo shows selectedLayout, so it is written as "pending" instead of its texts.
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Idles first so every holder is bound. findViewHolderForAdapterPosition returns null for
        // a position with no laid-out holder, and the next loop would then throw.
        idle(100);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // The separator goes only between rows, never before the first one.
            rows.append(rows.length() == 0 ? "" : "|");
            if (row.findViewById(R.id.selectedLayout).getVisibility() == View.VISIBLE) {
                rows.append("pending");
            } else {
                rows.append(((TextView) row.findViewById(R.id.frequencyText)).getText()).append(' ')
                        .append(((TextView) row.findViewById(R.id.timeText)).getText());
            }
        }
        return rows.toString();
    }

    /** Opens Create, names the journey and adds a 7.83 Hz item of 5 s and a 100-200 Hz sweep of 4 s. */
    private static View newJourney(MainActivity main) {
        // Returns the Create fragment's view with both items added. Its rows then read "1  Hz-
        // 7.83 0:05|2  Hz- 100 - 200 0:04".
        drawer(main, "Create");
        View screen = shown(main).getView();
        type(screen, R.id.input_title, "My Calm");
        type(screen, R.id.description_field, "Evening");
        addFrequency(screen, "7.83", "0", "5");
        addSweep(screen, "100", "200", "0", "4");
        return screen;
    }

    /**
     * Scans every journey in Realm and returns the first whose name matches, or null. The delete
     * test relies on that null.
     */
    private static Journey saved(String name) {
        for (Journey journey : JourneyRealmHelper.getAllJourneys()) {
            if (journey.getJourneyName().equals(name)) {
                return journey;
            }
        }
        return null;
    }

    /**
     * Builds the expected track file in the tracks directory from the journey and phase name. A
     * null is passed as the last argument.
     */
    private static File track(Journey journey, String phase) {
        return new File(FileUtils.getTracksDirectory(), FileUtils.getCoilFileName(journey, phase, null));
    }

    /** A mono 16-bit 44.1 kHz WAV of that many seconds, as the generator writes it. */
    private static void assertTrack(File track, int seconds) throws Exception {
        // Waits until the file reaches the full length: a 44-byte header plus 2 bytes for each of
        // 44100 samples per second. For 5 s that is 44 + 441000 = 441044 bytes. Only then are the
        // first four bytes checked.
        waitFor(() -> track.length() == 44 + seconds * 44100 * 2);
        assertEquals("RIFF", new String(Files.readAllBytes(track.toPath()), 0, 4, "US-ASCII"));
    }

    private static String profileId() {
        // Reads the login object stored under "dataLogin" in Prefs. Its profile id builds the
        // customJourneys/<profile>/<journey> paths.
        return Prefs.getInstance(MyApplication.getInstance()).getObject("dataLogin", DataLogin.class).getProfileId();
    }

    @Test
    public void createSavesTheJourneyWithATrackPerPhaseAndOpensDiscover() throws Exception {
        MainActivity main = signedIn(newEmail());
        View screen = newJourney(main);
        // Turning the beta switch on is what later makes isBeta() true and puts "beta":true in the
        // stored node.
        screen.findViewById(R.id.beta_switch).performClick();
        // Rows are numbered from 1, and a sweep row shows both of its ends.
        assertEquals("1  Hz- 7.83 0:05|2  Hz- 100 - 200 0:04", rows(screen));

        screen.findViewById(R.id.save_button).performClick();
        // Save finishes asynchronously, so the test polls until a dialog message appears.
        waitFor(() -> dialogMessage() != null);
        assertEquals("Congratulations! Your Custom Journey was saved successfully", dialogMessage());
        dialogOk();
        assertTrue(shown(main) instanceof DiscoverFragment);
        // Looking up the row's title view confirms the new journey is listed in Discover.
        discoverRow(main, "My Calm", R.id.title_text);

        Journey journey = saved("My Calm");
        assertTrue(journey.isCustom());
        assertTrue(journey.isBeta());
        assertEquals("Evening", journey.getDescription());
        assertEquals(2, journey.getPhases().size());
        assertEquals("7.83", journey.getPhases().get(0).getHz());
        // A delta of 0 demands the exact total of seconds.
        assertEquals(5, journey.getPhases().get(0).getLengthSecondsTotal(), 0);
        // A sweep's two ends are stored as one comma-joined hz string.
        assertEquals("100,200", journey.getPhases().get(1).getHz());
        assertEquals(4, journey.getPhases().get(1).getLengthSecondsTotal(), 0);
        String stored = firebase("customJourneys/" + profileId() + "/" + journey.getJourneyId());
        assertTrue(stored, stored.contains("\"journeyName\":\"My Calm\"") && stored.contains("\"beta\":true"));
        // One track is written per phase, named "Phase 1" and "Phase 2", each as long as its item.
        assertTrack(track(journey, "Phase 1"), 5);
        assertTrack(track(journey, "Phase 2"), 4);
    }

    @Test
    public void addTakesAnItemOnlyWhenItsFieldsAndTimeAreRight() throws Exception {
        MainActivity main = signedIn(newEmail());
        drawer(main, "Create");
        View screen = shown(main).getView();

        // With no title yet, add stops at the title check and adds nothing.
        addFrequency(screen, "432", "0", "5");
        assertEquals("Enter Title", error(screen, R.id.input_title));
        type(screen, R.id.input_title, "Checks");
        addFrequency(screen, "432", "0", "5");
        assertEquals("Enter Description", error(screen, R.id.description_field));
        type(screen, R.id.description_field, "All of them");
        addFrequency(screen, "", "0", "5");
        assertEquals("Enter Frequency", error(screen, R.id.frequency_input));
        // Both time fields left empty fail on the minute field first.
        addFrequency(screen, "432", "", "");
        assertEquals("Enter Minutes", error(screen, R.id.minute_field));
        // A time of 0:00 passes the field checks but fails the at-least-1-second rule, which
        // reports through a dialog.
        addFrequency(screen, "432", "0", "0");
        assertEquals("Please add your journey for atleast 1 Sec", dialogMessage());
        dialogOk();
        // 3:01 is 181 s, one second over the 180 s a single frequency may take.
        addFrequency(screen, "432", "3", "1");
        assertEquals("Each frequency can only have a maximum time allocation of 3 minutes.", dialogMessage());
        dialogOk();
        // A sweep with no end reports on the end input, using the same text as an empty frequency.
        addSweep(screen, "100", "", "1", "0");
        assertEquals("Enter Frequency", error(screen, R.id.sweep_end_input));
        // 120:01 is 7201 s, one second over the 7200 s sweep limit.
        addSweep(screen, "100", "200", "120", "1");
        assertEquals("Each sweep frequency can only have a maximum time allocation of 120 minutes.", dialogMessage());
        dialogOk();
        // None of the rejected adds left a row behind.
        assertEquals("", rows(screen));

        // Empty seconds count as zero, so exactly 120 minutes is accepted and shown as "120:00".
        addSweep(screen, "100", "200", "120", "");
        assertEquals("1  Hz- 100 - 200 120:00", rows(screen));
    }

    @Test
    public void rowsAreEditedCopiedReorderedAndSwipedAwayWithUndo() throws Exception {
        MainActivity main = signedIn(newEmail());
        View screen = newJourney(main);
        RecyclerView list = screen.findViewById(R.id.recycler_view);

        // a tap opens the row in the editor; a sweep must rise
        tap(list, row(list, 1).findViewById(R.id.frequencyText));
        // The tap filled the editor with the sweep's values and showed its panel.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.edit_panel).getVisibility());
        assertEquals("100", ((EditText) screen.findViewById(R.id.sweep_start_input)).getText().toString());
        assertEquals("4", ((EditText) screen.findViewById(R.id.sec_field)).getText().toString());
        type(screen, R.id.sweep_start_input, "300");
        // Clicking the edit panel confirms the edit. With a start of 300 above the end of 200, the
        // error lands on the end input.
        screen.findViewById(R.id.edit_panel).performClick();
        assertEquals("Enter Frequency greater than First Frequency", error(screen, R.id.sweep_end_input));
        type(screen, R.id.sweep_start_input, "150");
        // a sweep may last up to 120 minutes, as when it was added
        type(screen, R.id.minute_field, "4");
        // 4:09 is 249 s. That is over a frequency's 180 s cap but under a sweep's 7200 s, so it
        // must be accepted.
        type(screen, R.id.sec_field, "9");
        screen.findViewById(R.id.edit_panel).performClick();
        // A valid edit closes the panel and updates row 2 in place.
        assertEquals(View.GONE, screen.findViewById(R.id.edit_panel).getVisibility());
        assertEquals("1  Hz- 7.83 0:05|2  Hz- 150 - 200 4:09", rows(screen));

        // Copy appends a duplicate of the row at the end of the list, numbered next.
        tap(list, row(list, 0).findViewById(R.id.copy_button));
        assertEquals("1  Hz- 7.83 0:05|2  Hz- 150 - 200 4:09|3  Hz- 7.83 0:05", rows(screen));

        // the handle drags the first row below the second
        View handle = row(list, 0).findViewById(R.id.dragHandle);
        // The handle's centre, in the list's coordinates, is where the drag starts.
        int[] at = centre(list, handle);
        int rowHeight = row(list, 0).getHeight();
        touch(list, MotionEvent.ACTION_DOWN, at[0], at[1]);
        // Six moves of a quarter row each, 1.5 row heights in all, carry the first row past the
        // middle of the second.
        for (int step = 1; step <= 6; step++) {
            touch(list, MotionEvent.ACTION_MOVE, at[0], at[1] + step * rowHeight / 4);
            idle(20);
        }
        touch(list, MotionEvent.ACTION_UP, at[0], at[1] + 6 * rowHeight / 4);
        // The long idle lets the drop animation settle before the rows are read.
        idle(2500);
        assertEquals("1  Hz- 150 - 200 4:09|2  Hz- 7.83 0:05|3  Hz- 7.83 0:05", rows(screen));
        // a drag held past the list's edge scrolls faster with time, smoothly
        assertEquals(Math.sqrt(2), ItemTouchHelpers.EXPONENTIAL_INTERPOLATOR.getInterpolation(0.5f), 1e-6);

        // a swiped row waits for undo or delete, then goes by itself
        swipe(list, 2);
        // The swiped row stays in place as "pending" rather than being removed at once.
        assertEquals("1  Hz- 150 - 200 4:09|2  Hz- 7.83 0:05|pending", rows(screen));
        // Undo restores the row with its text and number unchanged.
        tap(list, row(list, 2).findViewById(R.id.txt_undo));
        assertEquals("1  Hz- 150 - 200 4:09|2  Hz- 7.83 0:05|3  Hz- 7.83 0:05", rows(screen));
        // With no undo, the swiped first row goes after some frames, and the remaining rows are
        // renumbered.
        swipe(list, 0);
        frames(30);
        assertEquals("1  Hz- 7.83 0:05|2  Hz- 7.83 0:05", rows(screen));
    }

    private static View row(RecyclerView list, int position) {
        // Throws when that position has no laid-out holder.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void swipe(RecyclerView list, int row) {
        // Eight moves of width/12 carry the touch two thirds of the list's width to the right. For
        // a 1200 px list that is 800 px.
        int[] at = centre(list, row(list, row));
        touch(list, MotionEvent.ACTION_DOWN, at[0], at[1]);
        for (int step = 1; step <= 8; step++) {
            touch(list, MotionEvent.ACTION_MOVE, at[0] + step * list.getWidth() / 12f, at[1]);
        }
        touch(list, MotionEvent.ACTION_UP, at[0] + 8 * list.getWidth() / 12f, at[1]);
        // Ten frames let the swipe settle into its pending state.
        frames(10);
    }

    @Test
    public void editingASavedJourneyRewritesItAndItsTracks() throws Exception {
        MainActivity main = signedIn(newEmail());
        // a second save before the first is confirmed keeps to that one journey
        View save = newJourney(main).findViewById(R.id.save_button);
        save.performClick();
        // the first save's tracks are made before the second tap, which makes them again
        File first = track(saved("My Calm"), "Phase 2");
        // Polls for up to 500 × 20 ms = 10 s until phase 2 reaches 44 + 4 × 88200 = 352844 bytes.
        // The loop does not fail if that length is never reached.
        for (int i = 0; i < 500 && first.length() != 44 + 4 * 44100 * 2; i++) {
            Thread.sleep(20);
        }
        save.performClick();
        waitFor(() -> dialogMessage() != null);
        dialogOk();
        // Counts journeys with the name. Both taps must have produced exactly one.
        int named = 0;
        for (Journey journey : JourneyRealmHelper.getAllJourneys()) {
            named += journey.getJourneyName().equals("My Calm") ? 1 : 0;
        }
        assertEquals(1, named);
        Journey before = saved("My Calm");
        assertTrack(track(before, "Phase 2"), 4);

        // The Discover row's edit button opens the saved journey in the editor.
        discoverRow(main, "My Calm", R.id.edit_button);
        View screen = shown(main).getView();
        assertTrue(shown(main) instanceof CustomJourneyFragment);
        assertEquals("My Calm", ((EditText) screen.findViewById(R.id.input_title)).getText().toString());
        assertEquals("1  Hz- 7.83 0:05|2  Hz- 100 - 200 0:04", rows(screen));
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        tap(list, row(list, 1).findViewById(R.id.frequencyText));
        // Only the sweep's seconds change, from 4 to 3.
        type(screen, R.id.sec_field, "3");
        screen.findViewById(R.id.edit_panel).performClick();
        type(screen, R.id.input_title, "My Calm 2");
        screen.findViewById(R.id.save_button).performClick();
        // An update shows its own message, different from the one for a first save.
        waitFor(() -> "Congratulations! Your Custom Journey have been updated successfully".equals(dialogMessage()));
        dialogOk();

        assertTrue(shown(main) instanceof DiscoverFragment);
        Journey after = saved("My Calm 2");
        // The id is kept, so the edit rewrote the journey rather than adding a new one.
        assertEquals(before.getJourneyId(), after.getJourneyId());
        assertEquals("7.83", after.getPhases().get(0).getHz());
        assertEquals(3, after.getPhases().get(1).getLengthSecondsTotal(), 0);
        assertTrue(firebase("customJourneys/" + profileId() + "/" + after.getJourneyId()).contains("\"journeyName\":\"My Calm 2\""));
        // The shared node carries the new name as well as the profile's own node.
        assertTrue(firebase("sharedJourneys/" + after.getJourneyId()).contains("\"journeyName\":\"My Calm 2\""));
        assertTrack(track(after, "Phase 1"), 5);
        // Phase 2's track is written again at its new length of 3 s, and phase 1 keeps 5 s.
        assertTrack(track(after, "Phase 2"), 3);
    }

    @Test
    public void deleteRemovesTheJourneyItsCopyAndItsTracks() throws Exception {
        MainActivity main = signedIn(newEmail());
        newJourney(main).findViewById(R.id.save_button).performClick();
        waitFor(() -> dialogMessage() != null);
        dialogOk();
        Journey journey = saved("My Calm");
        assertTrack(track(journey, "Phase 1"), 5);
        assertTrack(track(journey, "Phase 2"), 4);

        discoverRow(main, "My Calm", R.id.edit_button);
        // Delete is offered from the editor opened by the Discover row.
        shown(main).getView().findViewById(R.id.delete_button).performClick();
        waitFor(() -> "Congratulations! Your Custom Journey was deleted successfully".equals(dialogMessage()));
        dialogOk();

        assertTrue(shown(main) instanceof DiscoverFragment);
        assertNull(saved("My Calm"));
        // The node is gone, so firebase() returns null for its path.
        assertNull(firebase("customJourneys/" + profileId() + "/" + journey.getJourneyId()));
        // Both phase tracks are removed from disk along with the journey.
        assertFalse(track(journey, "Phase 1").exists());
        assertFalse(track(journey, "Phase 2").exists());
    }

    @Test
    public void helpButtonPlaysTheTutorialVideo() throws Exception {
        MainActivity main = signedIn(newEmail());
        drawer(main, "Create");
        shown(main).getView().findViewById(R.id.button_help_video).performClick();
        // started() gives the intent the help button launched.
        Intent intent = started(main);
        assertEquals(YouTubePlayerActivity.class.getName(), intent.getComponent().getClassName());

        // The player is built from that same intent, so it receives the extras the button put in.
        ActivityController<YouTubePlayerActivity> controller = Robolectric.buildActivity(YouTubePlayerActivity.class, intent).setup();
        idle(100);
        YouTubeFragment video = (YouTubeFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // The fragment's view is a WebView, and its shadow reports the last URL loaded.
        assertEquals("https://www.youtube.com/embed/ethfE43_LrQ", shadowOf((WebView) video.getView()).getLastLoadedUrl());
        // recreated from its saved state (a configuration change), it plays in the one fragment it gets back
        Bundle state = new Bundle();
        // State is saved before the activity is torn down, as on a configuration change.
        controller.saveInstanceState(state).pause().stop().destroy();
        YouTubePlayerActivity recreated = Robolectric.buildActivity(YouTubePlayerActivity.class, intent).setup(state).get();
        idle(100);
        // Exactly one fragment after setup(state), so restoring did not add a second fragment
        // beside the restored one.
        assertEquals(1, recreated.getSupportFragmentManager().getFragments().size());
    }
}
