/*
 * Tests that choosing a profile starts listeners on the remote store, which copy nodes into Realm
 * and AppController. The nodes covered are journeys, custom journeys, history, config, extra deep
 * phases and voice-analysis tracks. Voice-analysis history and users load only for admin emails,
 * and logout detaches the listeners. Each test writes nodes with putFirebase and polls with
 * waitFor until the copy shows up, because the listeners deliver asynchronously. The journey and
 * play builders make records with fixed ids and dates, so the expected names and orders can be
 * written out literally.
 */
package com.briririx.betterguide;

import android.app.Dialog;

import com.briririx.betterguide.activities.MainActivity;
import com.briririx.betterguide.database.HistoryRealmHelper;
import com.briririx.betterguide.database.JourneyRealmHelper;
import com.briririx.betterguide.manager.AppController;
import com.briririx.betterguide.manager.OldVoiceAnalysisTracks;
import com.briririx.betterguide.models.Config;
import com.briririx.betterguide.models.HistoryChildItem;
import com.briririx.betterguide.models.HistoryItem;
import com.briririx.betterguide.models.Journey;
import com.briririx.betterguide.models.JourneyPhase;
import com.briririx.betterguide.models.JourneyStep;
import com.briririx.betterguide.models.UserItem;
import com.briririx.betterguide.models.VoiceAnalysisItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FirebaseSyncTest extends ChosenProfileTest {

    static Journey journey(String id, String name, boolean custom, String... phaseNames) {
        // Every phase gets 432 Hz and a length of 1 s, the image name is empty, and the date is
        // fixed, so only the id, name and phase names differ between journeys.
        Journey journey = new Journey();
        journey.setJourneyId(id);
        journey.setJourneyName(name);
        journey.setDescription(name + " journey");
        journey.setImageName("");
        journey.setCustom(custom);
        journey.setDateAdded(1600000000000L);
        for (String phaseName : phaseNames) {
            JourneyPhase phase = new JourneyPhase(phaseName, "432", 1);
            phase.setLengthSeconds(1);
            journey.getPhases().add(phase);
        }
        return journey;
    }

    static HistoryItem play(String id, String journeyName) {
        // A single-play history record for PROFILE_ID with one child step. It points at a Cleanse
        // Album journey that has no phases.
        HistoryItem item = new HistoryItem();
        item.setHistoryId(id);
        item.setProfileId(PROFILE_ID);
        item.setJourneyName(journeyName);
        item.setDatePlayed(1600000000000L);
        item.setTimesPlayed(1);
        item.setJourney(journey("CLEANSE_ALBUM", "Cleanse Album", false));
        HistoryChildItem child = new HistoryChildItem();
        child.setStepName("Liver");
        item.addChildItem(child);
        return item;
    }

    @Test
    public void signInLoadsTheJourneysAndAChosenProfileListensUntilLogout() {
        // sign-in at start (MyApplication) loads the asset journeys into Realm
        idle(100);
        // Start-up alone, with no profile chosen, has already put the asset journeys in Realm.
        assertNotNull(JourneyRealmHelper.getJourney("CLEANSE"));
        Journey organs = journey("ORGANS", "Organs", false, "Remote Liver");
        organs.getPhases().get(0).setVoiceAnalysis(true);
        // Written before the profile is chosen. Its first phase later shows up as the first organs
        // voice-analysis track.
        putFirebase("voiceanalysisTracks/ORGANS", organs);

        MainActivity main = chooseProfile("ann@mail.example");
        putFirebase("journeys/CALM", journey("CALM", "Calm Evening", false, "Calm One"));
        // The custom journey's phases are named "first" and "second". The check below expects them
        // renamed by position.
        putFirebase("customJourneys/" + PROFILE_ID + "/MINE", journey("MINE", "My Journey", true, "first", "second"));
        putFirebase("history/" + UNIQUE_ID + "/h1", play("h1", "Cleanse Album"));
        // The second value is the medium volume, read back as 30.
        putFirebase("config/volumes", new Config(10L, 30L, 60L, 0L));
        putFirebase("extraDeeps/0", new JourneyPhase("Extra Liver", "111", 60));
        waitFor(() -> JourneyRealmHelper.getJourney("CALM") != null);
        waitFor(() -> JourneyRealmHelper.getJourney("MINE") != null);
        waitFor(() -> HistoryRealmHelper.loadHistoryItems(AppController.getInstance().getDataLogin()).size() == 1);
        waitFor(() -> AppController.getInstance().getConfig() != null);
        waitFor(() -> !JourneyRealmHelper.getExtraDeepPhases().isEmpty());
        // Loaded custom phases take the name "Phase n" from their position, so "second" becomes
        // "Phase 2".
        assertEquals("Phase 2", JourneyRealmHelper.getJourney("MINE").getPhases().get(1).getPhaseName());
        assertEquals(30, AppController.getInstance().getConfig().getMediumVolume().intValue());
        assertEquals("Extra Liver", JourneyRealmHelper.getExtraDeepPhases().get(0).getPhaseName());
        // changes in quick succession fill the list afresh, each extra deep once
        for (int i = 1; i < 6; i++) {
            putFirebase("extraDeeps/" + i, new JourneyPhase("Extra " + i, "111", 60));
        }
        // The expected order is the first phase and then 1 to 5, each exactly once, despite five
        // rapid changes.
        waitFor(() -> ids(JourneyRealmHelper.getExtraDeepPhases(), JourneyPhase::getPhaseName).equals("Extra Liver Extra 1 Extra 2 Extra 3 Extra 4 Extra 5 "));
        assertEquals("Remote Liver", OldVoiceAnalysisTracks.getInstance().getOrgansTracks()[0].getName());
        // the profile's user is recorded for the admins
        assertEquals("Ann Lee", readFirebase("users/" + UNIQUE_ID + "/name", String.class));

        // logging out detaches the listeners: later changes stay out of Realm
        main.findViewById(R.id.rl_logout).performClick();
        Dialog logout = ShadowDialog.getLatestDialog();
        // Confirms the logout dialog, which detaches the listeners.
        logout.findViewById(R.id.basic_ok).performClick();
        putFirebase("customJourneys/" + PROFILE_ID + "/LATER", journey("LATER", "Later", true, "one"));
        putFirebase("journeys/LATE", journey("LATE", "Late", false, "one"));
        // Waits half a second for anything still arriving. Neither write may reach Realm.
        idle(500);
        assertNull(JourneyRealmHelper.getJourney("LATER"));
        assertNull(JourneyRealmHelper.getJourney("LATE"));
    }

    @Test
    public void aPlainEmailLoadsNoVoiceAnalysisHistoryAndTheManagerAdminsLoadItWithTheUsers() {
        putFirebase("voiceAnalysisHistory/va1", new VoiceAnalysisItem("va1", "u-9", "Bo", "bo@mail.example", "9", "Bo", "440,528"));
        chooseProfile("ann@mail.example");
        idle(500);
        // A plain email gets neither the voice-analysis history nor the user list, even after
        // waiting.
        assertTrue(AppController.getInstance().getVoiceAnalysisItems().isEmpty());
        assertTrue(AppController.getInstance().getUserItems().isEmpty());

        chooseProfile("first.admin@mail.example");
        // The admin email loads the node written before either profile was chosen.
        waitFor(() -> AppController.getInstance().getVoiceAnalysisItems().size() == 1);
        assertEquals("440,528", AppController.getInstance().getVoiceAnalysisItems().get(0).getHz());
        waitFor(() -> !AppController.getInstance().getUserItems().isEmpty());

        // each change brings the node whole again, also in quick succession: the lists hold each item once
        for (int i = 2; i < 6; i++) {
            putFirebase("voiceAnalysisHistory/va" + i, new VoiceAnalysisItem("va" + i, "u-9", "Bo", "bo@mail.example", "9", "Bo", "111"));
            putFirebase("users/u-" + i, new UserItem("u-" + i, "Bo", "4.1.0.1", 4101, new ArrayList<>()));
        }
        waitFor(() -> ids(AppController.getInstance().getVoiceAnalysisItems(), VoiceAnalysisItem::getVoiceAnalysisId).equals("va1 va2 va3 va4 va5 "));
        // The chosen profile's own user comes first, then the four written here.
        waitFor(() -> ids(AppController.getInstance().getUserItems(), UserItem::getUserId).equals(UNIQUE_ID + " u-2 u-3 u-4 u-5 "));
    }

    private static <T> String ids(List<T> items, Function<T, String> id) {
        // Joins the ids, each followed by a space. It iterates over a copy, so the loop does not
        // run over the live list directly.
        StringBuilder ids = new StringBuilder();
        for (T item : new ArrayList<>(items)) {
            ids.append(id.apply(item)).append(' ');
        }
        return ids.toString();
    }

    @Test
    public void aJourneyWithStepsKeepsItsStepPhasesApartFromAnotherJourneysSameStep() {
        chooseProfile("ann@mail.example");
        Journey detox = journey("DETOX_TWO", "Detox Two", false);
        JourneyStep prepare = new JourneyStep();
        prepare.setStepName("Prepare");  // as GENERALDETOX's first step, order 0
        prepare.addPhase(new JourneyPhase("Own Prepare", "432", 1));
        detox.addStep(prepare);
        putFirebase("journeys/DETOX_TWO", detox);
        // The journey is first saved without its step, so the test waits until the step is there.
        waitFor(() -> JourneyRealmHelper.getJourney("DETOX_TWO") != null
                && JourneyRealmHelper.getJourney("DETOX_TWO").getSteps().size() == 1);
        // The step's phases may arrive after the step itself, so the test waits for them too.
        waitFor(() -> !JourneyRealmHelper.getJourney("DETOX_TWO").getSteps().get(0).getPhases().isEmpty());

        assertEquals("Own Prepare ", ids(JourneyRealmHelper.getJourney("DETOX_TWO").getSteps().get(0).getPhases(), JourneyPhase::getPhaseName));
        Journey general = JourneyRealmHelper.getJourney("GENERALDETOX");
        // The asset journey keeps its three steps and its own two first-step phases, unaffected by
        // the same-named step above.
        assertEquals(3, general.getSteps().size());
        assertEquals("Prepare 1 Prepare 2 ", ids(general.getSteps().get(0).getPhases(), JourneyPhase::getPhaseName));

        // changes in quick succession save the journeys at once: each keeps its phases once
        for (int i = 0; i < 8; i++) {
            // Eight journeys written in quick succession, each with the same two phase names.
            putFirebase("journeys/CALM" + i, journey("CALM" + i, "Calm Evening", false, "Calm One", "Calm Two"));
        }
        waitFor(() -> {
            for (int i = 0; i < 8; i++) {
                Journey calm = JourneyRealmHelper.getJourney("CALM" + i);
                // Every journey must hold exactly its two phases, neither doubled nor missing.
                if (calm == null || !ids(calm.getPhases(), JourneyPhase::getPhaseName).equals("Calm One Calm Two ")) {
                    return false;
                }
            }
            return true;
        });
    }
}
