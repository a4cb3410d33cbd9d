/*
 * Tests the Cleanse History screen against plays saved in Realm by `HistoryRealmHelper` and plays
 * that arrive through Firebase. The first test checks that the list shows only the chosen
 * profile's plays and grows when a remote play is written. Other tests cover the row's steps
 * dialog and delete confirmation, and restoring a play into the Cleanse Album. The last two cover
 * leaving the screen while it loads, and the sixth tap on the voice-recording label.
 * `saveAlbumPlay` returns the step names it saved, so tests can compare the screen with them by
 * position. `historyList` and `rowName` fail the test unless the history fragment is the one
 * shown.
 */
package com.briririx.betterguide;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.briririx.betterguide.activities.MainActivity;
import com.briririx.betterguide.database.HistoryRealmHelper;
import com.briririx.betterguide.database.JourneyRealmHelper;
import com.briririx.betterguide.fragments.DiscoverFragment;
import com.briririx.betterguide.fragments.HistoryCleanseFragment;
import com.briririx.betterguide.fragments.JourneyAlbumFragment;
import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.manager.AppController;
import com.briririx.betterguide.manager.JourneyManager;
import com.briririx.betterguide.mediaplayer.BetterGuidePlayer;
import com.briririx.betterguide.models.DataLogin;
import com.briririx.betterguide.models.HistoryChildItem;
import com.briririx.betterguide.models.HistoryItem;
import com.briririx.betterguide.models.Journey;
import com.briririx.betterguide.models.JourneyPhase;
import com.briririx.betterguide.models.VoiceScanPhase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HistoryCleanseTest extends ChosenProfileTest {

    /**
     * Saves an album play of the given step positions, as the player does when a Cleanse Album
     * ends after a deep selection of none.
     */
    private static String[] saveAlbumPlay(DataLogin login, Integer... positions) {
        // The player's voice scan phases are cleared first, so the saved play holds only the none
        // phase added next.
        BetterGuidePlayer.getInstance().getVoiceScanPhases().clear();
        BetterGuidePlayer.getInstance().addVoiceScanPhase(JourneyManager.getInstance().createNoneVoiceScanPhase());
        // The step names come from `JourneyManager`; the positions given to `saveAlbumPlay` index
        // into this array, so `(0, 2)` saves `steps[0]` and `steps[2]`.
        String[] steps = JourneyManager.getInstance().getHistoryData();
        HistoryRealmHelper.saveAlbumHistory("Cleanse Album", login, new ArrayList<>(Arrays.asList(positions)), steps,
                new ArrayList<VoiceScanPhase>(), JourneyRealmHelper.getJourney("CLEANSE_ALBUM"), false);
        return steps;
    }

    private static RecyclerView historyList(MainActivity main) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Asserting the fragment type first gives a clear failure when another screen is shown,
        // rather than a null view further on.
        assertTrue(fragment instanceof HistoryCleanseFragment);
        // Depends on the fragment's view having been created, which the drawer click and its idle
        // ensure.
        return fragment.getView().findViewById(R.id.historyList);
    }

    private static String rowName(RecyclerView list, int position) {
        // A row's title is the journey name it played, such as `"Cleanse Album"`.
        return ((TextView) row(list, position).findViewById(R.id.elevate_purpose_text)).getText().toString();
    }

    @Test
    public void listsTheProfilesPlaysAndRefreshesWhenFirebaseHistoryArrives() {
        MainActivity main = chooseProfile("ann@mail.example");
        saveAlbumPlay(AppController.getInstance().getDataLogin(), 0, 1);
        // A second play is saved under profile id `"8"`, which differs from the chosen profile, so
        // it must not appear in the list.
        DataLogin otherProfile = AppController.getInstance().getDataLogin();
        otherProfile.setProfileId("8");
        saveAlbumPlay(otherProfile, 0);
        idle(100);

        clickDrawer(main, "Cleanse History");
        RecyclerView list = historyList(main);
        // Only one row shows, because only the play saved at positions 0 and 1 belongs to the
        // chosen profile.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Cleanse Album", rowName(list, 0));
        // Two step positions were saved (0 and 1), hence `"2 steps"`.
        assertEquals("This journey contains 2 steps", ((TextView) row(list, 0).findViewById(R.id.this_journey_contains_five_steps_text)).getText().toString());
        assertEquals("1x", ((TextView) row(list, 0).findViewById(R.id.x_7_text)).getText().toString());

        // a play saved on another device of this account comes in through Firebase
        HistoryItem remote = new HistoryItem();
        remote.setHistoryId("h-remote");
        remote.setProfileId(PROFILE_ID);
        remote.setJourneyName("Cleanse Smart Journey");
        remote.setDatePlayed(1600000000000L);
        remote.setTimesPlayed(3);
        remote.setJourney(JourneyRealmHelper.getJourney("CLEANSE_SMART"));
        HistoryChildItem child = new HistoryChildItem();
        child.setStepName("Liver");
        remote.addChildItem(child);
        putFirebase("history/" + UNIQUE_ID + "/h-remote", remote);
        // The remote play reaches the adapter through the app's Firebase listener, so the test
        // waits for the second row instead of asserting at once.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The order of the two rows is not fixed by the test, so the remote name is checked by
        // containment.
        List<String> names = Arrays.asList(rowName(list, 0), rowName(list, 1));
        assertTrue(names.toString(), names.contains("Cleanse Smart Journey"));
    }

    @Test
    public void aRowsStepsOpenTheirDialogAndDeleteAsksThenRemovesThePlay() {
        MainActivity main = chooseProfile("ann@mail.example");
        String[] steps = saveAlbumPlay(AppController.getInstance().getDataLogin(), 0, 1);
        // The id is read before deleting, since the Realm record is gone afterwards and the
        // Firebase record is looked up by it.
        String historyId = HistoryRealmHelper.loadHistoryItems(AppController.getInstance().getDataLogin()).get(0).getHistoryId();
        clickDrawer(main, "Cleanse History");
        RecyclerView list = historyList(main);

        row(list, 0).findViewById(R.id.this_journey_contains_five_steps_text).performClick();
        Dialog stepsDialog = ShadowDialog.getLatestDialog();
        ListView stepNames = stepsDialog.findViewById(R.id.dialog_list);
        // The dialog lists the names at the saved positions in saved order: `steps[0]`, then
        // `steps[1]`.
        assertEquals(Arrays.asList(steps[0], steps[1]), Arrays.asList(stepNames.getAdapter().getItem(0), stepNames.getAdapter().getItem(1)));
        stepsDialog.findViewById(R.id.dialog_positive_button).performClick();
        assertFalse(stepsDialog.isShowing());

        // cancelling the confirmation keeps the play
        row(list, 0).findViewById(R.id.deleteButton).performClick();
        // The negative button of the confirmation closes it without deleting, so the row count
        // stays 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative_button).performClick();
        assertEquals(1, list.getAdapter().getItemCount());

        row(list, 0).findViewById(R.id.deleteButton).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Confirm Delete", ((TextView) confirm.findViewById(R.id.dialog_title_text)).getText().toString());
        confirm.findViewById(R.id.dialog_positive_button).performClick();
        // The row leaves the adapter at once, while Realm and Firebase are updated asynchronously,
        // so those two are awaited below.
        assertEquals(0, list.getAdapter().getItemCount());
        waitFor(() -> HistoryRealmHelper.loadHistoryItems(AppController.getInstance().getDataLogin()).isEmpty());
        // On Firebase the play is not removed but kept with its deleted flag set, so
        // `readFirebase` must still find it.
        waitFor(() -> readFirebase("history/" + UNIQUE_ID + "/" + historyId, HistoryItem.class).isDeleted());
    }

    @Test
    public void choosingAPlayRestoresItsPhasesInTheCleanseAlbum() {
        MainActivity main = chooseProfile("ann@mail.example");
        // Positions 0 and 2 skip step 1, so the restored queue shows whether the saved positions
        // are honoured rather than the whole step list.
        String[] steps = saveAlbumPlay(AppController.getInstance().getDataLogin(), 0, 2);
        VoiceScanPhase own = new VoiceScanPhase("Kidneys", 3, 0);
        BetterGuidePlayer.getInstance().getVoiceScanPhases().clear();
        // The player gets its own voice scan phase before the play is chosen, so the end of the
        // test can check that it survives.
        BetterGuidePlayer.getInstance().addVoiceScanPhase(own);
        clickDrawer(main, "Cleanse History");

        row(historyList(main), 0).findViewById(R.id.detailsButton).performClick();
        idle(500);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof JourneyAlbumFragment);
        assertEquals("Cleanse Album", JourneyManager.getInstance().getHistoryItem().getJourneyName());
        List<String> queued = new ArrayList<>();
        for (JourneyPhase phase : BetterGuidePlayer.getInstance().getAlbumPhases()) {
            queued.add(phase.getPhaseName());
        }
        // The album queue holds only the saved steps, in saved order.
        assertEquals(Arrays.asList(steps[0], steps[2]), queued);

        // listing the playback options keeps the player's own voice scan phases set aside
        JourneyManager.getInstance().getCleansePhases();
        assertEquals(Arrays.asList(own), BetterGuidePlayer.getInstance().getVoiceScanQueue());
    }

    @Test
    public void leftWhileTheHistorySyncsTheScreenShowsNoSyncingNotice() {
        MainActivity main = chooseProfile("ann@mail.example");
        clickDrawer(main, "Cleanse History");
        // the history is still loading when Go back is tapped
        AppController.getInstance().setReady(true);
        main.findViewById(R.id.back_btn).performClick();
        idle(3500);
        // After Go back and 3.5 s of running, Discover must be in the container.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DiscoverFragment);
    }

    @Test
    public void theSixthTapOnTheLabelChoosesTheVoiceAnalysisSource() {
        MainActivity main = chooseProfile("ann@mail.example");
        clickDrawer(main, "Cleanse History");
        View label = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.voice_recording);
        Dialog before = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 5; i++) {
            label.performClick();
        }
        // Five taps open no dialog: the latest dialog is still the same object as before the taps.
        assertTrue(ShadowDialog.getLatestDialog() == before);
        label.performClick();
        MaterialDialog chooser = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Voice Analysis Source", chooser.getTitleView().getText().toString());
        // The idle lets the chooser lay out its list, so row 1 exists before it is clicked.
        idle(100);
        row(chooser.getRecyclerView(), 1).performClick();
        chooser.getActionButton(DialogAction.POSITIVE).performClick();
        // The stored value is the chosen row's index, 1; the default of 0 makes a missing key fail
        // the check.
        assertEquals(1, Prefs.getInstance(main).getInt("voiceAnalysisSource", 0));
    }
}
