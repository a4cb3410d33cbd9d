/*
 * Plays a journey as a series of generated tones. playJourney or playStep drop null and "None
 * selected" phases, build the frequency list for the current phase and start a thread that writes
 * tone samples into a streaming AudioTrack. The track's once-per-second notification advances the
 * position. When a phase's length is reached, the track is released and loadCurrentPhase starts
 * the next phase; after the last phase, CLEANSE history may be saved, state is cleared and
 * completion is posted. A self-rescheduling poller posts progress while playing or paused. Phases,
 * phaseIndex, frequencies, the track and the flags are shared by caller methods, the playback
 * thread and the track callbacks.
 */
package com.briririx.betterguide.mediaplayer;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.util.Log;

import com.briririx.betterguide.MyApplication;
import com.briririx.betterguide.database.HistoryRealmHelper;
import com.briririx.betterguide.events.JourneyChangeEvent;
import com.briririx.betterguide.events.JourneyCompleteEvent;
import com.briririx.betterguide.events.PhaseChangeEvent;
import com.briririx.betterguide.events.ProgressEvent;
import com.briririx.betterguide.events.QueueStateEvent;
import com.briririx.betterguide.helpers.FileUtils;
import com.briririx.betterguide.helpers.LogHelper;
import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.helpers.Utils;
import com.briririx.betterguide.manager.AppController;
import com.briririx.betterguide.manager.AudioTrackManager;
import com.briririx.betterguide.manager.BetterConstants;
import com.briririx.betterguide.manager.JourneyManager;
import com.briririx.betterguide.manager.SoundMeter;
import com.briririx.betterguide.manager.ThreadManager;
import com.briririx.betterguide.models.Journey;
import com.briririx.betterguide.models.JourneyPhase;
import com.briririx.betterguide.models.JourneyStep;
import com.briririx.betterguide.models.VoiceScanPhase;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.greenrobot.eventbus.EventBus;

/*
 * This Better Guide Player class provides the functionality needed for the application
 * to play a journey and also get information about the journey playback for updating the user
 * interface etc.
 */
public class BetterGuidePlayer implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {

    /**
     * Null until first set. The progress poller only reports while this is PLAYING or PAUSED.
     */
    private BetterConstants.QUEUE_STATE queueState;

    /**
     * Created lazily by getInstance and then reused for every later call.
     */
    private static BetterGuidePlayer instance;
    private Context context;

    private static final String TAG = BetterGuidePlayer.class.getSimpleName();
    private BetterConstants.PLAYBACK_MODE playbackMode;
    private BetterConstants.deepLength deepLength = BetterConstants.deepLength.mediumDeep;

    /**
     * When non-null, postPhaseChange deletes this file on every phase change.
     */
    private File audioFile;
    private Journey journey;
    private JourneyPhase phase;
    private JourneyStep step;
    /**
     * Playable phases of the current journey or step, after null and "None selected" entries are
     * dropped. phaseIndex indexes this filtered list.
     */
    private ArrayList<JourneyPhase> phases = new ArrayList<>();
    /**
     * A non-empty list marks an album run. At the end of a CLEANSE journey it selects
     * saveAlbumHistory over saveJourneyHistory.
     */
    private ArrayList<JourneyPhase> albumPhases = new ArrayList<>();
    private ArrayList<VoiceScanPhase> voiceScanPhases = new ArrayList<>();
    /**
     * resetQueue moves these entries into voiceScanPhases and then empties this list.
     */
    private ArrayList<VoiceScanPhase> voiceScanQueue = new ArrayList<>();
    /**
     * setQueue replaces this list by reference. getIndexesFor hands it out only for the journey
     * that is current.
     */
    private ArrayList<Integer> indexes = new ArrayList<>();
    private int phaseIndex = 0;
    private int startIndex = 0;
    private String queueKey = "";

    //Audio track specific
    private final int sampleRate = 44100;
    private AudioTrack audioTrack;
    /**
     * True after stop, pause or the end of a phase. The playback loop writes nothing while it is
     * set. The track callbacks check it so a phase ends only once.
     */
    private boolean playbackStopped;
    private Thread playbackThread;
    /**
     * Counted in whole seconds by the periodic track notification, not read from the track head.
     * stop and the end of a phase reset it to 0.
     */
    private long playbackPositionMs;
    private int bufferSize;
    /**
     * Tones of the current phase in play order. The phase length is split evenly among them.
     */
    private ArrayList<Double> frequencies = new ArrayList<>();
    private String journeyName = "";
    /**
     * Position the poller last reported.
     */
    private long lastPositionMs = 0;
    /**
     * Current phase length in milliseconds, set by playJourney and playStep and zeroed by
     * clearState.
     */
    private long phaseLengthMs;

    public static BetterGuidePlayer getInstance() {
        if (instance == null) {
            instance = new BetterGuidePlayer();
        }
        return instance;
    }

    // Constructor used to start polling the playback progress continuously
    private BetterGuidePlayer() {
        try {
            // The first poll runs after 5000 ms; from then on the poller reschedules itself.
            ThreadManager.getInstance().postDelayed(progressPoller, 5000);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    // Runnable used to get the progress of the currently playing journey
    private final Runnable progressPoller = new Runnable() {
        @Override
        public void run() {
            try {
                // elapsed is the length of all earlier phases plus the position in this one.
                // Example: phases of 60 s and 120 s, phaseIndex 1, position 30000 ms gives elapsed
                // 90000 and total 180000.
                if (queueState == BetterConstants.QUEUE_STATE.PLAYING || queueState == BetterConstants.QUEUE_STATE.PAUSED) {
                    postProgress(phaseIndex,
                            getPositionMs(),
                            getPhaseDurationMs(),
                            (getElapsedBeforePhaseMs() + getPositionMs()),
                            getTotalDurationMs());
                    lastPositionMs = getPositionMs();
                }
                // Reposted every 500 ms whatever the state, including after an exception, so
                // polling never stops once it has begun.
                ThreadManager.getInstance().postDelayed(this, 500);
            } catch (Exception e) {
                // Log the exception
                Crashlytics.logException(e);

                //Continue with the polling
                ThreadManager.getInstance().postDelayed(this, 500);
            }
        }
    };

    private void createAudioTrack() {
        bufferSize = AudioTrack.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);

        // If the size query fails, the fallback is sampleRate * 2 bytes. At 2 bytes per mono
        // 16-bit frame, that is one second of audio.
        if (bufferSize == AudioTrack.ERROR || bufferSize == AudioTrack.ERROR_BAD_VALUE) {
            bufferSize = sampleRate * 2;
        }

        // Stream mode: the playback thread pushes samples with write as it generates them.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                sampleRate,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSize,
                AudioTrack.MODE_STREAM);
    }

    /**
     * Returns the list itself, so changes made by the caller change the player's queue.
     */
    public ArrayList<VoiceScanPhase> getVoiceScanQueue() {
        return voiceScanQueue;
    }

    public JourneyStep getStep() {
        return step;
    }

    public void setStep(JourneyStep step) {
        this.step = step;
    }

    public String getJourneyName() {
        return journeyName;
    }

    public void setJourneyName(String journeyName) {
        this.journeyName = journeyName;
    }

    public ArrayList<Integer> getIndexes() {
        return indexes;
    }

    /**
     * Hands back the shared list only when journeyObject has the current journey's id; otherwise
     * it returns a new empty list. journeyObject must be non-null whenever a journey is set.
     */
    public ArrayList<Integer> getIndexesFor(Journey journeyObject) {
        return ((!(journey == null)) &&
                (journeyObject.getJourneyId().equals(journey.getJourneyId()))) ? indexes : new ArrayList<Integer>();
    }

    private void setQueueKey(String queueKey) {
        this.queueKey = queueKey;
    }

    public void setQueue(String queueKey, ArrayList<Integer> indexes) {
        this.queueKey = queueKey;
        this.indexes = indexes;
    }

    public BetterConstants.deepLength getDeepLength() {
        return deepLength;
    }

    public void setDeepLength(BetterConstants.deepLength deepLength) {
        this.deepLength = deepLength;
    }

    public ArrayList<VoiceScanPhase> getVoiceScanPhases() {
        return voiceScanPhases;
    }

    public void addVoiceScanPhase(VoiceScanPhase phase) {
        voiceScanPhases.add(phase);
    }

    public ArrayList<JourneyPhase> getAlbumPhases() {
        return albumPhases;
    }

    /**
     * Replaces the album phases with a copy of the given ones; null leaves the list empty. When
     * not PLAYING, it posts a zero progress whose total is the album length, so subscribers can
     * show the queued album's length. journey must be non-null.
     */
    public void queueAlbumPhases(Journey journey, ArrayList<JourneyPhase> phases) {
        albumPhases.clear();
        if (phases != null) albumPhases.addAll(phases);

        if (queueState != BetterConstants.QUEUE_STATE.PLAYING)
            postJourneyProgress(journey.getJourneyId(), 0, 0, 0, 0, JourneyManager.getInstance().getTotalLength(albumPhases));
    }

    //Helper functions
    private int getPositionMs() {
        return (int) playbackPositionMs;
    }

    /**
     * The current phase must be set. Its length in seconds is converted to milliseconds.
     */
    private int getPhaseDurationMs() {
        return (int) (phase.getLengthSecondsTotal() * 1000);
    }

    private long getTotalDurationMs() {
        long lengthMS = 0;
        for (int i = 0; i < phases.size(); i++)
            lengthMS += phases.get(i).getLengthSecondsTotal() * 1000;
        return lengthMS;
    }

    /**
     * Sums the phases before phaseIndex. Example: lengths 30, 45 and 60 s with phaseIndex 2 give
     * 75000 ms.
     */
    private long getElapsedBeforePhaseMs() {
        long lengthMS = 0;
        for (int i = 0; i < phaseIndex; i++)
            lengthMS += phases.get(i).getLengthSecondsTotal() * 1000;
        return lengthMS;
    }

    //region Getters & Setters
    public Journey getJourney() {
        return journey;
    }

    public void setJourney(Journey journey) {
        this.journey = journey;
    }

    public JourneyPhase getPhase() {
        return phase;
    }

    public void setPhase(JourneyPhase phase) {
        this.phase = phase;
    }

    //endregion

    /*
     * Post the progress so subscribers can update the progress bar
     */
    private void postProgress(int phaseIndex, long position, long duration, long elapsed, long total) {
        // Builds an event only when something subscribes. It reads the current journey's id, so
        // journey must be non-null. All values are cast to int.
        if (EventBus.getDefault().hasSubscriberForEvent(ProgressEvent.class)) {
            ProgressEvent event = new ProgressEvent(journey.getJourneyId(),
                    phaseIndex,
                    (int) position,
                    (int) duration,
                    (int) elapsed,
                    (int) total);

            EventBus.getDefault().post(event);
        }
    }

    /*
     * Post the progress of the given journey so subscribers can update the progress bar
     */
    private void postJourneyProgress(String journeyId, int phaseIndex, long position, long duration, long elapsed, long total) {
        // Same as postProgress, but for an explicit id, so it works before any journey is loaded.
        if (EventBus.getDefault().hasSubscriberForEvent(ProgressEvent.class)) {
            ProgressEvent event = new ProgressEvent(journeyId,
                    phaseIndex,
                    (int) position,
                    (int) duration,
                    (int) elapsed,
                    (int) total);

            EventBus.getDefault().post(event);
        }
    }

    /*
     * Post the queueState of the player to all subscribers
     */
    private void postQueueState() {
        if (EventBus.getDefault().hasSubscriberForEvent(QueueStateEvent.class)) {
            // The event carries a fixed 0, not the state itself.
            QueueStateEvent event = new QueueStateEvent(0);

            EventBus.getDefault().post(event);
        }
    }

    /*
     * Post the journey change event to all subscribers
     */
    private void postJourneyChange() {
        if (EventBus.getDefault().hasSubscriberForEvent(JourneyChangeEvent.class)) {
            JourneyChangeEvent event = new JourneyChangeEvent(journey.getJourneyId());

            EventBus.getDefault().post(event);
        }
    }

    /*
     * Post the phase change event
     */
    private void postPhaseChange() {
        if (EventBus.getDefault().hasSubscriberForEvent(PhaseChangeEvent.class)) {
            // Carries the current journey id and the new phaseIndex, so phaseIndex must already be
            // advanced.
            PhaseChangeEvent event = new PhaseChangeEvent(journey.getJourneyId(), phaseIndex);

            // Publish the event
            EventBus.getDefault().post(event);
        }

        // Because of this deletion, posting a phase change also has a file side effect.
        if (audioFile != null) FileUtils.deleteIfExists(audioFile);
    }

    /*
     * Post the journey complete event
     */
    private void postJourneyComplete() {
        if (EventBus.getDefault().hasSubscriberForEvent(JourneyCompleteEvent.class)) {

            // Posted after clearState has nulled journey, so it carries an empty id.
            JourneyCompleteEvent event = new JourneyCompleteEvent("");

            EventBus.getDefault().post(event);
        }
    }

    /**
     * Stops any playback, then loads phase startStep of the filtered list and plays it from
     * position 0. Any exception, such as an out-of-range startStep, is only logged, and the player
     * stays stopped.
     */
    public void playJourney(String journeyName, Journey journey, ArrayList<JourneyPhase> phases, int startStep) {
        try {
            // Runs first so the old thread and track are released before the shared state is
            // replaced.
            stop();
            this.journeyName = journeyName;
            //Set the local variables
            this.step = null;

            this.phases.clear();
            for (int i = 0; i < phases.size(); i++) {
                JourneyPhase phase = phases.get(i);
                // Placeholders are skipped here, so startStep counts only the kept phases.
                if (phase != null && !phase.getPhaseName().equalsIgnoreCase("None selected"))
                    this.phases.add(phase);
            }

            this.phaseIndex = startStep;
            this.journey = journey;
            // With no playable phase, the journey is logged under the profile email, or the saved
            // one when the profile's is empty. The get that follows then throws, and the catch
            // handles it.
            if (this.phases.size() == 0)
                Crashlytics.log(1, (AppController.getInstance().getDataLogin().getProfiles().get(0).getEmail().isEmpty() ? Prefs.getInstance(MyApplication.getInstance()).getString("Email", "") : AppController.getInstance().getDataLogin().getProfiles().get(0).getEmail()), this.journey.toString());
            this.phase = this.phases.get(this.phaseIndex);
            // The phase's Hz value is parsed to doubles and boxed into a list.
            List<Double> hertzValuesList = Arrays.asList(ArrayUtils.toObject(Utils.parseDoubleArray(this.phase.getHz())));
            frequencies.clear();

            // A custom journey with exactly two values becomes a sweep in 1 Hz steps that excludes
            // the target. Example: 10 and 14 give 10, 11, 12, 13; 14 and 10 give 14, 13, 12, 11;
            // equal values give an empty list.
            if (this.journey.isCustom() && hertzValuesList.size() == 2) {
                double startFreq = hertzValuesList.get(0);
                double targetFreq = hertzValuesList.get(1);
                if (targetFreq > startFreq) {
                    for (double i = startFreq; i < targetFreq; i = i + 1) {
                        frequencies.add(i);
                    }
                } else {
                    for (double i = startFreq; i > targetFreq; i = i - 1) {
                        frequencies.add(i);
                    }
                }
            } else {
                // Any other list is played in the given order, one tone per value.
                frequencies.addAll(hertzValuesList);
            }

            phaseLengthMs = (long) (this.phase.getLengthSecondsTotal() * 1000);

            // Resets the shared sound meter for the new journey.
            SoundMeter.getInstance().reset();

            postPhaseChange();
            postJourneyChange();

            playbackPositionMs = 0;
            startPlayback();

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Like playJourney, but the phases come from the step and the step is recorded. Exceptions are
     * only logged.
     */
    public void playStep(String journeyName, Journey journey, JourneyStep step, int phaseIndex) {
        try {
            stop();
            this.journeyName = journeyName;
            //Set the local variables

            this.phases.clear();
            for (int i = 0; i < step.getPhases().size(); i++) {
                JourneyPhase phase = step.getPhases().get(i);
                if (phase != null && !phase.getPhaseName().equalsIgnoreCase("None selected"))
                    this.phases.add(phase);
            }

            this.phaseIndex = phaseIndex;
            this.journey = journey;
            this.step = step;
            this.phase = this.phases.get(this.phaseIndex);
            List<Double> hertzValuesList = Arrays.asList(ArrayUtils.toObject(Utils.parseDoubleArray(this.phase.getHz())));
            frequencies.clear();

            // Here any list of two or more values on a custom journey sweeps between its first two
            // values; later values are ignored.
            if (this.journey.isCustom() && hertzValuesList.size() > 1) {
                double startFreq = hertzValuesList.get(0);
                double targetFreq = hertzValuesList.get(1);
                if (targetFreq > startFreq) {
                    for (double i = startFreq; i < hertzValuesList.get(1); i = i + 1) {
                        frequencies.add(i);
                    }
                } else {
                    for (double i = startFreq; i > hertzValuesList.get(1); i = i - 1) {
                        frequencies.add(i);
                    }
                }
            } else {
                frequencies.addAll(hertzValuesList);
            }
            phaseLengthMs = (long) (this.phase.getLengthSecondsTotal() * 1000);

            SoundMeter.getInstance().reset();

            postPhaseChange();
            postJourneyChange();

            playbackPositionMs = 0;
            startPlayback();

        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * The mode is always AUDIOTRACK. The state becomes PLAYING before the thread starts, so the
     * poller reports from the first tick.
     */
    private void startPlayback() {
        playbackMode = BetterConstants.PLAYBACK_MODE.AUDIOTRACK;

        playbackStopped = false;

        setQueueState(BetterConstants.QUEUE_STATE.PLAYING);
        postQueueState();


        switch (playbackMode) {
            case AUDIOTRACK:
                // A new thread is started each time. stop, which runs before every call here, has
                // already interrupted the previous one.
                playbackThread = new Thread(playbackRunnable);
                playbackThread.start();
                break;
        }
    }

    private final Runnable playbackRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Runs at the highest thread priority.
                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

                // The track is created on this thread but stored in the shared field, which stop,
                // pause and the callbacks also use.
                createAudioTrack();

                //AUDIO TRACK SPECIFIC
                audioTrack.setPlaybackPositionUpdateListener(
                        new AudioTrack.OnPlaybackPositionUpdateListener() {
                            @Override
                            public void onPeriodicNotification(AudioTrack track) {
                                // Adds a second only while the track is playing, so time spent
                                // paused is not counted.
                                if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
                                    playbackPositionMs += 1000;

                                postQueueState();

                                // Detects the end of a phase. Example: for a 60 s phase, the 60th
                                // notification brings the position to 60000, and 60 >= 60 ends it.
                                if (!playbackStopped && (playbackPositionMs / 1000) >= phase.getLengthSecondsTotal()) {
                                    //Looks like the end of the file, release the resources
                                    if (audioTrack != null) {
                                        // The track is released and nulled. The write loop then
                                        // sees null and interrupts itself.
                                        audioTrack.stop();
                                        audioTrack.flush();
                                        audioTrack.release();
                                        audioTrack = null;
                                    }

                                    playbackStopped = true;
                                    playbackPositionMs = 0;

                                    // Advances to the next phase from this callback thread.
                                    // loadCurrentPhase stops the old thread and starts a new one.
                                    if (phases.size() > phaseIndex + 1) {
                                        phaseIndex++;
                                        postPhaseChange();
                                        loadCurrentPhase();
                                    } else {

                                        // History is saved only for the CLEANSE id. albumPhases
                                        // decides between album and journey history.
                                        if (journey.getJourneyId().equals(BetterConstants.journeys.CLEANSE.name())) {
                                            if (albumPhases.size() == 0)
                                                HistoryRealmHelper.saveJourneyHistory("Cleanse Smart Journey",
                                                    AppController.getInstance().getDataLogin(),
                                                    JourneyManager.getInstance().getHistoryData(), voiceScanPhases, journey,
                                                    AppController.getInstance().isSyncing());
                                            else
                                                HistoryRealmHelper.saveAlbumHistory("Cleanse Album",
                                                        AppController.getInstance().getDataLogin(),
                                                        getIndexes(),
                                                        JourneyManager.getInstance().getHistoryData(), voiceScanPhases, journey,
                                                        AppController.getInstance().isSyncing());
                                        }

                                        setQueueState(BetterConstants.QUEUE_STATE.STOPPED);
                                        postQueueState();

                                        // Clears state before posting completion, so the complete
                                        // event carries no journey.
                                        clearState();
                                        postJourneyComplete();
                                    }
                                }
                            }

                            @Override
                            public void onMarkerReached(AudioTrack track) {
                                // The marker sits at the phase length in frames. This path ends
                                // the phase exactly as the periodic one does, and playbackStopped
                                // keeps the two from both running.
                                Log.v(TAG, "Audio file end reached");
                                if (!playbackStopped) {
                                    if (audioTrack != null) {
                                        audioTrack.stop();
                                        audioTrack.flush();
                                        audioTrack.release();
                                        audioTrack = null;
                                    }

                                    playbackStopped = true;
                                    playbackPositionMs = 0;

                                    if (phases.size() > phaseIndex + 1) {
                                        phaseIndex++;
                                        postPhaseChange();
                                        loadCurrentPhase();
                                    } else {

                                        if (journey.getJourneyId().equals(BetterConstants.journeys.CLEANSE.name())) {
                                            if (albumPhases.size() == 0)
                                                HistoryRealmHelper.saveJourneyHistory("Cleanse Smart Journey", AppController.getInstance().getDataLogin(), JourneyManager.getInstance().getHistoryData(), voiceScanPhases, journey,
                                                        AppController.getInstance().isSyncing());
                                            else
                                                HistoryRealmHelper.saveAlbumHistory("Cleanse Album", AppController.getInstance().getDataLogin(), getIndexes(), JourneyManager.getInstance().getHistoryData(), voiceScanPhases, journey,
                                                        AppController.getInstance().isSyncing());
                                        }

                                        setQueueState(BetterConstants.QUEUE_STATE.STOPPED);
                                        postQueueState();

                                        clearState();
                                        postJourneyComplete();
                                    }
                                }
                            }
                        });

                // One period is sampleRate frames, so the periodic listener is called once per second of audio
                //AUDIO TRACK SPECIFIC
                int periodInFrames = sampleRate;
                // One notification every 44100 frames, that is, every second of played audio.
                audioTrack.setPositionNotificationPeriod(periodInFrames);

                // The cast truncates the seconds before the multiply. Example: 90.5 s gives 90 *
                // 44100 = 3969000 frames.
                audioTrack.setNotificationMarkerPosition((int) phase.getLengthSecondsTotal() * periodInFrames);

                // write the tone samples into the audio track until the thread is interrupted
                //AUDIO TRACK SPECIFIC
                double durationPerHz = phase.getLengthSecondsTotal() / frequencies.size();
                // Each write generates a tone for a duration of 500, passed to AudioGenerator.
                // durationPerHz splits the phase evenly: a 60 s phase with 4 frequencies gives 15
                // s per frequency.
                int duration = 500;
                while (!Thread.currentThread().isInterrupted()) {
                    // While paused, keep waiting until playback is resumed
                    if (playbackStopped) continue;

                    // Position 0 is bumped to 1000, so the first frequency is chosen as if one
                    // second had passed.
                    if (playbackPositionMs == 0) playbackPositionMs = 1000;

                    // The seconds come from long division. Example: position 31000 with
                    // durationPerHz 15 gives 31 / 15.0 = 2.07, so index 2.
                    int freqIndex = (int) ((playbackPositionMs / 1000) / durationPerHz);

                    // Past the last slot the loop ends; for example, 60 / 15 = 4 equals the size.
                    // With no frequencies, durationPerHz is infinite, the index is 0, which equals
                    // the size, so it also ends.
                    if (freqIndex == frequencies.size()) break;

                    if (Thread.currentThread().isInterrupted()) {

                        if (audioTrack != null) audioTrack.stop();
                        if (audioTrack != null) audioTrack.flush();
                        if (audioTrack != null) {
                            audioTrack.release();
                            audioTrack = null;
                        }
                        return;
                    }

                    Double frequency = frequencies.get(freqIndex);

                    // A 0 Hz value is played as 1 Hz.
                    if (frequency == 0) {
                        frequency = 1d;
                    } else if (!journey.isProtected()) {
                        // For unprotected journeys, values outside 1 to 10000 are folded by
                        // octaves. Example: 25000 becomes 12500, then 6250; 0.3 becomes 0.6, then
                        // 1.2. Protected journeys keep their values.
                        if (frequency > 10000) {
                            while (frequency > 10000) {
                                frequency /= 2;
                            }
                        } else if (frequency < 1) {
                            while (frequency < 1) {
                                frequency *= 2;
                            }
                        }
                    }

                    LogHelper.debug(TAG, String.valueOf(frequency));

                    short[] samples = AudioGenerator.generateToneSamples(
                            frequency,
                            duration);

                    // A null track means a callback or stop released it. The thread then
                    // interrupts itself, and the loop exits.
                    if (audioTrack != null) {

                        audioTrack.write(samples, 0, samples.length);
                        // play() is called on every pass; a paused track is restarted by resume(), as
                        // this write waits while the paused track's buffer is full.
                        audioTrack.play();

                    } else {
                        Thread.currentThread().interrupt();
                    }
                }
            }catch (Exception e){
                // Any failure on this thread is only logged, and the thread ends.
                Crashlytics.logException(e);
            }
        }
    };

    /**
     * True only for the four smart or album journey names.
     */
    public boolean isSmartJourney() {
        return journeyName != null &&
                (journeyName.equals(BetterConstants.journeys.ORGANS_SMART.name()) ||
                        journeyName.equals(BetterConstants.journeys.NUTRITION_SMART.name()) ||
                        journeyName.equals(BetterConstants.journeys.CLEANSE_SMART.name()) ||
                        journeyName.equals(BetterConstants.journeys.CLEANSE_ALBUM.name()));
    }

    //Loads the phase at phaseIndex and starts playing it
    private void loadCurrentPhase() {
        // stop interrupts the old thread and posts STOPPED; startPlayback then posts PLAYING.
        // phaseIndex must already point at the phase to load.
        stop();

        phase = phases.get(phaseIndex);

        // A custom tune-up with no Hz is skipped, before its Hz are read: the phase is finished
        // as a played one is, so the next phase loads and plays, or the journey ends.
        if (phase.getPhaseName().equalsIgnoreCase("Custom tune-up") && phase.getHz() == null) {
            // onCompletion ignores its argument, so null is passed. Several skipped phases in a
            // row are handled by recursion through this method.
            onCompletion(null);
            return;
        }

        List<Double> hertzValuesList = Arrays.asList(ArrayUtils.toObject(Utils.parseDoubleArray(this.phase.getHz())));
        frequencies.clear();

        // Builds the same two-value sweep rule as playJourney.
        if (journey.isCustom() && hertzValuesList.size() == 2) {
            double startFreq = hertzValuesList.get(0);
            double targetFreq = hertzValuesList.get(1);
            if (targetFreq > startFreq) {
                for (double i = startFreq; i < targetFreq; i = i + 1) {
                    frequencies.add(i);
                }
            } else {
                for (double i = startFreq; i > targetFreq; i = i - 1) {
                    frequencies.add(i);
                }
            }
        } else {
            frequencies.addAll(hertzValuesList);
        }

        // Starts a new thread for the phase, with the position already reset by stop.
        startPlayback();
    }

    public BetterConstants.QUEUE_STATE getQueueState() {
        return queueState;
    }

    public void setQueueState(BetterConstants.QUEUE_STATE queueState) {
        this.queueState = queueState;
    }

    public int getPhaseIndex() {
        return phaseIndex;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The flag is set first, so the write loop stops feeding the track. The position is kept for
     * resume.
     */
    public void pause() {
        playbackStopped = true;

        if (audioTrack != null) {
            audioTrack.pause();
        }
        setQueueState(BetterConstants.QUEUE_STATE.PAUSED);
        postQueueState();

    }

    /**
     * Interrupts the thread and releases the track. Any exception is logged here rather than
     * thrown, despite the declaration.
     */
    public void stop() throws IllegalStateException {
        try {

            if (playbackThread != null) {
                playbackThread.interrupt();
                playbackThread = null;
            }

            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.flush();
                audioTrack.release();
                audioTrack = null;
            }
            playbackStopped = true;
            playbackPositionMs = 0;

            setQueueState(BetterConstants.QUEUE_STATE.STOPPED);
            postQueueState();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

    }

    /**
     * Acts only while a track exists. After stop, or between phases, it does nothing.
     */
    public void resume() {
        try {

            if (audioTrack != null) {
                playbackStopped = false;
                audioTrack.play();
                setQueueState(BetterConstants.QUEUE_STATE.PLAYING);
                postQueueState();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Clears the queue and album state. Queued voice scans become the active ones; when there are
     * none, a single "none" placeholder phase is added.
     */
    public void resetQueue() {
        stop();

        getIndexes().clear();

        getAlbumPhases().clear();

        setQueueKey(null);

        getVoiceScanPhases().clear();

        getVoiceScanPhases().addAll(getVoiceScanQueue());

        if (getVoiceScanPhases().size() == 0)
            getVoiceScanPhases().add(JourneyManager.getInstance().createNoneVoiceScanPhase());

        getVoiceScanQueue().clear();

        JourneyManager.getInstance().setHistoryItem(null);
    }

    /**
     * Stops playback and forgets the journey, phases, index, album and indexes. Voice scan lists
     * and queueKey are left as they are.
     */
    public void clearState() {
        stop();
        journeyName = null;
        phases.clear();
        phaseIndex = 0;
        journey = null;
        step = null;
        journeyName = null;
        phase = null;
        phaseLengthMs = 0;
        albumPhases.clear();
        indexes.clear();
    }

    /**
     * Same end-of-phase logic as the track callbacks. loadCurrentPhase also calls it to skip a
     * phase.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (phases.size() > phaseIndex + 1) {
            phaseIndex++;
            postPhaseChange();
            loadCurrentPhase();
        } else {

            if (journey.getJourneyId().equals(BetterConstants.journeys.CLEANSE.name())) {
                if (albumPhases.size() == 0)
                    HistoryRealmHelper.saveJourneyHistory("Cleanse Smart Journey", AppController.getInstance().getDataLogin(), JourneyManager.getInstance().getHistoryData(), voiceScanPhases, journey,
                        AppController.getInstance().isSyncing());
                else
                    HistoryRealmHelper.saveAlbumHistory("Cleanse Album", AppController.getInstance().getDataLogin(), getIndexes(), JourneyManager.getInstance().getHistoryData(), voiceScanPhases, journey,
                            AppController.getInstance().isSyncing());
            }

            setQueueState(BetterConstants.QUEUE_STATE.STOPPED);
            postQueueState();

            clearState();
            postJourneyComplete();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        switch (extra) {

            default:
                break;
        }

        // Returning true marks the MediaPlayer error as handled, so MediaPlayer does not call
        // onCompletion for it.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Protected or beta journeys prepare the shared AudioTrackManager before playback resumes.
        if (journey.isProtected() || journey.isBeta()) {
            AudioTrackManager.getInstance().prepare();
        }

        resume();
    }
}
