package com.briririx.betterguide;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.briririx.betterguide.activities.MainActivity;
import com.briririx.betterguide.adapter.DiscoverAdapter;
import com.briririx.betterguide.database.JourneyRealmHelper;
import com.briririx.betterguide.events.SyncProgressEvent;
import com.briririx.betterguide.events.SyncStateEvent;
import com.briririx.betterguide.helpers.FileUtils;
import com.briririx.betterguide.manager.SettingsManager;
import com.briririx.betterguide.models.Journey;
import com.briririx.betterguide.services.BetterGuideService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Exercises BetterGuideService, which downloads journeys' tracks from Storage and generates tracks
 * for custom journeys, with a chosen profile and Firebase data from the base class. Tests put
 * track objects under firebase-storage/encrypted in the app's files dir, where the downloads read
 * them, and put journeys into Firebase. They then start the service with a "sync", "syncjourney"
 * or "generate" intent as the system would, and wait until BetterGuideService.currentJourney
 * returns to null. Events collects what the service posts on the EventBus, Hold blocks the poster
 * to catch a download in flight, and notification texts show the counts the service reports.
 */
public class SyncServiceTest extends ChosenProfileTest {

    /** What the service tells the app while it syncs. */
    public static class Events {
        /**
         * The lists are written from whatever thread the service posts on and read by the test
         * after unregistering, so both adds run under the object's lock.
         */
        final List<String> synced = new ArrayList<>();
        final List<Double> progress = new ArrayList<>();

        @Subscribe
        public void onSyncStateEvent(SyncStateEvent event) {
            synchronized (this) {
                // A state event with no journey adds null, so the list keeps one entry per event
                // in arrival order.
                synced.add(event.getJourney() == null ? null : event.getJourney().getJourneyId());
            }
        }

        @Subscribe
        public void onSyncProgressEvent(SyncProgressEvent event) {
            synchronized (this) {
                progress.add(event.getProgress());
            }
        }
    }

    private final Events events = new Events();

    /** Holds the sync's download chain at its first progress report until released. */
    public static class Hold {
        /**
         * held opens when the first progress event arrives; release is what the test opens to let
         * that event's thread go on.
         */
        final CountDownLatch held = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);

        @Subscribe
        public void onSyncProgressEvent(SyncProgressEvent event) throws InterruptedException {
            held.countDown();
            // EventBus delivers on the posting thread by default, so waiting here stops the
            // download chain itself; the 20-second limit frees it if the test never releases.
            release.await(20, TimeUnit.SECONDS);
        }
    }

    @After
    public void noSyncLeftRunning() {
        // currentJourney is static, so a sync still running would carry into the next test's
        // state.
        waitFor(() -> BetterGuideService.currentJourney == null);
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Puts an object into the Storage bucket (the stand-in's folder). */
    private static byte[] putInStorage(Journey journey, String phaseName, String content) throws IOException {
        // The object is named by FileUtils.getCoilFileName for that journey and phase, the name
        // the local copies are later looked up by.
        File object = new File(app().getFilesDir(), "firebase-storage/encrypted/" + FileUtils.getCoilFileName(journey, phaseName, null));
        object.getParentFile().mkdirs();
        byte[] bytes = repeat(content);
        Files.write(object.toPath(), bytes);
        return bytes;
    }

    private static byte[] repeat(String content) {
        StringBuilder text = new StringBuilder();
        // Appends whole copies until there are 300 characters or more. "calm one track " has 15
        // characters, so 20 copies give exactly 300 bytes; "an older copy " has 14, so 22 copies
        // give 308.
        while (text.length() < 300) {
            text.append(content);
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Starts the service with the intent the app sent, as the system does. */
    private static void run(Intent intent) {
        // Calls create and then startCommand with flags 0 and start id 1, the order the system
        // uses for a newly started service.
        Robolectric.buildService(BetterGuideService.class, intent).create().startCommand(0, 1);
    }

    private static Intent nextService() {
        // Removes and returns the next recorded startService intent, or null once none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    private static String notificationText(int id) {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(id);
        // Returns null when no notification with that id was posted; otherwise returns its text
        // line as a String.
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void journeysArrivingFromFirebaseStartASyncThatDownloadsTheirTracks() throws Exception {
        SettingsManager.getInstance().setPlayerMode(2);
        chooseProfile("ann@mail.example");
        Journey calm = FirebaseSyncTest.journey("CALM", "Calm Evening", false, "Calm One");
        byte[] track = putInStorage(calm, "Calm One", "calm one track ");
        // Drains the intents queued before the journeys arrived, so the next ones taken are those
        // the new journey caused.
        while (nextService() != null) {
            // services started before the journeys arrived
        }

        putFirebase("journeys/CALM", calm);
        waitFor(() -> JourneyRealmHelper.getJourney("CALM") != null);
        // peek leaves the intent queued for nextService to take below.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent sync = nextService();
        assertEquals("sync", sync.getAction());
        assertEquals(BetterGuideService.class.getName(), sync.getComponent().getClassName());
        // The arrival starts a "sync" first and a "generate" right after it.
        assertEquals("generate", nextService().getAction());

        EventBus.getDefault().register(events);
        run(sync);
        waitFor(() -> BetterGuideService.currentJourney == null);
        EventBus.getDefault().unregister(events);

        File local = FileUtils.findCoilFile(calm, "Calm One", null);
        assertNotNull(local);
        // The local coil file holds exactly the bucket object's 300 bytes.
        assertArrayEquals(track, Files.readAllBytes(local.toPath()));
        assertTrue(JourneyRealmHelper.isJourneySynced("CALM"));
        // NUTRITION had nothing put in the bucket here, so it is not marked synced.
        assertFalse(JourneyRealmHelper.isJourneySynced("NUTRITION"));
        assertTrue(events.synced.toString(), events.synced.contains("CALM"));
        assertFalse(events.progress.isEmpty());
        // The notification text counts the phases queued, which is one phase for CALM.
        assertEquals("1 phase added for syncing", notificationText(929169399));
    }

    @Test
    public void aStaleLocalCopyIsReplacedAndAMissingFileLeavesItsJourneyUnsynced() throws Exception {
        chooseProfile("ann@mail.example");
        Journey calm = FirebaseSyncTest.journey("CALM", "Calm Evening", false, "Calm One", "Calm Two");
        putFirebase("journeys/CALM", calm);
        waitFor(() -> JourneyRealmHelper.getJourney("CALM") != null);
        byte[] track = putInStorage(calm, "Calm One", "calm one track ");
        File local = FileUtils.getCoilFile(calm, "Calm One", null);
        // The local copy is 308 bytes against the bucket's 300, so it differs in size and content
        // and must be replaced.
        Files.write(local.toPath(), repeat("an older copy "));
        // "Calm Two" is not in the bucket

        run(new Intent(app(), BetterGuideService.class).setAction("sync"));
        waitFor(() -> BetterGuideService.currentJourney == null);

        assertArrayEquals(track, Files.readAllBytes(local.toPath()));
        assertNull(FileUtils.findCoilFile(calm, "Calm Two", null));
        // One missing track keeps the whole journey unsynced even though its other track arrived.
        assertFalse(JourneyRealmHelper.isJourneySynced("CALM"));
    }

    @Test
    public void tappingAJourneyWithMissingTracksSyncsThatJourney() throws Exception {
        SettingsManager.getInstance().setPlayerMode(2);
        MainActivity main = chooseProfile("ann@mail.example");
        Journey calm = FirebaseSyncTest.journey("CALM", "Calm Evening", false, "Calm One");
        calm.setOrder(100);  // last in the sync's queue
        putFirebase("journeys/CALM", calm);
        waitFor(() -> JourneyRealmHelper.getJourney("CALM") != null);
        byte[] track = putInStorage(calm, "Calm One", "calm one track ");
        // Drains the queue so that the next intent taken is the one the tap sends.
        while (nextService() != null) {
            // the refresh after the journeys arrived
        }

        clickDrawer(main, "Discover");
        Fragment discover = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView list = discover.getView().findViewById(R.id.journeys_list);
        DiscoverAdapter adapter = (DiscoverAdapter) list.getAdapter();
        // Finds CALM's adapter position by its id, so the test does not depend on the list's
        // order.
        int position = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getJourney(i).getJourneyId().equals("CALM")) {
                position = i;
            }
        }
        // Tapping the image of a journey whose track is missing starts a "syncjourney" with the
        // journey id under "data".
        row(list, position).findViewById(R.id.journeyImage).performClick();
        Intent syncJourney = nextService();
        assertEquals("syncjourney", syncJourney.getAction());
        assertEquals("CALM", syncJourney.getStringExtra("data"));

        run(syncJourney);
        waitFor(() -> BetterGuideService.currentJourney == null);
        assertArrayEquals(track, Files.readAllBytes(FileUtils.findCoilFile(calm, "Calm One", null).toPath()));
        assertTrue(JourneyRealmHelper.isJourneySynced("CALM"));
        // Lets the list rebind the row after the sync, so its status reads "Begin Journey".
        idle(100);
        assertEquals("Begin Journey", ((TextView) row(list, position).findViewById(R.id.status_text)).getText().toString());
    }

    @Test
    public void aSyncGoesPastAJourneyWithoutTracksAndTakesAJourneyTappedDuringTheLastDownload() throws Exception {
        chooseProfile("ann@mail.example");
        Journey morning = FirebaseSyncTest.journey("MORNING", "Morning", false, "Morning One");
        Journey calm = FirebaseSyncTest.journey("CALM", "Calm Evening", false, "Calm One");
        calm.setOrder(100);  // last in the sync's queue
        // EMPTY has no phases, so there is nothing to download for it, and the end of the test
        // checks that it is marked synced.
        putFirebase("journeys/EMPTY", FirebaseSyncTest.journey("EMPTY", "Empty", false));
        putFirebase("journeys/MORNING", morning);
        putFirebase("journeys/CALM", calm);
        waitFor(() -> JourneyRealmHelper.getJourney("EMPTY") != null && JourneyRealmHelper.getJourney("MORNING") != null
                && JourneyRealmHelper.getJourney("CALM") != null);
        putInStorage(calm, "Calm One", "calm one track ");
        // "Morning One" is not in the bucket yet

        Hold hold = new Hold();
        EventBus.getDefault().register(hold);
        try {
            ServiceController<BetterGuideService> service = Robolectric.buildService(BetterGuideService.class,
                    new Intent(app(), BetterGuideService.class).setAction("sync")).create();
            service.startCommand(0, 1);
            // The first progress event comes from CALM. EMPTY has nothing to fetch and MORNING's
            // track is missing, so the sync has already moved past both.
            assertTrue(hold.held.await(20, TimeUnit.SECONDS));
            assertEquals("CALM", BetterGuideService.currentJourney.getJourneyId());

            // tapped while CALM's download is in flight
            putInStorage(morning, "Morning One", "morning one track ");
            // Uses the same service instance with a second start id, as a tap made while it runs
            // would.
            service.withIntent(new Intent(app(), BetterGuideService.class).setAction("syncjourney").putExtra("data", "MORNING"))
                    .startCommand(0, 2);
            Thread.sleep(500);
            // Half a second after the request, MORNING's file is still absent, so the request
            // waits behind CALM's held download rather than running alongside it.
            assertNull(FileUtils.findCoilFile(morning, "Morning One", null));
            hold.release.countDown();
            // Once released, the queued request fetches MORNING, which is now in the bucket, and
            // CALM finishes too.
            waitFor(() -> JourneyRealmHelper.isJourneySynced("MORNING") && JourneyRealmHelper.isJourneySynced("CALM"));
        } finally {
            // Releasing here as well means a failed assertion above does not leave the service's
            // thread blocked for up to 20 seconds.
            hold.release.countDown();
            EventBus.getDefault().unregister(hold);
        }
        assertTrue(JourneyRealmHelper.isJourneySynced("EMPTY"));
    }

    @Test
    public void aTrackThatFailsToGenerateIsSkippedAndALaterRequestGeneratesIt() throws Exception {
        chooseProfile("ann@mail.example");
        putFirebase("customJourneys/" + PROFILE_ID + "/MINE", FirebaseSyncTest.journey("MINE", "My Journey", true, "first", "second"));
        waitFor(() -> JourneyRealmHelper.getJourney("MINE") != null);
        Journey mine = JourneyRealmHelper.getJourney("MINE");
        // a folder stands where the first track's wav file is written
        File inTheWay = new File(FileUtils.getTracksDirectory(), FileUtils.getWavFileName(mine, "Phase 1", null));
        // A directory, kept non-empty by the child x, sits where the first phase's wav file would
        // be written, so writing that file fails.
        assertTrue(new File(inTheWay, "x").mkdirs());

        ServiceController<BetterGuideService> service = Robolectric.buildService(BetterGuideService.class,
                new Intent(app(), BetterGuideService.class).setAction("generate")).create();
        service.startCommand(0, 1);
        // The second phase is still generated after the first one fails.
        waitFor(() -> FileUtils.findCoilFile(mine, "Phase 2", null) != null);
        // The run's last notification ends with "generated"; waiting for it keeps the second start
        // below from meeting a run that is still going.
        waitFor(() -> String.valueOf(notificationText(929169398)).endsWith("generated"));
        assertNull(FileUtils.findCoilFile(mine, "Phase 1", null));

        // File.delete refuses a non-empty directory, so x is deleted first.
        assertTrue(new File(inTheWay, "x").delete() && inTheWay.delete());
        Thread.sleep(200);  // the run ends just after its last notification
        // A second start of the same service generates the phase that was skipped before.
        service.startCommand(0, 2);
        waitFor(() -> FileUtils.findCoilFile(mine, "Phase 1", null) != null);
    }

    @Test
    public void customJourneysGetTheirTracksGenerated() {
        chooseProfile("ann@mail.example");
        putFirebase("customJourneys/" + PROFILE_ID + "/MINE", FirebaseSyncTest.journey("MINE", "My Journey", true, "first"));
        waitFor(() -> JourneyRealmHelper.getJourney("MINE") != null);
        Journey mine = JourneyRealmHelper.getJourney("MINE");
        assertNull(FileUtils.findCoilFile(mine, "Phase 1", null));

        run(new Intent(app(), BetterGuideService.class).setAction("generate"));
        waitFor(() -> FileUtils.findCoilFile(mine, "Phase 1", null) != null);
        waitFor(() -> "1 track generated".equals(notificationText(929169398)));
        File coil = FileUtils.findCoilFile(mine, "Phase 1", null);
        // a 1 s mono 16-bit tone at 44.1 kHz and its 44-byte header
        assertEquals(44 + 44100 * 2, coil.length());
        // The intermediate wav file is gone once the coil exists.
        assertFalse(new File(FileUtils.getTracksDirectory(), FileUtils.getWavFileName(mine, "Phase 1", null)).exists());
    }
}
