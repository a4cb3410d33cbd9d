/*
 * Downloads the tracks of standard journeys and generates missing tracks for custom journeys, as
 * two separate queues inside an Android started service. onStartCommand turns intent actions into
 * work. startSync counts the expected tracks and orders the journeys, then syncJourney,
 * syncNextTrack and downloadTrack form a loop: each FirebaseDownloader callback starts the next
 * download, and an emptied track list moves on to the next journey. Generation works the same way
 * through generateNextTrack and the CustomTrackGeneratorTask callbacks. Progress goes out as
 * notifications and EventBus events, and the static syncing flag and currentJourney are shared
 * state that decide whether a request starts a new run.
 */
package com.briririx.betterguide.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.briririx.betterguide.R;
import com.briririx.betterguide.database.JourneyRealmHelper;
import com.briririx.betterguide.events.SyncProgressEvent;
import com.briririx.betterguide.events.SyncStateEvent;
import com.briririx.betterguide.helpers.DownloadHelper;
import com.briririx.betterguide.helpers.FileUtils;
import com.briririx.betterguide.helpers.Utils;
import com.briririx.betterguide.manager.BetterConstants;
import com.briririx.betterguide.manager.PrefsManager;
import com.briririx.betterguide.manager.SettingsManager;
import com.briririx.betterguide.manager.ThreadManager;
import com.briririx.betterguide.models.Journey;
import com.briririx.betterguide.models.JourneyPhase;
import com.briririx.betterguide.models.JourneyStep;
import com.briririx.betterguide.models.TrackData;
import com.briririx.betterguide.tasks.CustomTrackGeneratorTask;
import com.briririx.betterguide.tasks.FirebaseDownloader;
import com.badoo.mobile.util.WeakHandler;

import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

/**
 * BetterGuide Synchronization Service
 * - Downloads the tracks of journeys
 * - Generates the tracks of custom journeys
 */

public class BetterGuideService extends Service implements CustomTrackGeneratorTask.CustomListener,
        FirebaseDownloader.onFirebaseDownloadListener {

    private static final String TAG = BetterGuideService.class.getName();
    /**
     * Static, so it is shared by every instance in the process; set once a journey with tracks
     * starts downloading and cleared when the queue runs out, and it decides whether a syncjourney
     * request redirects a running sync or starts a new one.
     */
    private static boolean syncing = false;
    private NotificationManager notificationManager;

    /**
     * completedTracks and totalTracks cover only the current journey and are reset for each one;
     * completedPhases and totalPhases cover the whole run, with totalPhases fixed up front by
     * startSync.
     */
    private int completedTracks;
    private int totalTracks;
    private int completedPhases;
    private int totalPhases;
    private int phasePercent;

    /**
     * totalGenerations is the queue size when a run starts; completedGenerations counts generated
     * and failed tracks alike.
     */
    private int completedGenerations;
    private int totalGenerations;
    private int generatePercent;

    /**
     * Journeys still to sync, unsynced ones first; syncJourney takes them from the head.
     */
    private ArrayList<Journey> pendingJourneys = new ArrayList<>();
    /**
     * Tracks still to download for currentJourney only; the list is replaced whenever the current
     * journey changes.
     */
    private ArrayList<TrackData> pendingTracks = new ArrayList<>();
    /**
     * Custom journey tracks still to generate, taken one at a time from the head.
     */
    private ArrayList<TrackData> pendingGenerateTracks = new ArrayList<>();
    /**
     * The journey whose tracks are being downloaded, null outside a run; it is also the payload of
     * the SyncStateEvent posted when the service moves off a journey.
     */
    public static Journey currentJourney;
    private NotificationCompat.Builder syncNotificationBuilder;
    private NotificationCompat.Builder generateNotificationBuilder;
    /**
     * Used to delay the removal of finished notifications and foreground state by three seconds.
     */
    private WeakHandler handler = new WeakHandler();
    /**
     * Per instance, unlike syncing; set while a generation run is going and cleared by
     * updateGenerateProgress after the last track.
     */
    private boolean generating = false;


    /**
     * Binding is refused by returning null, so work reaches the service through onStartCommand.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Each builder is created once and reused, so text and progress set on it carry over
        // between updates; on Android O and later the channel id given here is replaced by the
        // string resource.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        syncNotificationBuilder = new NotificationCompat.Builder(BetterGuideService.this,
                "BetterGuide");
        generateNotificationBuilder = new NotificationCompat.Builder(BetterGuideService.this,
                "BetterGuide");
    }

    /**
     * Actions are matched case-insensitively. A syncjourney request only redirects a running sync;
     * with no sync running it starts a full sync and the journey id is not used. START_STICKY asks
     * the system to recreate the service after it is killed, and such a restart can deliver a null
     * intent, hence the null check.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                if (action.equalsIgnoreCase("sync")) {
                    startSync();

                } else if (action.equalsIgnoreCase("syncjourney")) {
                    String journeyId = intent.getStringExtra("data");
                    if (syncing) {
                        syncJourney(journeyId);
                    } else {
                        startSync();
                    }
                } else if (action.equalsIgnoreCase("generate")) {
                    generateCustomJourneys();
                }
            }
        }
        return START_STICKY;
    }

    /**
     * Start Generation of all missing custom journey tracks
     */
    private void generateCustomJourneys() {
        // Nothing happens when there are no custom journeys or a generation run is already going;
        // a run starts only if at least one track is found missing.
        ArrayList<Journey> customJourneys = JourneyRealmHelper.getCustomJourneys();
        if (customJourneys.size() > 0) {
            if (!generating) {
                pendingGenerateTracks.addAll(DownloadHelper.findMissingTracks(customJourneys));
                if (pendingGenerateTracks.size() > 0) {
                    totalGenerations = pendingGenerateTracks.size();
                    generating = true;

                    generateNotificationBuilder.setContentTitle("Generating custom journey data")
                            .setContentText("Preparing to generate")
                            .setSmallIcon(Utils.getSecondaryIconRes());
                    generateNotificationBuilder.setProgress(100, 0, false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        generateNotificationBuilder.setChannelId(getString(R.string.notifications_better_guide));
                    }
                    // Id 929169398 belongs to generation and 929169399 to sync, so the two runs
                    // keep separate notifications.
                    notificationManager.notify(929169398, generateNotificationBuilder.build());


                    // Starts the chain; each task's callback calls generateNextTrack again until
                    // the queue is empty.
                    generateNextTrack();
                }
            }
        }

    }

    /**
     * Start Synchronization of the standard journeys
     */
    private void startSync() {
        // A sync request that arrives while a sync is running is ignored here.
        if (!syncing) {
            pendingJourneys.clear();
            pendingJourneys.addAll(JourneyRealmHelper.getStandardJourneys());

            // totalPhases is the number of tracks the run expects. In the CLEANSE journey a voice
            // analysis phase counts twice and the Custom tune-up phase not at all, so the phases
            // voice analysis, Custom tune-up and a plain one give 2 + 0 + 1 = 3. Other journeys
            // count their phases, or the phases of all their steps when they have none.
            totalPhases = 0;
            for (Journey j : pendingJourneys) {
                if (j.getJourneyId().equalsIgnoreCase(BetterConstants.journeys.CLEANSE.name())) {
                    for (JourneyPhase phase : j.getPhases()) {
                        if (phase.isVoiceAnalysis()) {
                            totalPhases += 2;
                        } else if (!phase.getPhaseName().equals("Custom tune-up")) {
                            totalPhases++;
                        }
                    }
                } else {
                    if (j.getPhases().size() > 0) {
                        totalPhases += j.getPhases().size();
                    } else if (j.getSteps().size() > 0) {
                        for (JourneyStep step : j.getSteps()) {
                            totalPhases += step.getPhases().size();
                        }
                    }
                }
            }

            //Prioritize Left-Out Journeys
            ArrayList<Journey> unsynced = new ArrayList<>();
            ArrayList<Journey> synced = new ArrayList<>();
            // Unsynced journeys move to the front; each group keeps its order from the database.
            for (Journey j : pendingJourneys) {
                if (!j.isSync()) {
                    unsynced.add(j);
                } else {
                    synced.add(j);
                }
            }
            pendingJourneys.clear();
            pendingJourneys.addAll(unsynced);
            pendingJourneys.addAll(synced);

            // Sync notifications appear only in playback mode 2; in other modes the sync runs
            // without a notification or startForeground.
            if (SettingsManager.getInstance().getPlaybackMode() == 2) {
                syncNotificationBuilder.setContentTitle("Syncing the latest coil data")
                        .setContentText("Preparing to sync")
                        .setSmallIcon(Utils.getPrimaryIconRes());
                syncNotificationBuilder.setProgress(100, 0, false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    syncNotificationBuilder.setChannelId(getString(R.string.notifications_better_guide));
                }

            }
            // A null journeyId means take the next journey from the head of the queue.
            syncJourney(null);
        }

    }

    @Override
    public void onSuccess(TrackData track) {
        // Both counters advance only on a successful download, so the overall progress counts
        // fetched tracks.
        completedTracks++;
        completedPhases++;
        updateSyncProgress();
        // Each download callback starts the next download, so the downloads run one after another.
        syncNextTrack();
    }

    @Override
    public void onFailure(TrackData track) {
        // A failed download is left missing and the sync goes on with the next track, so the
        // journey stays unsynced until a later sync. Progress is not advanced for it.
        syncNextTrack();
    }

    @Override
    public void onPhaseGenerated(Journey journey, JourneyPhase phase) {
        // Called from CustomTrackGeneratorTask.doInBackground, so this runs on the executor's
        // thread. After the last track, completed equals total and updateGenerateProgress ends the
        // run; generateNextTrack then finds the queue empty.
        completedGenerations++;
        updateGenerateProgress(journey.getJourneyName(), phase.getPhaseName());
        generateNextTrack();
    }

    /**
     * The failure is counted and generation goes on with the next queued track; after the last
     * one the run ends as it does after a generated track.
     */
    @Override
    public void onPhaseFailed() {
        completedGenerations++;
        // Earlier failures leave the notification as it was; only the last one refreshes it, to
        // close the run.
        if (completedGenerations >= totalGenerations) {
            updateGenerateProgress(null, null);
        }
        generateNextTrack();
    }


    /**
     *
     * @param journeyId  :    ONLY FOR JOURNEY SPECIFIC SYNCS -- Tracks of journey done first
     */
    private void syncJourney(@Nullable String journeyId) {
        // A journey-specific request is taken even when the current journey is the last one queued.
        if (pendingJourneys.size() > 0 || journeyId != null) {
            // Announces the journey being left before currentJourney changes; on the first call of
            // a run it carries null.
            if (EventBus.getDefault().hasSubscriberForEvent(SyncStateEvent.class)) {
                SyncStateEvent event = new SyncStateEvent(currentJourney);
                EventBus.getDefault().post(event);
            }
            if (journeyId == null) {
                currentJourney = pendingJourneys.get(0);
                pendingJourneys.remove(0);

            } else {
                // The interrupted journey is re-read from the database and put back at the end of
                // the queue, so its tracks are rebuilt when it comes up again. Every queued copy
                // of the requested journey is then removed so it is not synced twice.
                Journey old = JourneyRealmHelper.getJourney(currentJourney.getJourneyId());
                pendingJourneys.add(old);
                currentJourney = JourneyRealmHelper.getJourney(journeyId);
                final Iterator<Journey> iterator = pendingJourneys.iterator();
                while (iterator.hasNext()) {
                    final Journey j = iterator.next();
                    if (j.getJourneyId().equalsIgnoreCase(journeyId)) {
                        iterator.remove();

                    }
                }

            }
            // buildTrackList gets a one-element list, so pendingTracks holds only this journey's
            // tracks.
            ArrayList<Journey> journeys = new ArrayList<>();
            journeys.add(currentJourney);
            pendingTracks.clear();
            pendingTracks.addAll(DownloadHelper.buildTrackList(journeys));

            // The per-journey counters are reset here. startForeground is called again for each
            // journey with tracks, using the same notification id.
            if (pendingTracks.size() > 0) {
                completedTracks = 0;
                totalTracks = pendingTracks.size();
                syncing = true;

                if (SettingsManager.getInstance().getPlaybackMode() == 2) {
                    startForeground(929169399, syncNotificationBuilder.build());
                }
            }
            // A journey with no tracks to fetch goes straight on to the next one. A journey-specific
            // request comes while a download is in flight: that download's callback goes on with
            // these tracks, so no second download chain is started here.
            if (journeyId == null) {
                syncNextTrack();
            }
        } else {
            if (SettingsManager.getInstance().getPlaybackMode() == 2) {
                // The closing text reports completedPhases, the number of tracks downloaded in the
                // run.
                String contentText = getResources().getQuantityString(R.plurals.added_syncing, completedPhases, completedPhases);
                syncNotificationBuilder.setContentText(contentText);
                syncNotificationBuilder.setProgress(0, 0, false);
                notificationManager.notify(929169399, syncNotificationBuilder.build());
            }

            // Removes the foreground state and its notification three seconds later, so the
            // summary stays visible briefly.
            handler.postDelayed(() -> stopForeground(true), 3000);
            // Both counters are left at -1 once the run ends.
            completedPhases = -1;
            totalPhases = -1;
            if (EventBus.getDefault().hasSubscriberForEvent(SyncStateEvent.class)) {
                EventBus.getDefault().post(new SyncStateEvent(currentJourney));
            }
            currentJourney = null;
            syncing = false;

            // The finish time is stored whether or not every track downloaded.
            PrefsManager.getInstance().setLastSyncTime(System.currentTimeMillis());

        }


    }

    /**
     * Download next track, or finish the current journey
     */
    private void syncNextTrack() {
        if (pendingTracks.size() > 0) {
            TrackData nextTrackData = pendingTracks.get(0);
            pendingTracks.remove(0);

            // downloadTrack reports back through onSuccess or onFailure, and both call this method
            // again.
            downloadTrack(nextTrackData, true);
        } else {

            //Mark Journey as Synced - all tracks exist
            boolean missing = DownloadHelper.hasMissingTracks(currentJourney);
            // A journey is marked synced only when no track is missing on disk, so a failed
            // download keeps it unsynced.
            JourneyRealmHelper.setJourneySync(currentJourney.getJourneyId(), !missing);

            // Moves on to the next journey, or ends the run when the queue is empty.
            syncJourney(null);

        }

    }

    /**
     * Starts at most one task per call, and does nothing when the queue is empty because
     * updateGenerateProgress handles the finish. The task gets no deep length, so it writes the
     * phase's full length, and it gets this service as its listener.
     */
    private void generateNextTrack() {
        if (pendingGenerateTracks.size() > 0) {
            TrackData nextTrackData = pendingGenerateTracks.get(0);
            pendingGenerateTracks.remove(0);

            CustomTrackGeneratorTask task = new CustomTrackGeneratorTask(nextTrackData.getJourney(), nextTrackData.getPhase(),
                    null, FileUtils.getWavFileName(nextTrackData.getJourney(), nextTrackData.getPhase().getPhaseName(), null), this);

            task.executeOnExecutor(ThreadManager.getInstance().getExecutor());
        }
    }


    /**
     * A null track is skipped and no callback follows; otherwise the downloader reports to this
     * service through onSuccess or onFailure.
     */
    private void downloadTrack(TrackData track,boolean retry) {
        if (track != null) {
            FirebaseDownloader downloader = new FirebaseDownloader(track, this);
            downloader.startDownload();
        }
    }

    private void updateSyncProgress() {
        // Nothing is reported once completedPhases reaches totalPhases; the run's closing
        // notification comes from syncJourney.
        if (completedPhases < totalPhases) {
            // journeyPercent is progress within the current journey, and phasePercent is progress
            // across all journeys. For example, 3 of 12 tracks gives 25.0.
            double journeyPercent = completedTracks * 100.0 / totalTracks;
            // Overall percentage; for example, 5 of 20 tracks gives 25.0. This local shadows the
            // field, which is updated only in playback mode 2.
            double phasePercent = completedPhases * 100.0 / totalPhases;
            if (SettingsManager.getInstance().getPlaybackMode() == 2) {
                this.phasePercent = (int) phasePercent;

                syncNotificationBuilder.setContentText(String.format(getString(R.string.progress_percent), completedPhases, totalPhases));
                syncNotificationBuilder.setProgress(100, this.phasePercent, false);

                notificationManager.notify(929169399, syncNotificationBuilder.build());

            }

            // A progress event goes out only if something listens and the current journey is not
            // already marked synced in the database.
            if (EventBus.getDefault().hasSubscriberForEvent(SyncProgressEvent.class) && !JourneyRealmHelper.isJourneySynced(currentJourney.getJourneyId())) {
                SyncProgressEvent syncProgressEvent = new SyncProgressEvent(currentJourney, journeyPercent);
                EventBus.getDefault().post(syncProgressEvent);
            }
        }
    }

    private void updateGenerateProgress(String journey, String phase) {
        if (completedGenerations < totalGenerations) {
            // Integer division rounds down, so 3 of 8 gives 300 / 8 = 37.
            this.generatePercent = (100 * completedGenerations) / totalGenerations;

            generateNotificationBuilder.setContentText(journey + " - " + phase);
            generateNotificationBuilder.setProgress(100, generatePercent, false);

            notificationManager.notify(929169398, generateNotificationBuilder.build());
        } else {

            // Reached once completed equals total. The summary count includes failed tracks, since
            // both callbacks increment completedGenerations.
            String contentText = getResources().getQuantityString(R.plurals.journeys_generated, completedGenerations, completedGenerations);
            generateNotificationBuilder.setContentText(contentText);
            generateNotificationBuilder.setProgress(0, 0, false);
            notificationManager.notify(929169398, generateNotificationBuilder.build());


            // The notification is removed after three seconds, and the counters and flag are reset
            // so the next generate action can start a new run.
            handler.postDelayed(() -> notificationManager.cancel(929169398),3000);
            generating = false;
            completedGenerations = 0;
            totalGenerations = 0;
            generatePercent = 0;

        }


    }

}
