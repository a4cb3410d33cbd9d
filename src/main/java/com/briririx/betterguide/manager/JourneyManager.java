/*
 * A lazily created singleton that turns stored journeys into playback data. It loads journey JSON
 * from the app assets into the JourneyRealmHelper store. It orders voice scan phases by the cached
 * TopModal entry of the logged-in profile. It also assembles the Cleanse phase list from the
 * current history item and the voice scan phases held by BetterGuidePlayer. getDeepSelectedPhases
 * is the hub: it rewrites the player's voice scan phases at most once per history item, and
 * getHistoryData, getCleansePhases and getCleanseTotalLength all run through it. The context from
 * init or syncStandardJourneys must be set before the asset loaders or the history build run.
 */
package com.briririx.betterguide.manager;

import android.content.Context;

import com.briririx.betterguide.database.JourneyRealmHelper;
import com.briririx.betterguide.helpers.DownloadHelper;
import com.briririx.betterguide.helpers.FileUtils;
import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.helpers.Prefs5;
import com.briririx.betterguide.helpers.Utils;
import com.briririx.betterguide.manager.BetterConstants.deepLength;
import com.briririx.betterguide.manager.BetterConstants.journeys;
import com.briririx.betterguide.mediaplayer.BetterGuidePlayer;
import com.briririx.betterguide.models.DataLogin;
import com.briririx.betterguide.models.HistoryChildItem;
import com.briririx.betterguide.models.HistoryItem;
import com.briririx.betterguide.models.Journey;
import com.briririx.betterguide.models.JourneyPhase;
import com.briririx.betterguide.models.JourneyStep;
import com.briririx.betterguide.models.TopModal;
import com.briririx.betterguide.models.TopModalMain;
import com.briririx.betterguide.models.TrackData;
import com.briririx.betterguide.models.VoiceScanPhase;
import com.briririx.betterguide.tasks.CustomTrackGeneratorTask;
import com.briririx.betterguide.voiceAnalysis.RifeSampleFreqs;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JourneyManager {
    private static final String TAG = JourneyManager.class.getSimpleName();
    private Context context;
    private HistoryItem historyItem;
    // Set once the loaded play's voice scan phases are built, so later reads don't rebuild them
    private boolean historyPhasesBuilt = false;
    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    private static JourneyManager instance = null;

    private JourneyManager() {
    }

    public static JourneyManager getInstance() {
        if (instance == null) {
            instance = new JourneyManager();
        }
        return instance;
    }

    /**
     * Keeps the context the asset loading and playback builders use.
     */
    public void init(Context context) {
        this.context = context;
    }

    /**
     * Returns one VoiceScanPhase per voice analysis phase, as (name, index in the journey's voice
     * analysis list, play order). For example, phases [Liver, Kidney, Lung] and TopModal organs
     * [Lung, Liver] give (Lung,2,0) and (Liver,0,1), and Kidney is left out. When no organ matches
     * any phase, every phase is returned in journey order as (name, i, i).
     */
    public ArrayList<VoiceScanPhase> buildVoiceScanPhases(Context context, Journey journey) {
        ArrayList<VoiceScanPhase> tPhases = new ArrayList<>();
        List<String> journeyPhaseNames = Arrays.asList(JourneyManager.getInstance().getPhaseNames(journey));

        // First read cached TopModal to map Voice Analysis Order
        TopModalMain topModalMain = Prefs5.getInstance(context).getObject("TopModal", TopModalMain.class);
        DataLogin dataLogin = Prefs.getInstance(context).getObject("dataLogin", DataLogin.class);

        // Both the cached TopModal and a profile id are needed; otherwise the method falls through
        // to the default order.
        if (topModalMain != null && dataLogin != null && dataLogin.getProfileId() != null) {
            for (TopModal topModal : topModalMain.getTopModals()) {
                // Only the first TopModal whose user id matches the profile id, ignoring case, is
                // used; the break stops the search there.
                if (topModal.getUserid().equalsIgnoreCase(dataLogin.getProfileId())) {
                    // Get sort order assigned by user in TopModal
                    int order = 0;
                    for (int i = 0; i < topModal.getOrgans().size(); i++) {
                        String organName = topModal.getOrgans().get(i);
                        // Organs set the order, so phases follow the user's organ list rather than
                        // the journey. An organ equal to several phase names adds each of them,
                        // and the order counter rises once per added phase.
                        for (int p = 0; p < journeyPhaseNames.size(); p++) {
                            if (organName.equalsIgnoreCase(journeyPhaseNames.get(p))) {
                                tPhases.add(new VoiceScanPhase(journeyPhaseNames.get(p), p, order));
                                order++;
                            }
                        }
                    }
                    break;
                }
            }
        }

        // Check if we have all the VA organs
        List<String> notFoundPhases = new ArrayList<>(journeyPhaseNames);
        for (VoiceScanPhase phase : tPhases) {
            notFoundPhases.remove(phase.getPhaseName());
        }

        // No TopModal order found: use default order
        if (tPhases.isEmpty()) {
            for (int i = 0; i < journeyPhaseNames.size(); i++) {
                tPhases.add(new VoiceScanPhase(journeyPhaseNames.get(i), i, i));
            }
        }

        return tPhases;
    }

    /**
     * CLEANSE builds its track from the phase and the deep length without a step. Every other
     * journey, GENERALDETOX included, uses the step form with a null deep length.
     */
    public TrackData getTrackData(Journey journey, JourneyStep step, JourneyPhase phase, deepLength deep) {
        TrackData trackData;
        if (journey.getJourneyId().equalsIgnoreCase(journeys.CLEANSE.name())) {
            trackData = new TrackData(journey, phase, deep);
        }
        else if (journey.getJourneyId().equalsIgnoreCase(journeys.GENERALDETOX.name())){
            trackData = new TrackData(journey, step, phase, null);
        }
        else {
            trackData = new TrackData(journey, step, phase, null);
        }
        return trackData;
    }

    public HistoryItem getHistoryItem() {
        return historyItem;
    }

    public void setHistoryItem(HistoryItem historyItem) {
        this.historyItem = historyItem;
        this.historyPhasesBuilt = false;
    }

    /**
     * Also stores the context for later asset loading. Each standard journey is marked synced
     * exactly when DownloadHelper finds no missing tracks for it.
     */
    public void syncStandardJourneys(Context context) {
        this.context = context;
        for (Journey journey : JourneyRealmHelper.getStandardJourneys()) {

            boolean hasMissingTracks = DownloadHelper.hasMissingTracks(journey);

            JourneyRealmHelper.setJourneySync(journey.getJourneyId(), !hasMissingTracks);
        }
    }

    /**
     * Does nothing when a coil file already exists for the phase. Otherwise it starts
     * CustomTrackGeneratorTask on the shared ThreadManager executor, writing to the WAV name
     * FileUtils derives for that journey and phase.
     */
    public void generatePhase(Journey journey, JourneyPhase journeyPhase) {
        File coilFile = FileUtils.findCoilFile(journey, journeyPhase.getPhaseName(), null);
        if (coilFile == null) {
            new CustomTrackGeneratorTask(journeyPhase, null, FileUtils.getWavFileName(journey, journeyPhase.getPhaseName(), null))
                    .executeOnExecutor(ThreadManager.getInstance().getExecutor());
        }

    }

    /**
     * The "None selected" name is what getDeepSelectedPhases and getPhaseDuration test for; the
     * phase is checked and has zero duration.
     */
    public VoiceScanPhase createNoneVoiceScanPhase() {
        VoiceScanPhase voiceScanPhase = new VoiceScanPhase();
        voiceScanPhase.setPhaseName("None selected");
        voiceScanPhase.setDuration(0);
        voiceScanPhase.setChecked(true);

        return voiceScanPhase;
    }

    public JourneyPhase createNoneJourneyPhase() {
        JourneyPhase noneJourneyPhase = new JourneyPhase();
        noneJourneyPhase.setPhaseName("None selected");
        noneJourneyPhase.setLengthSecondsTotal(0);
        noneJourneyPhase.setVoiceAnalysis(true);

        return noneJourneyPhase;
    }

    /**
     * Returns null when the journey is not stored or the lookup throws, in which case the
     * exception is logged to Crashlytics. The stored image name is appended into the storage
     * object path.
     */
    public String getJourneyImageUrl(String journeyId) {
        String imageUrl = null;

        try {
            if (JourneyRealmHelper.getJourney(journeyId) != null) {
                imageUrl = "https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/journeys%2F" + JourneyRealmHelper.getJourney(journeyId).getImageName() + "?alt=media";
            }
        }
        catch (Exception e) {
            Crashlytics.logException(e);
        }

        return imageUrl;
    }

    /**
     * The saved "voiceAnalysisSource" int picks the source: 1 gives the old bundled track sets, 2
     * gives the old frequency sets, and anything else gives the stored journey's phases. With
     * source 1 or 2, an id other than CLEANSE, NUTRITION or ORGANS (matched case-sensitively)
     * yields null. Null is also returned when the journey is not stored or has no phase list.
     */
    public RifeSampleFreqs[] getJourneySamples(Context context, String journeyId) {
        RifeSampleFreqs[] freqs = null;

        switch (Prefs.getInstance(context).getInt("voiceAnalysisSource", 0)) {
            case 1:
                if (journeyId.equals(journeys.CLEANSE.name())) {
                    freqs = OldVoiceAnalysisTracks.getInstance().getCleanseTracks();
                }
                else if (journeyId.equals(journeys.NUTRITION.name())) {
                    freqs = OldVoiceAnalysisTracks.getInstance().getNutritionTracks();
                }
                else if (journeyId.equals(journeys.ORGANS.name())) {
                    freqs = OldVoiceAnalysisTracks.getInstance().getOrgansTracks();
                }
                break;
            case 2:
                if (journeyId.equals(journeys.CLEANSE.name())) {
                    freqs = OldVoiceAnalysisTracks.getInstance().getCleanseFreqs();
                }
                else if (journeyId.equals(journeys.NUTRITION.name())) {
                    freqs = OldVoiceAnalysisTracks.getInstance().getNutritionFreqs();
                }
                else if (journeyId.equals(journeys.ORGANS.name())) {
                    freqs = OldVoiceAnalysisTracks.getInstance().getOrgansFreqs();
                }
                break;
            default:
                Journey journey = JourneyRealmHelper.getJourney(journeyId);
                if (journey == null) {
                    break;
                }
                // The first pass counts voice analysis phases to size the array, and the second
                // pass fills it in journey order. j starts at -1 so the first match lands at index
                // 0. For example, phases [A(va), B, C(va)] give freqs [A, C].
                ArrayList<String> phases = new ArrayList<>();
                if (journey.getPhases() != null) {
                    for (int i = 0; i < journey.getPhases().size(); i++) {
                        JourneyPhase journeyPhase = journey.getPhases().get(i);
                        if (journeyPhase.isVoiceAnalysis()) {
                            phases.add(journeyPhase.getPhaseName());
                        }
                    }


                    freqs = new RifeSampleFreqs[phases.size()];
                    int j = -1;
                    for (int i = 0; i < journey.getPhases().size(); i++) {
                        JourneyPhase journeyPhase = journey.getPhases().get(i);
                        if (journeyPhase.isVoiceAnalysis()) {
                            j++;
                            freqs[j] = new RifeSampleFreqs(journeyPhase.getPhaseName(), Utils.parseDoubleArray(journeyPhase.getHz()));
                        }
                    }
                }
                break;
        }

        return freqs;
    }

    /**
     * Names of the voice analysis phases only, in journey order; buildVoiceScanPhases uses this as
     * its phase list.
     */
    private String[] getPhaseNames (Journey journey) {
        List<String> phases = new ArrayList<>();
        for (JourneyPhase journeyPhase : journey.getPhases()) {
            if (journeyPhase.isVoiceAnalysis()) {
                phases.add(journeyPhase.getPhaseName());
            }
        }

        return phases.toArray(new String[phases.size()]);
    }

    /**
     * Name and total length come from the last phase flagged as parent, since later ones overwrite
     * earlier ones; without one they are "" and 0.0. Hz is the joined frequencies of every
     * non-parent phase. For example, children "1,2" and "3" give a parent with Hz built from
     * [1,2,3].
     */
    public JourneyPhase getParentPhase(Journey journey) {
        String name = "";
        double totalLength = 0.0;

        for (JourneyPhase phase : journey.getPhases()) {
            if (phase.isParentPhase()) {
                name = phase.getPhaseName();
                totalLength = phase.getLengthSecondsTotal();
            }
        }

        return new JourneyPhase(name, Utils.joinDoubles(collectChildHz(journey)), totalLength);
    }

    /**
     * Concatenates each non-parent phase's parsed Hz list in phase order, then unboxes the list
     * into a double array.
     */
    private double[] collectChildHz(Journey journey) {
        List<Double> doubleList = new ArrayList<>();

        for (JourneyPhase phase : journey.getPhases()) {
            if (!phase.isParentPhase()) {
                doubleList.addAll(Utils.parseDoubleList(phase.getHz()));
            }
        }

        double[] doubleArray = new double[doubleList.size()];
        for (int i = 0; i < doubleList.size(); i++) {
            doubleArray[i] = doubleList.get(i);
        }

        return doubleArray;
    }

    /**
     * Sums every phase's total seconds times 1000 into milliseconds. The += narrows each addition
     * back to long.
     */
    public long getDuration(JourneyStep journeyStep) {
        long stepDurationMs = 0;
        for (JourneyPhase phase: journeyStep.getPhases()) {
            stepDurationMs += phase.getLengthSecondsTotal() * 1000;
        }
        return  stepDurationMs;
    }

    /**
     * A zero total on a real phase is derived as the number of Hz values times the per-frequency
     * lengthSeconds. For example, three Hz values at 180 s give 3 * 180 * 1000 = 540000 ms.
     * Otherwise the total is cast to whole seconds before scaling, so 90.7 gives 90000 ms. The
     * None placeholder has a total of 0 and so returns 0.
     */
    public long getPhaseDuration(JourneyPhase journeyPhase) {

        long phaseDurationMs;
        if (journeyPhase.getLengthSecondsTotal() == 0 && !journeyPhase.getPhaseName().equalsIgnoreCase("None selected")) {
            phaseDurationMs = (long) (Utils.parseDoubleArray(journeyPhase.getHz()).length * journeyPhase.getLengthSeconds() * 1000.0);
        }
        else {
            phaseDurationMs = ((long) journeyPhase.getLengthSecondsTotal()) * 1000;
        }

        return phaseDurationMs;
    }

    /**
     * Offers two options. The smart journey's length comes from getCleanseTotalLength, which runs
     * getDeepSelectedPhases and may rebuild the player's voice scan phases as a side effect. The
     * album option has length -1.
     */
    public ArrayList<JourneyPhase> getCleansePhases() {
        ArrayList<JourneyPhase> playbackOptions = new ArrayList<>();

        JourneyPhase standardPhase = new JourneyPhase("Cleanse *Smart Journey", "", getCleanseTotalLength());
        playbackOptions.add(standardPhase);

        JourneyPhase basicPhase = new JourneyPhase("Cleanse Album", "", -1);
        playbackOptions.add(basicPhase);

        return playbackOptions;
    }

    // Detached phases builder for playback functionality
    public ArrayList<JourneyPhase> getDeepSelectedPhases() {
        ArrayList<JourneyPhase> tPhases = new ArrayList<>();
        int affirmationsCount = 0;

        Journey journey = JourneyRealmHelper.getJourney(journeys.CLEANSE.name());

        // Always add non voice analysis tracks except closing ones
        for (int i = 0; i < journey.getPhases().size(); i++) {
            JourneyPhase journeyPhase = journey.getPhases().get(i);
            if (!journeyPhase.isVoiceAnalysis()) {
                if (!journeyPhase.isClosing()) {
                    tPhases.add(journeyPhase);
                }
            }
        }

        // Adding voice analysis phases
        // Add VA phases if history item is present
        if (historyItem != null) {

            // The flag is set first, so later calls for the same history item go straight to
            // mapping the player's existing phases. The player's previous voice scan phases move
            // to its queue before the list is rebuilt.
            if (!historyPhasesBuilt) {
                historyPhasesBuilt = true;
                // Move the current voice scan phases to the queue
                BetterGuidePlayer.getInstance().getVoiceScanQueue().clear();
                BetterGuidePlayer.getInstance().getVoiceScanQueue().addAll(BetterGuidePlayer.getInstance().getVoiceScanPhases());

                BetterGuidePlayer.getInstance().getVoiceScanPhases().clear();

                // Define voice scan phases and order according TopModal priorities
                ArrayList<VoiceScanPhase> builtVoiceScanPhases = JourneyManager.getInstance().buildVoiceScanPhases(context, journey);
                // Extra deep phases follow the TopModal-ordered ones, each with its own zero-based
                // index and order.
                if (historyItem.isHasExtraDeeps()) {
                    ArrayList<VoiceScanPhase> extraDeepScanPhases = new ArrayList<>();
                    ArrayList<JourneyPhase> extraDeepPhases = new ArrayList<>();
                    extraDeepPhases.addAll(JourneyRealmHelper.getExtraDeepPhases());

                    for (int i = 0; i < extraDeepPhases.size(); i++) {
                        extraDeepScanPhases.add(new VoiceScanPhase(extraDeepPhases.get(i).getPhaseName(), i, i));
                    }

                    builtVoiceScanPhases.addAll(extraDeepScanPhases);
                }

                // Every built phase gets the session duration and is added to the player, checked
                // or not. A phase is checked and counted once for each history child whose step
                // name matches it, ignoring case.
                for (VoiceScanPhase voiceScanPhase : builtVoiceScanPhases) {
                    for (HistoryChildItem childItem : historyItem.getChildItems()) {
                        if (voiceScanPhase.getPhaseName().equalsIgnoreCase(childItem.getStepName())) {
                            voiceScanPhase.setChecked(true);
                            affirmationsCount++;
                        }
                    }
                    voiceScanPhase.setDuration(JourneyManager.getInstance().getSessionDurationMs());
                    BetterGuidePlayer.getInstance().addVoiceScanPhase(voiceScanPhase);
                }

                // No matching voice scan items: fall back to none selected
                if (affirmationsCount == 0) {
                    builtVoiceScanPhases.clear();
                    builtVoiceScanPhases.add(createNoneVoiceScanPhase());

                    for (VoiceScanPhase voiceScanPhase : builtVoiceScanPhases) {
                        for (HistoryChildItem childItem : historyItem.getChildItems()) {
                            if (voiceScanPhase.getPhaseName().equalsIgnoreCase(childItem.getStepName())) {
                                voiceScanPhase.setChecked(true);
                            }
                        }
                        voiceScanPhase.setDuration(JourneyManager.getInstance().getSessionDurationMs());
                        BetterGuidePlayer.getInstance().addVoiceScanPhase(voiceScanPhase);
                    }
                }
            }
        }

        // Runs whether or not a rebuild happened, using whatever voice scan phases the player
        // currently holds.
        if (BetterGuidePlayer.getInstance().getVoiceScanPhases() != null && !BetterGuidePlayer.getInstance().getVoiceScanPhases().isEmpty()) {
            // Map voice scan phases and add them to player
            for (VoiceScanPhase vp : BetterGuidePlayer.getInstance().getVoiceScanPhases()) {
                if (vp.isChecked()) {
                    if (vp.getPhaseName().equalsIgnoreCase("None selected")) {
                        tPhases.add(createNoneJourneyPhase());
                    }
                    else {
                        // Names match case-sensitively here, unlike the case-insensitive history
                        // check. The phase length becomes the session length in seconds: 420 for
                        // mediumDeep, 1020 otherwise.
                        for (JourneyPhase selectablePhase : getSelectablePhases()) {
                            if (selectablePhase.getPhaseName().equals(vp.getPhaseName())) {
                                // Use the session duration as the phase length
                                selectablePhase.setLengthSecondsTotal(JourneyManager.getInstance().getSessionDurationMs() / 1000);
                                tPhases.add(selectablePhase);
                            }
                        }
                    }
                }
            }
        }
        // Always add closing tracks last
        for (int i = 0; i < journey.getPhases().size(); i++) {
            JourneyPhase journeyPhase = journey.getPhases().get(i);
            if (!journeyPhase.isVoiceAnalysis() && journeyPhase.isClosing()) {
                tPhases.add(journeyPhase);
            }
        }

        return tPhases;
    }

    /**
     * 7 min (420000 ms) for the mediumDeep setting and 17 min (1020000 ms) for any other deep
     * length.
     */
    public long getSessionDurationMs() {
        return BetterGuidePlayer.getInstance().getDeepLength() == BetterConstants.deepLength.mediumDeep ? 7 * 60 * 1000 : 17 * 60 * 1000;
    }

    /**
     * Reads the CLEANSE journey from the store on each call; its voice analysis phases come first
     * in journey order, then the extra deep phases.
     */
    private ArrayList<JourneyPhase> getSelectablePhases() {
        ArrayList<JourneyPhase> tmpPhases = new ArrayList<>();
        Journey journey = JourneyRealmHelper.getJourney(journeys.CLEANSE.name());
        for (JourneyPhase journeyPhase : journey.getPhases()) {
            if (journeyPhase.isVoiceAnalysis()) {
                tmpPhases.add(journeyPhase);
            }
        }

        // Add Extra Deeps
        tmpPhases.addAll(JourneyRealmHelper.getExtraDeepPhases());

        return tmpPhases;
    }

    // Playback (Cleanse) Phase names
    public String[] getHistoryData() {
        // Goes through getDeepSelectedPhases, so the first call after setHistoryItem also rebuilds
        // the player's voice scan phases.
        ArrayList<String> tmpPhaseNames = new ArrayList<>();

        for (JourneyPhase phase : getDeepSelectedPhases()) {
            tmpPhaseNames.add(phase.getPhaseName());
        }

        return tmpPhaseNames.toArray(new String[tmpPhaseNames.size()]);
    }

    /**
     * Null entries are skipped; the result is in milliseconds.
     */
    public long getTotalLength(ArrayList<JourneyPhase> journeyPhases) {
        long totalDurationMs = 0;
        for (JourneyPhase phase: journeyPhases) {
            if (phase != null) {
                totalDurationMs += phase.getLengthSecondsTotal() * 1000;
            }
        }
        return totalDurationMs;
    }

    /**
     * Returns seconds, unlike getTotalLength, which returns milliseconds.
     */
    private long getCleanseTotalLength() {
        long totalLength = 0;
        ArrayList<JourneyPhase> journeyPhases = new ArrayList<>();
        journeyPhases.addAll(getDeepSelectedPhases());
        for (JourneyPhase phase: journeyPhases) {
            totalLength += phase.getLengthSecondsTotal();
        }

        return totalLength;
    }

    /**
     * Re-saves every file from the "journeys" assets folder when fewer journeys are stored than
     * there are files, or when overwrite is set. For example, 3 stored and 5 files re-save all 5.
     * A file that fails to read is logged and skipped. The local list named journeys hides the
     * imported enum in this method.
     */
    public void loadJourneys(boolean overwrite) {
        ArrayList<Journey> journeys = JourneyRealmHelper.getAllJourneys();
        List<String> journeyFiles = null;
        try {
            journeyFiles =  Arrays.asList(context.getAssets().list("journeys"));
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        if (journeyFiles != null && (journeys.size() < journeyFiles.size() || overwrite)) {
            for (String journeyFile: journeyFiles) {
                try {
                    String journeyStr = Utils.readAsset("journeys/" + journeyFile, context);
                    Journey journey = GsonManager.getInstance().getGson().fromJson(journeyStr, Journey.class);
                    JourneyRealmHelper.saveJourney(journey);
                } catch (IOException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        }
    }

    /**
     * Reloads the old voice analysis tracks from the assets and records which standard journeys
     * have all their tracks.
     */
    public void refreshData() {
        loadOldVoiceAnalysisTracks();
        syncStandardJourneys(context);
    }

    // Loading old Cleanse, Organs and Nutrition voice analysis tracks
    public void loadOldVoiceAnalysisTracks() {
        // Each "vatracks" asset is parsed as a Journey, and its id picks which old track set
        // buildFreqs fills. Files with any other id, or that parse to null, change nothing.
        List<String> trackFiles = null;
        try {
            trackFiles = Arrays.asList(context.getAssets().list("vatracks"));
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        if (trackFiles != null) {
            for (String trackFile : trackFiles) {
                try {
                    String journeyStr = Utils.readAsset("vatracks/" + trackFile, context);
                    Journey oldTracks = GsonManager.getInstance().getGson().fromJson(journeyStr, Journey.class);
                    if (oldTracks != null) {
                        if (oldTracks.getJourneyId().equals(journeys.CLEANSE.name())) {
                            OldVoiceAnalysisTracks.getInstance().setCleanseTracks(OldVoiceAnalysisTracks.getInstance().buildFreqs(oldTracks));
                        }

                        if (oldTracks.getJourneyId().equals(journeys.ORGANS.name())) {
                            OldVoiceAnalysisTracks.getInstance().setOrgansTracks(OldVoiceAnalysisTracks.getInstance().buildFreqs(oldTracks));
                        }

                        if (oldTracks.getJourneyId().equals(journeys.NUTRITION.name())) {
                            OldVoiceAnalysisTracks.getInstance().setNutritionTracks(OldVoiceAnalysisTracks.getInstance().buildFreqs(oldTracks));
                        }

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
        }
    }

}
