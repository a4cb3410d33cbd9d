/*
 * Tests the drawer tools that depend on the account's e-mail. Each test first calls chooseProfile,
 * which stores a login with that e-mail and opens MainActivity. Admin Mode is checked against
 * journeys written to Firebase: its journey and phase lists, and the WAV files it generates,
 * checked by size and by one sample's value. The live tone generator runs with an AudioTrack
 * shadow whose writes take real time, so a pause can be tested during a write. VA Results is
 * checked for its order, its number formats and its hiding of rows whose user isn't loaded. A
 * reflection helper reads the fragment's private fields.
 */
package com.briririx.betterguide;

import android.content.Intent;
import android.media.AudioTrack;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.briririx.betterguide.activities.AdminActivity;
import com.briririx.betterguide.activities.MainActivity;
import com.briririx.betterguide.database.JourneyRealmHelper;
import com.briririx.betterguide.fragments.AudioGeneratorFragment;
import com.briririx.betterguide.fragments.VAResultsFragment;
import com.briririx.betterguide.helpers.FileUtils;
import com.briririx.betterguide.manager.AppController;
import com.briririx.betterguide.models.Journey;
import com.briririx.betterguide.models.JourneyPhase;
import com.briririx.betterguide.models.UserItem;
import com.briririx.betterguide.models.VoiceAnalysisItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdminToolsTest extends ChosenProfileTest {

    private static final String ADMIN = "lead@company.example";
    /**
     * The three drawer names that only some accounts see.
     */
    private static final List<String> TOOLS = Arrays.asList("Admin Mode", "Generator", "VA Results");

    /**
     * getDeclaredField searches only the object's own class, not its superclasses, and throws if
     * the name is absent.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void theAdminToolsShowOnlyForTheEmailsTheMenuNames() {
        MainActivity admin = chooseProfile(ADMIN);
        // containsAll allows other drawer rows besides the three tools.
        assertTrue(drawerNames(admin).containsAll(TOOLS));

        // This second account gets only VA Results out of the three tools.
        MainActivity reviewer = chooseProfile("reviewer@company.example");
        List<String> reviewerNames = drawerNames(reviewer);
        assertTrue(reviewerNames.contains("VA Results"));
        assertFalse(reviewerNames.contains("Admin Mode"));
        assertFalse(reviewerNames.contains("Generator"));

        MainActivity plain = chooseProfile("ann@mail.example");
        for (String tool : TOOLS) {
            assertFalse(tool, drawerNames(plain).contains(tool));
        }
    }

    @Test
    public void adminModeListsTheJourneysAndGeneratesTheWavFilesOfTheJourneys() throws IOException {
        // the task makes the emulator's shared folder (FileUtils.getGenymotionDirectory); on this
        // host it is a real path, so what the run made is taken away again
        File made = new File("/mnt/shared").exists() ? null : new File("/mnt/shared");
        try {
            generateWavFiles();
        } finally {
            // Walks up from the deepest directory, deleting each one until it reaches the parent
            // of made; with made as the shared root that deletes three levels. File.delete leaves
            // any directory that still holds files.
            for (File dir = new File("/mnt/shared/Genymotion/Latest"); made != null && dir != null && !dir.equals(made.getParentFile()); dir = dir.getParentFile()) {
                dir.delete();
            }
        }
    }

    private void generateWavFiles() throws IOException {
        MainActivity main = chooseProfile(ADMIN);
        // two short journeys stand in for the asset ones, whose tracks last hours
        JourneyRealmHelper.clearJourneys();
        Journey generated = FirebaseSyncTest.journey("84ac4e01-74db-48c7-acbf-58ad26a4f1c0", "Kidney Support", false, "Kidney 1", "Kidney 3");
        // a 7-minute phase of one high tone
        generated.getPhases().add(new JourneyPhase("Kidney 4", "10000", 420));
        Journey calm = FirebaseSyncTest.journey("CALM", "Calm Evening", false, "Calm One");
        putFirebase("journeys/" + generated.getJourneyId(), generated);
        putFirebase("journeys/CALM", calm);
        // the listener's saves write each journey's row before its phases
        waitFor(() -> JourneyRealmHelper.getJourney(generated.getJourneyId()) != null && JourneyRealmHelper.getJourney("CALM") != null
                && JourneyRealmHelper.getJourney(generated.getJourneyId()).getPhases().size() == 3 && JourneyRealmHelper.getJourney("CALM").getPhases().size() == 1);

        clickDrawer(main, "Admin Mode");
        Intent next = started(main);
        assertEquals(AdminActivity.class.getName(), next.getComponent().getClassName());
        // Built from the intent MainActivity started, so whatever extras it carries reach
        // AdminActivity.
        AdminActivity admin = Robolectric.buildActivity(AdminActivity.class, next).setup().get();
        RecyclerView journeys = admin.findViewById(R.id.journeyList);
        RecyclerView phases = admin.findViewById(R.id.phaseList);
        assertEquals(JourneyRealmHelper.getAllJourneys().size(), journeys.getAdapter().getItemCount());
        // Tapping a journey swaps the lists, and back returns to the journey list instead of
        // leaving.
        row(journeys, 0).findViewById(R.id.container).performClick();
        assertEquals(View.VISIBLE, phases.getVisibility());
        assertEquals(View.GONE, journeys.getVisibility());
        admin.onBackPressed();
        assertEquals(View.VISIBLE, journeys.getVisibility());

        shadowOf(admin).clickMenuItem(R.id.action_generate);
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Generating Audio", progress.getTitleView().getText().toString());
        // The maximum is 4: three phases of one journey plus one of the other.
        assertEquals(4, progress.getMaxProgress());
        waitFor(() -> "Complete".equals(progress.getContentView().getText().toString()));
        // Progress reaches the maximum once the dialog reads "Complete".
        assertEquals(4, progress.getCurrentProgress());
        for (String phase : Arrays.asList("Kidney 1", "Kidney 3", "Calm One")) {
            // Phases named Calm belong to the second journey. Each default phase lasts one second:
            // 44 + 44100 × 2 = 88244 bytes.
            File wav = new File(FileUtils.getTracksDirectory(), FileUtils.getWavFileName(phase.startsWith("Calm") ? calm : generated, phase, null));
            // a 1 s tone: 44-byte header and 44100 16-bit samples
            assertEquals(phase, 44 + 44100 * 2, wav.length());
        }
        File deep = new File(FileUtils.getTracksDirectory(), FileUtils.getWavFileName(generated, "Kidney 4", null));
        // 420 s × 44100 samples × 2 bytes = 37044000, plus the 44-byte header = 37044044.
        assertEquals(44 + 420 * 44100 * 2, deep.length());
        // 54 bytes are the 44-byte header plus five 2-byte samples, so sample index 4 sits in
        // bytes 52 and 53.
        byte[] start = new byte[54];
        try (FileInputStream in = new FileInputStream(deep)) {
            assertEquals(54, in.read(start));
        }
        // its fifth sample, at 10000 Hz
        assertEquals(Math.sin(2 * Math.PI * 4 * 10000 / 44100.0) * 32767, (short) ((start[53] << 8) | (start[52] & 0xff)), 1);
        idle(4000);
        // Four seconds of looper time let the finished dialog close by itself.
        assertFalse(progress.isShowing());
    }

    /** A speaker whose write lasts as long as its sound, noting a release that comes during a write. */
    @Implements(AudioTrack.class)
    public static class SlowSpeaker extends ShadowAudioTrack {
        /**
         * Volatile because the generator's audio thread sets these while the test thread reads
         * them.
         */
        static volatile boolean writing;
        static volatile boolean releasedWhileWriting;

        @RealObject
        private AudioTrack track;

        /** As on the phone, an interrupt doesn't cut the write short. */
        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            writing = true;
            boolean interrupted = false;
            // Sleeps in 10 ms steps for the sound's length in milliseconds; 44100 samples at 44100
            // Hz take 1000 ms, or 100 sleeps.
            for (long slept = 0; slept < size * 1000L / track.getSampleRate(); slept += 10) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // An interrupt is noted but the loop keeps going, so the write still lasts its
                    // full time.
                    interrupted = true;
                }
            }
            writing = false;
            if (interrupted) {
                // Restoring the interrupt flag lets the caller see it after the write returns.
                Thread.currentThread().interrupt();
            }
            return size;
        }

        @Implementation
        protected void native_release() {
            // The flag uses OR, so a single release during a write keeps it true for the rest of
            // the test.
            releasedWhileWriting |= writing;
        }
    }

    @Test
    public void aTappedJourneyShowsItsOwnPhasesAndAdminModeOpensWithoutJourneys() {
        MainActivity main = chooseProfile(ADMIN);
        clickDrawer(main, "Admin Mode");
        Intent next = started(main);
        List<Journey> stored = JourneyRealmHelper.getAllJourneys();
        AdminActivity admin = Robolectric.buildActivity(AdminActivity.class, next).setup().get();
        // Row 1 is tapped so the phase list is checked against the second journey.
        row(admin.findViewById(R.id.journeyList), 1).findViewById(R.id.container).performClick();
        RecyclerView phases = admin.findViewById(R.id.phaseList);
        assertEquals(stored.get(1).getPhases().size(), phases.getAdapter().getItemCount());
        // The two journeys must differ in phase count, or showing the wrong journey's phases would
        // pass unnoticed.
        assertFalse(stored.get(0).getPhases().size() == stored.get(1).getPhases().size());

        // before the first sync has stored any journey
        JourneyRealmHelper.clearJourneys();
        // A new AdminActivity opened after the clear must show an empty phase list.
        AdminActivity empty = Robolectric.buildActivity(AdminActivity.class, next).setup().get();
        assertEquals(0, ((RecyclerView) empty.findViewById(R.id.phaseList)).getAdapter().getItemCount());
    }

    @Test
    @Config(shadows = SlowSpeaker.class)
    public void theGeneratorPlaysALiveToneOfThePickedFrequency() throws Exception {
        MainActivity main = chooseProfile(ADMIN);
        clickDrawer(main, "Generator");
        Fragment generator = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(generator instanceof AudioGeneratorFragment);
        ViewGroup picker = generator.getView().findViewById(R.id.frequencyChoice);
        for (int i = 0; i < 3; i++) {
            // Each tap on the third child adds one, so three taps leave "3" in the second child.
            picker.getChildAt(2).performClick();
        }
        assertEquals("3", ((TextView) picker.getChildAt(1)).getText().toString());

        View play = generator.getView().findViewById(R.id.playButton);
        play.performClick();
        waitFor(() -> {
            try {
                // The reflection call throws checked exceptions that a BooleanSupplier cannot, so
                // they are rethrown as an AssertionError.
                AudioTrack track = (AudioTrack) field(generator, "audioTrack");
                return track != null && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The stored frequency matches the picker value, so the tone uses the picked number
        // directly.
        assertEquals(3, field(generator, "frequency"));

        // a pause during a write releases the track once the write is over
        waitFor(() -> SlowSpeaker.writing);
        // The second tap pauses: the field is cleared at once, but the track is released only
        // after the running write ends.
        play.performClick();
        assertNull(field(generator, "audioTrack"));
        assertFalse(SlowSpeaker.releasedWhileWriting);
    }

    @Test
    public void vaResultsListsTheVoiceAnalysesNewestFirst() {
        VoiceAnalysisItem older = new VoiceAnalysisItem("va1", "u-9", "bo lin", "bo@mail.example", "9", "Bo", "440,528");
        // The dates are set apart so the order can be checked; this older item is added first.
        older.setDateAdded(1500000000000L);
        VoiceAnalysisItem newer = new VoiceAnalysisItem("va2", "u-9", "bo lin", "bo@mail.example", "9", "Bo", "111.456");
        newer.setDateAdded(1600000000000L);
        putFirebase("voiceAnalysisHistory/va1", older);
        putFirebase("voiceAnalysisHistory/va2", newer);
        MainActivity main = chooseProfile(ADMIN);
        // The drawer is opened only after both items reach AppController.
        waitFor(() -> AppController.getInstance().getVoiceAnalysisItems().size() == 2);

        clickDrawer(main, "VA Results");
        Fragment results = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(results instanceof VAResultsFragment);
        RecyclerView list = results.getView().findViewById(R.id.recycler);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 is the newer item, with its single value rounded to two decimals.
        assertEquals("111.46", ((TextView) row(list, 0).findViewById(R.id.hzText)).getText().toString());
        // A comma-separated value is shown as each number with one decimal, joined by " , ".
        assertEquals("440.0 , 528.0", ((TextView) row(list, 1).findViewById(R.id.hzText)).getText().toString());
    }

    @Test
    public void vaResultsShowTheRowsOfTheLoadedUsersWithTheirNames() {
        // The doubled space in the name shows how the displayed name is formed.
        VoiceAnalysisItem bo = new VoiceAnalysisItem("va1", "u-9", "bo  lin", "bo@mail.example", "9", "Bo", "440");
        bo.setDateAdded(1600000000000L);
        VoiceAnalysisItem cy = new VoiceAnalysisItem("va2", "u-7", "cy", "cy@mail.example", "7", "Cy", "528");
        cy.setDateAdded(1500000000000L);
        putFirebase("voiceAnalysisHistory/va1", bo);
        putFirebase("voiceAnalysisHistory/va2", cy);
        MainActivity main = chooseProfile(ADMIN);
        waitFor(() -> AppController.getInstance().getVoiceAnalysisItems().size() == 2);
        // the users as FirebaseManager's users listener loads them, the last one without an ID
        AppController.getInstance().getUserItems().add(new UserItem("u-9", "Bo Lin", "4.1.0.1", 4101, new ArrayList<>()));
        AppController.getInstance().getUserItems().add(new UserItem(null, "Nobody", "4.1.0.1", 4101, new ArrayList<>()));

        clickDrawer(main, "VA Results");
        RecyclerView list = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.recycler);
        assertEquals(View.VISIBLE, row(list, 0).getVisibility());
        // The displayed name is the item's own name with each word capitalised, the double space
        // kept and a space added at the end.
        assertEquals("Bo  Lin ", ((TextView) row(list, 0).findViewById(R.id.nameText)).getText().toString());
        // This row's user is not among the loaded users, so its row is hidden.
        assertEquals(View.GONE, row(list, 1).getVisibility());
    }
}
