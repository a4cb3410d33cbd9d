/*
 * Robolectric tests of the Results screen, BioFeedBackFragment, opened from the drawer of
 * MainActivity. The screen fills three lists from the stored VoiceData and shows the first item of
 * each on a card. It uploads those three items and writes DataSaved "saved" when done.
 * savedOnServer reads back what the server keeps for the profile through api_viewHistory. The
 * tests check the lists, the single upload, an offline visit, the error when the chosen profile
 * has no results, a six-tap export of the scan log, and the navigation of the cards and buttons.
 */
package com.briririx.betterguide;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.briririx.betterguide.activities.MainActivity;
import com.briririx.betterguide.fragments.BioFeedBackFragment;
import com.briririx.betterguide.fragments.DiscoverFragment;
import com.briririx.betterguide.fragments.History;
import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.helpers.Utils;
import com.briririx.betterguide.models.VoiceData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VoiceResultsTest extends VoiceAppTest {

    /**
     * Set from launchMain or scan in each test and read by the waitFor lambdas.
     */
    private MainActivity main;

    private JSONArray savedOnServer() throws Exception {
        // Posts the logged-in profile and user ids and returns the "history" array of the JSON
        // reply; each entry holds type, name, value and date.
        return new JSONObject(post("patient_report/api_viewHistory", "profile_id", login.getProfileId(),
                "user_unique_id", login.getUniqueId())).getJSONArray("history");
    }

    private static String firstLabel(RecyclerView list) {
        // Reads the label at adapter position 0, whose view holder exists only after a layout
        // pass, so callers idle first.
        return text(list.findViewHolderForAdapterPosition(0).itemView, R.id.labelText);
    }

    @Test
    public void resultsShowTheStoredListsAndUploadTheTopOfEachOnce() throws Exception {
        storeLogin("gus");
        VoiceData voiceData = storeResults();
        main = launchMain();
        openDrawerItem(main, "Results");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof BioFeedBackFragment);

        // Lets the three RecyclerViews lay out their first rows before they are read.
        idle(100);
        RecyclerView cleanse = main.findViewById(R.id.group1List);
        RecyclerView nutrition = main.findViewById(R.id.group2List);
        RecyclerView organs = main.findViewById(R.id.group3List);
        assertEquals(5, cleanse.getAdapter().getItemCount());
        assertEquals("Mold", firstLabel(cleanse));
        assertEquals("Zinc", firstLabel(nutrition));
        assertEquals("Liver", firstLabel(organs));
        // The cards name the first item of the cleanse, nutrition and organ lists, and the upload
        // tags those same three as Organ, Pathagon and Stressed.
        assertEquals("Mold", text(main, R.id.organsName));
        assertEquals("+100.0", text(main, R.id.organsValue));
        assertEquals("Zinc", text(main, R.id.pathName));
        assertEquals("Liver", text(main, R.id.stressedName));
        assertEquals(TODAY, text(main, R.id.organsDate));
        assertEquals("gus's result based on unique voice analysis", text(main, R.id.titleText));

        // The upload finishes asynchronously; DataSaved turning "saved" marks its end, and the
        // success dialog is shown then.
        waitFor(() -> "saved".equals(Prefs.getInstance(main).getString("DataSaved", "")));
        Dialog saved = basicDialog();
        assertEquals("Success!", text(saved, R.id.basic_title));
        clickOk(saved);
        JSONArray history = savedOnServer();
        assertEquals(3, history.length());
        // Compared as sets, since the test does not fix the order the server returns.
        assertEquals(new HashSet<>(Arrays.asList("Organ Mold +100.0", "Pathagon Zinc +100.0", "Stressed Liver +100.0")), new HashSet<>(Arrays.asList(
                entry(history, 0), entry(history, 1), entry(history, 2))));
        assertEquals(TODAY, history.getJSONObject(0).getString("date"));

        // Shown again, the results are not uploaded a second time.
        openDrawerItem(main, "Results");
        // The pause gives a repeated upload time to show its dialog and reach the server; neither
        // may happen.
        pass(500);
        assertNull(basicDialog());
        assertEquals(3, savedOnServer().length());
    }

    private static String entry(JSONArray history, int i) throws Exception {
        JSONObject item = history.getJSONObject(i);
        // For example "Organ Mold +100.0".
        return item.getString("type") + " " + item.getString("name") + " " + item.getString("value");
    }

    @Test
    public void offlineTheResultsWaitForTheNextVisitToUpload() throws Exception {
        storeLogin("hal");
        storeResults();
        main = launchMain();
        // Marks the default network inactive after launch and before Results, so the screen sees
        // no connection when it would upload.
        shadowOf(main.getSystemService(android.net.ConnectivityManager.class)).setDefaultNetworkActive(false);
        openDrawerItem(main, "Results");
        pass(500);
        // DataSaved stays empty and the server holds nothing, so the results still count as not
        // uploaded.
        assertEquals("", Prefs.getInstance(main).getString("DataSaved", ""));
        assertEquals(0, savedOnServer().length());
    }

    @Test
    public void resultsNeedSavedResultsOfTheChosenProfile() throws Exception {
        storeLogin("ida");
        main = launchMain();
        // No results are stored yet, so Results shows the error dialog.
        openDrawerItem(main, "Results");
        Dialog oops = basicDialog();
        assertEquals("You haven't done the voice analysis till yet Please do the voice analysis", text(oops, R.id.basic_message));
        clickOk(oops);

        // Results of another profile of the account do not count.
        storeResults();
        // Stored results are kept per profile id (SavedResultsForData maps profile ids to results,
        // as the scan tests read), so a saved login with another profile id finds none; Results
        // then shows the error and the screen falls back to Step1Fragment.
        login.setProfileId("another");
        Prefs.getInstance(main).putObject("dataLogin", login);
        openDrawerItem(main, "Results");
        assertEquals("Oops!", text(basicDialog(), R.id.basic_title));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof com.briririx.betterguide.fragments.Step1Fragment);
    }

    @Test
    public void sixTapsOnTheResultsTitleExportTheScansResultsFile() throws Exception {
        // scan runs a real recording, which writes the vaResults log that the export shares; its
        // success dialog is closed first.
        main = scan("jo");
        clickOk(basicDialog());
        openDrawerItem(main, "Results");
        waitFor(() -> "saved".equals(Prefs.getInstance(main).getString("DataSaved", "")));
        clickOk(basicDialog());

        View title = main.findViewById(R.id.text_results);
        // Five taps are not enough: after them the latest dialog is still not a MaterialDialog,
        // and only the sixth opens the summary.
        for (int i = 0; i < 5; i++) {
            title.performClick();
        }
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof MaterialDialog));
        title.performClick();
        MaterialDialog export = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Voice Analysis Summary", export.getTitleView().getText().toString());
        // The positive button starts a chooser around an ACTION_SEND intent whose stream is the
        // log file itself.
        export.getActionButton(DialogAction.POSITIVE).performClick();
        idle(0);

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        File file = new File(stream.getPath());
        assertEquals(Utils.getTextFile("vaResults"), file);
        assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8").contains("FINAL RESULTS"));
    }

    @Test
    public void theCardsOnlyMarkWhereFromHomeOpensDiscoverAndHistoryTheHistory() throws Exception {
        storeLogin("kim");
        storeResults();
        // DataSaved is set beforehand so this visit counts as already uploaded.
        Prefs.getInstance(main = launchMain()).putString("DataSaved", "saved");
        openDrawerItem(main, "Results");
        // The stressed and organs cards only write ComingFrom and leave BioFeedBackFragment in
        // place.
        main.findViewById(R.id.stressedLayout).performClick();
        assertEquals("stressed", Prefs.getInstance(main).getString("ComingFrom", ""));
        main.findViewById(R.id.organsLayout).performClick();
        assertEquals("organ", Prefs.getInstance(main).getString("ComingFrom", ""));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof BioFeedBackFragment);

        main.findViewById(R.id.historyButton).performClick();
        idle(0);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof History);

        main.findViewById(R.id.homeLayout).performClick();
        idle(0);
        // The default "x" tells a stored empty string from a missing key: Home sets ComingFrom to
        // "" rather than removing it, and opens DiscoverFragment.
        assertEquals("", Prefs.getInstance(main).getString("ComingFrom", "x"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DiscoverFragment);
    }
}
