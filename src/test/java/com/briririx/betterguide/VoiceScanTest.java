/*
 * Robolectric tests of the voice scan on Step1Fragment. With microphone and storage granted and
 * synthetic audio supplied through speak, a tap on the record button counts down from 3, prompts
 * vowels and text, records, then analyses the sound. A good capture stores VoiceData and TopModal
 * in Prefs5, the per-profile SavedResultsForData in both Prefs and Prefs5, top names in Prefs, the
 * vaResults text log, a recording.pcm file and an analysis under the Firebase voiceAnalysisHistory
 * node. bestInLog and savedAnalysisHz read the log and Firebase back. Other tests cover quiet and
 * silent captures, the permission request, timer threads after leaving, and the order of prompts.
 */
package com.briririx.betterguide;

import android.Manifest;
import android.app.Dialog;
import android.view.View;

import com.briririx.betterguide.activities.MainActivity;
import com.briririx.betterguide.fragments.ListenRecording;
import com.briririx.betterguide.fragments.Step1Fragment;
import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.helpers.Prefs5;
import com.briririx.betterguide.helpers.Utils;
import com.briririx.betterguide.models.SavedResultsForData;
import com.briririx.betterguide.models.TopModalMain;
import com.briririx.betterguide.models.VoiceData;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VoiceScanTest extends VoiceAppTest {

    /**
     * The five cleanse sample names, compared as a set because the stored order follows the
     * scores.
     */
    private static final List<String> CLEANSE = Arrays.asList("Heavy Metals", "Parasites", "Mold", "Bacteria", "Virus");

    private MainActivity main;

    @Test
    public void recordingTheVoiceStoresItsAnalysisAndOkListensToIt() throws Exception {
        storeLogin("ann lee");
        // One earlier result on the server makes report_count become 1 after launch; waiting for
        // it makes sure that count has arrived before recording starts.
        post("patient_report/api_saveResult", "profile_id", login.getProfileId(), "user_unique_id", login.getUniqueId(),
                "voiceAnalysis[0][type]", "Organ", "voiceAnalysis[0][name]", "Mold", "voiceAnalysis[0][value]", "+1.0");
        grantMicrophoneAndStorage();
        // A full-scale voice; speak(0.1) in later tests feeds one at a tenth.
        speak(1);
        main = launchMain();
        waitFor(() -> Prefs.getInstance(main).getInt("report_count", 0) == 1);

        main.findViewById(R.id.record_layout).performClick();
        // The countdown shows 3 right after the tap; the RECORDING label and the first Test header
        // come later, so both are awaited.
        assertEquals("3", text(main, R.id.record_countdown_text));
        waitFor(() -> "RECORDING".equals(text(main, R.id.record_bottom_instruction_text)));
        waitFor(() -> text(main, R.id.header_text).startsWith("Test"));
        assertEquals("Test 2 - voice with vowels", text(main, R.id.header_text));
        assertEquals("\"Aaaaaaaaa\"", text(main, R.id.sample_text));
        // The greeting uses the first word of the login name with a capital letter.
        assertEquals("Ann speak what you see in the box below", text(main, R.id.fullname_text_view));
        // About two seconds of sound, then a second tap on the record button stops the recording
        // before the timer does.
        pass(2000);
        main.findViewById(R.id.record_layout).performClick();
        waitFor(() -> basicDialog() != null);

        Dialog done = basicDialog();
        assertEquals("Success!", text(done, R.id.basic_title));
        // The success dialog has no cancel button, unlike the quiet-capture warning.
        assertEquals(View.GONE, done.findViewById(R.id.basic_cancel).getVisibility());
        assertEquals("recorded", Prefs.getInstance(main).getString("isVoiceRecord", ""));
        // The scan date is stored as dd MMM yyyy in the default locale.
        assertEquals(new SimpleDateFormat("dd MMM yyyy").format(new Date()), Prefs.getInstance(main).getString("date", ""));

        VoiceData voiceData = Prefs5.getInstance(main).getObject("VoiceData", VoiceData.class);
        assertEquals(new HashSet<>(CLEANSE), new HashSet<>(voiceData.getNameCleanse()));
        assertEquals(5, voiceData.getSumNutrition().size());
        assertEquals(5, voiceData.getNameOrgans().size());
        // the best matches of the voice score 100, the others less
        assertEquals(100, voiceData.getSumCleanse().get(0), 0.001);
        assertTrue(voiceData.getSumCleanse().get(4) < 100);
        assertEquals(100, voiceData.getSumOrgans().get(0), 0.001);
        // firstTopOrgan and thirdTopOrgan hold cleanse names 0 and 2.
        assertEquals(voiceData.getNameCleanse().get(0), Prefs.getInstance(main).getString("firstTopOrgan", ""));
        assertEquals(voiceData.getNameCleanse().get(2), Prefs.getInstance(main).getString("thirdTopOrgan", ""));
        // Both preference stores keep the same per-profile results, keyed by the profile id.
        for (SavedResultsForData saved : new SavedResultsForData[] {
                Prefs.getInstance(main).getObject("SavedResultsForData", SavedResultsForData.class),
                Prefs5.getInstance(main).getObject("SavedResultsForData", SavedResultsForData.class)}) {
            assertEquals(voiceData.getNameCleanse(), saved.getVoiceDataHashMap().get(login.getProfileId()).getNameCleanse());
        }
        TopModalMain top = Prefs5.getInstance(main).getObject("TopModal", TopModalMain.class);
        // The first TopModal belongs to the profile and lists the cleanse names in the same order.
        assertEquals(login.getProfileId(), top.getTopModals().get(0).getUserid());
        assertEquals(voiceData.getNameCleanse(), top.getTopModals().get(0).getOrgans());
        String log = new String(Files.readAllBytes(Utils.getTextFile("vaResults").toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("Voice Hz: ") && log.contains("CLEANSE FINAL RESULT"));
        // every voice and track frequency is compared within the octave from C4 up to C5
        Matcher octave = Pattern.compile("Octave: ([0-9.]+)").matcher(log);
        // The first find is checked before the loop, so at least one Octave value must exist; the
        // do-while then tests each match, lower bound inclusive and upper exclusive.
        assertTrue(octave.find());
        do {
            assertTrue(octave.group(), Double.parseDouble(octave.group(1)) >= 261.6 && Double.parseDouble(octave.group(1)) < 523.3);
        } while (octave.find());

        // The frequencies found in the voice, as saved with the analysis: each fed tone is found,
        // and the strongest peak is one of them.
        String[] hz = savedAnalysisHz().split(",");
        for (double tone : TONES) {
            assertTrue(tone + " Hz not in " + Arrays.toString(hz), Arrays.stream(hz).anyMatch(f -> Math.abs(Double.parseDouble(f) - tone) < 3));
        }
        assertTrue(Arrays.stream(TONES).anyMatch(tone -> Math.abs(Double.parseDouble(hz[0]) - tone) < 3));
        // The raw capture stays under external storage in recording/recording.pcm.
        File recording = new File(android.os.Environment.getExternalStorageDirectory(), "recording/recording.pcm");
        assertTrue(recording.length() > 2 * 11025);

        clickOk(done);
        // OK on the success dialog opens ListenRecording.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ListenRecording);
    }

    @Test
    public void twoVoicesScannedInOneSessionEachStoreTheirOwnTopItems() throws Exception {
        storeLogin("Flo");
        // the old tracks keep their names in order (the journeys' source shuffles them)
        Prefs.getInstance(RuntimeEnvironment.getApplication()).putInt("voiceAnalysisSource", 1);
        grantMicrophoneAndStorage();
        // speak with tone and amplitude arrays feeds two tones; the second scan uses other tones,
        // so its top picks must differ from the first.
        speak(1, new double[] {215, 440}, new double[] {9000, 6000});
        main = launchMain();
        recordFor(main, 1500);
        assertEquals("Success!", text(basicDialog(), R.id.basic_title));
        VoiceData first = Prefs5.getInstance(main).getObject("VoiceData", VoiceData.class);
        // The log is rewritten by each scan, so right after a scan bestInLog gives that scan's top
        // cleanse and organ names.
        assertEquals(bestInLog(0), first.getNameCleanse().get(0));
        assertEquals(bestInLog(1), first.getNameOrgans().get(0));
        clickOk(basicDialog());

        speak(1, new double[] {150, 520}, new double[] {9000, 6000});
        openDrawerItem(main, "Voice Analysis");
        recordFor(main, 1500);
        assertEquals("Success!", text(basicDialog(), R.id.basic_title));
        VoiceData second = Prefs5.getInstance(main).getObject("VoiceData", VoiceData.class);
        assertEquals(bestInLog(0), second.getNameCleanse().get(0));
        assertEquals(bestInLog(1), second.getNameOrgans().get(0));
        assertNotEquals(first.getNameCleanse().get(0), second.getNameCleanse().get(0));
        assertNotEquals(first.getNameOrgans().get(0), second.getNameOrgans().get(0));
        // firstTopOrgan follows the latest scan.
        assertEquals(second.getNameCleanse().get(0), Prefs.getInstance(main).getString("firstTopOrgan", ""));
    }

    /** The sample with the largest value in the given Sigmoid result line (0 cleanse, 1 organs) of the last scan's log. */
    private static String bestInLog(int list) throws Exception {
        // Names come from "Processing " lines in log order, leaving out those ending in "
        // Frequencies"; each "Sigmoid result: " line adds one comma-separated score list.
        List<String> names = new ArrayList<>();
        List<String> sigmoids = new ArrayList<>();
        for (String line : new String(Files.readAllBytes(Utils.getTextFile("vaResults").toPath()), StandardCharsets.UTF_8).split("\n")) {
            if (line.startsWith("Processing ") && !line.endsWith(" Frequencies")) {
                names.add(line.substring("Processing ".length()));
            } else if (line.startsWith("Sigmoid result: ")) {
                sigmoids.add(line.substring("Sigmoid result: ".length()));
            }
        }
        String[] values = sigmoids.get(list).split(",");
        int best = 0;
        // The highest value wins, and the earliest one on ties.
        for (int i = 1; i < values.length; i++) {
            if (Double.parseDouble(values[i]) > Double.parseDouble(values[best])) {
                best = i;
            }
        }
        // Names are taken as consecutive blocks as long as a score list, so with five scores,
        // organs (list 1) with best index 2 gives name 7; every list must have the same length.
        return names.get(list * values.length + best);
    }

    /** The hz of the analysis the app saved for the profile in Firebase. */
    private String savedAnalysisHz() {
        // A one-element array holds the result because the listener can only reach effectively
        // final locals.
        final String[] hz = new String[1];
        // Reads the voiceAnalysisHistory node once; each child whose profile and user ids match
        // the login has its profile name checked and gives its hz, and the last match wins.
        FirebaseDatabase.getInstance().getReference().child("voiceAnalysisHistory").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot item : snapshot.getChildren()) {
                    com.briririx.betterguide.models.VoiceAnalysisItem analysis = item.getValue(com.briririx.betterguide.models.VoiceAnalysisItem.class);
                    if (login.getProfileId().equals(analysis.getProfileId()) && login.getUniqueId().equals(analysis.getUserId())) {
                        assertEquals("ann lee", analysis.getProfileName());
                        hz[0] = analysis.getHz();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The listener fires asynchronously, so the method waits until hz is set; onCancelled sets
        // nothing.
        waitFor(() -> hz[0] != null);
        return hz[0];
    }

    @Test
    public void aQuietCaptureWarnsAndCancelStaysToRecordAgain() throws Exception {
        storeLogin("Bo");
        grantMicrophoneAndStorage();
        // a quiet voice on a microphone's steady offset: a level that counts as sound, but too
        // even to count as speaking
        speak(0.1, TONES, AMPLITUDES, 6000);
        main = launchMain();
        recordFor(main, 2000);

        // The quiet capture still marks isVoiceRecord "recorded" but ends in a Warning dialog
        // whose Cancel closes it and leaves Step1Fragment ready, with RECORD on its label.
        Dialog warning = basicDialog();
        assertEquals("Warning!", text(warning, R.id.basic_title));
        assertEquals("recorded", Prefs.getInstance(main).getString("isVoiceRecord", ""));
        warning.findViewById(R.id.basic_cancel).performClick();
        idle(0);
        assertFalse(warning.isShowing());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof Step1Fragment);
        assertEquals("RECORD", text(main, R.id.record_bottom_instruction_text));
    }

    @Test
    public void silenceAsksToRecordAgainAndStoresNothing() throws Exception {
        storeLogin("Cy");
        grantMicrophoneAndStorage();
        // near silence: a voice under a tenth of full scale
        speak(0.1);
        main = launchMain();
        recordFor(main, 2000);

        // Near silence gets Oops and stores nothing: isVoiceRecord stays empty and Prefs5 has no
        // SavedResultsForData; OK returns to Step1Fragment.
        Dialog oops = basicDialog();
        assertEquals("Oops!", text(oops, R.id.basic_title));
        assertEquals("Please Record Your Voice again", text(oops, R.id.basic_message));
        assertEquals("", Prefs.getInstance(main).getString("isVoiceRecord", ""));
        assertNull(Prefs5.getInstance(main).getObject("SavedResultsForData", SavedResultsForData.class));
        clickOk(oops);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof Step1Fragment);
    }

    @Test
    public void withoutTheMicrophonePermissionTheTapAsksForIt() throws Exception {
        storeLogin("Di");
        speak(1);
        main = launchMain();
        // Without the grant, the tap only requests RECORD_AUDIO and the speak instruction does not
        // appear, so recording has not started.
        main.findViewById(R.id.record_layout).performClick();
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertFalse("Please speak close and loud...".equals(text(main, R.id.record_top_instruction_text)));

        grantMicrophoneAndStorage();
        // After the grant, the same tap shows the instruction and starts the countdown at 3.
        main.findViewById(R.id.record_layout).performClick();
        assertEquals("Please speak close and loud...", text(main, R.id.record_top_instruction_text));
        assertEquals("3", text(main, R.id.record_countdown_text));
    }

    @Test
    public void leavingWhileRecordingEndsTheScreensTimers() throws Exception {
        storeLogin("Fe");
        grantMicrophoneAndStorage();
        speak(1);
        main = launchMain();
        // Timer threads alive before recording are noted, so only those started by this screen are
        // checked.
        Set<Thread> before = timerThreads();
        main.findViewById(R.id.record_layout).performClick();
        waitFor(() -> "RECORDING".equals(text(main, R.id.record_bottom_instruction_text)));
        // Leaving for Discover mid-recording must stop the screen's timers: after 500 ms no new
        // live Timer- thread may remain.
        openDrawerItem(main, "Discover");
        pass(500);
        Set<Thread> left = timerThreads();
        left.removeAll(before);
        assertEquals(new HashSet<Thread>(), left);
    }

    private static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        // java.util.Timer names its threads "Timer-" plus a number, so this gathers the live timer
        // threads.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && thread.isAlive()) {
                timers.add(thread);
            }
        }
        return timers;
    }

    @Test
    public void theTimerPromptsTheVowelsThenTheAlphabetAndStopsTheRecording() throws Exception {
        storeLogin("Ed");
        grantMicrophoneAndStorage();
        speak(1);
        main = launchMain();
        main.findViewById(R.id.record_layout).performClick();
        waitFor(() -> "RECORDING".equals(text(main, R.id.record_bottom_instruction_text)));

        List<String> prompts = new ArrayList<>();
        // Polls every 200 ms for up to 60 seconds until a dialog appears, adding a non-empty
        // prompt only when it differs from the last one added, so a prompt seen over many polls
        // counts once.
        long end = System.currentTimeMillis() + 60000;
        while (basicDialog() == null && System.currentTimeMillis() < end) {
            pass(200);
            String prompt = text(main, R.id.sample_text);
            if (!prompt.isEmpty() && (prompts.isEmpty() || !prompts.get(prompts.size() - 1).equals(prompt))) {
                prompts.add(prompt);
            }
        }
        // Five vowels, then the instruction, then the placeholder text, after which the timer ends
        // the recording with the success dialog.
        assertEquals(Arrays.asList("\"Aaaaaaaaa\"", "\"Eeeeeeeee\"", "\"Iiiiiiiii\"", "\"Ooooooooo\"", "\"Uuuuuuuuu\"",
                "Speak for at least 25 seconds.", "\"Text will display here\""), prompts);
        assertEquals("Success!", text(basicDialog(), R.id.basic_title));
        assertEquals("recorded", Prefs.getInstance(main).getString("isVoiceRecord", ""));
    }
}
