/*
 * Creates, on a background thread, the local audio tracks of the non-custom journeys that are not
 * on disk yet, while a blocking progress dialog counts the work. onPreExecute collects the
 * journeys and sizes the dialog. doInBackground checks each phase's file and calls AudioGenerator
 * to create what is missing, publishing a progress step for most phases. onPostExecute shows
 * completion, plays the end tone and closes the dialog. The CLEANSE and ORGANS journeys get their
 * own handling for deep-length and parent-phase tracks, and any other journey gets one track per
 * phase.
 */
package com.briririx.betterguide.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.afollestad.materialdialogs.MaterialDialog;
import com.briririx.betterguide.database.JourneyRealmHelper;
import com.briririx.betterguide.helpers.FileUtils;
import com.briririx.betterguide.manager.BetterConstants;
import com.briririx.betterguide.manager.JourneyManager;
import com.briririx.betterguide.mediaplayer.AudioGenerator;
import com.briririx.betterguide.mediaplayer.PlayEndJourneyTone;
import com.briririx.betterguide.models.Journey;
import com.briririx.betterguide.models.JourneyPhase;
import com.briririx.betterguide.models.JourneyStep;
import com.badoo.mobile.util.WeakHandler;

import java.io.File;
import java.util.ArrayList;

/**
 * AUDIO GENERATION
 * Check if generated tracks exist, and not generate them again.
 */

public class AudioGeneratorTask extends AsyncTask<Void, String, Void> {

    private static final String TAG = AudioGeneratorTask.class.getSimpleName();
    private final Context context;
    /**
     * Filled in onPreExecute on the main thread before doInBackground reads it.
     */
    private final ArrayList<Journey> journeys = new ArrayList<>();
    private final WeakHandler handler = new WeakHandler();
    private MaterialDialog progressDialog;
    /**
     * Maximum of the dialog's progress bar.
     */
    private int totalPhases = 0;


    /**
     * The context is used only to build the progress dialog.
     */
    public AudioGeneratorTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        for (Journey journey : this.journeys) {
            if (!journey.isCustom()) {
                for (int i = 0; i < journey.getPhases().size(); i++) {
                    JourneyPhase phase = journey.getPhases().get(i);
                    // The Custom tune-up phase is never generated here and publishes no progress.
                    if (!phase.getPhaseName().equals("Custom tune-up")) {

                        // -1: track exists, 0: single track, 1: medium and long deep tracks, 2: parent phase track
                        int trackKind = -1;
                        int journeyKind = -1;

                        // Journey ids are matched exactly as strings; only CLEANSE and ORGANS get
                        // their own branch, and every other id falls to the default branch.
                        switch (journey.getJourneyId()) {
                            case "CLEANSE":
                                journeyKind = 0;
                                break;
                            case "ORGANS":
                                journeyKind = 1;
                                break;
                        }
                        switch (journeyKind) {
                            case 0: {
                                // A voice analysis phase needs both a medium and a long deep
                                // track. If either is missing, both are written again; if both
                                // exist, the loop continues without publishing progress.
                                if (phase.isVoiceAnalysis()) {
                                    final File mediumDeepFile = FileUtils.findWavFile(journey, phase.getPhaseName(), BetterConstants.deepLength.mediumDeep);
                                    final File longDeepFile = FileUtils.findWavFile(journey, phase.getPhaseName(), BetterConstants.deepLength.longDeep);
                                    if (mediumDeepFile == null || longDeepFile == null) {
                                        trackKind = 1;
                                    } else {
                                        continue;
                                    }
                                } else if (FileUtils.findWavFile(journey, phase.getPhaseName(), null) == null) {
                                    trackKind = 0;
                                }
                                break;
                            }
                            case 1:
                                // For a parent phase, the existence check looks for the file of
                                // the journey's parent phase; if it exists, the phase is skipped
                                // with no progress step.
                                if (phase.isParentPhase()) {
                                    File parentFile = FileUtils.findWavFile(journey, JourneyManager.getInstance().getParentPhase(journey).getPhaseName(), null);
                                    if (parentFile == null) {
                                        trackKind = 2;
                                    } else {
                                        continue;
                                    }
                                } else if (FileUtils.findWavFile(journey, phase.getPhaseName(), null) == null) {
                                    trackKind = 0;
                                }
                                break;
                            default:
                                // One full-length track per phase, named after the phase.
                                if (FileUtils.findWavFile(journey, phase.getPhaseName(), null) == null) {
                                    trackKind = 0;
                                }
                                break;
                        }


                        // Each phase that reaches here publishes exactly one progress step,
                        // whether a file was written or already existed.
                        switch (trackKind) {
                            case 0: {
                                AudioGenerator.getInstance().createWavFile(journey, phase, null, FileUtils.getWavFileName(journey, phase.getPhaseName(), null));
                                publishProgress("1");
                                break;
                            }
                            case -1: {
                                publishProgress("1");
                                break;
                            }
                            case 1: {
                                AudioGenerator.getInstance().createWavFile(journey, phase, BetterConstants.deepLength.mediumDeep,
                                        FileUtils.getWavFileName(journey, phase.getPhaseName(), BetterConstants.deepLength.mediumDeep));
                                AudioGenerator.getInstance().createWavFile(journey, phase, BetterConstants.deepLength.longDeep,
                                        FileUtils.getWavFileName(journey, phase.getPhaseName(), BetterConstants.deepLength.longDeep));
                                publishProgress("1");
                                break;
                            }
                            case 2: {
                                AudioGenerator.getInstance().createWavFile(journey, JourneyManager.getInstance().getParentPhase(journey), null,
                                        FileUtils.getWavFileName(journey, phase.getPhaseName(), null));
                                publishProgress("1");
                                break;
                            }
                        }
                    }
                }


                // Steps are scanned too, but only phases named Kidney 2, in any case, get a track,
                // stored as stepName_phaseName so each step gets its own file. Progress is
                // published only when a file is written.
                for (int i = 0; i < journey.getSteps().size(); i++) {
                    JourneyStep step = journey.getSteps().get(i);
                    for (int j = 0; j < step.getPhases().size(); j++) {
                        JourneyPhase phase = step.getPhases().get(j);

                        if (phase.getPhaseName().equalsIgnoreCase("Kidney 2")) {
                            final String phaseName = step.getStepName() + "_" + phase.getPhaseName();
                            if (FileUtils.findWavFile(journey, phaseName, null) == null) {
                                AudioGenerator.getInstance().createWavFile(journey, phase, null, FileUtils.getWavFileName(journey, phaseName, null));
                                publishProgress("1");
                            }
                        }

                    }
                }


            }

        }
        return null;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The journeys are read from the database on the main thread, before the background work
        // starts.
        ArrayList<Journey> dbJourneys = new ArrayList<>();
        dbJourneys.addAll(JourneyRealmHelper.getAllJourneys());

        for (Journey j : dbJourneys) {


            // Every journey but the custom ones is processed, as doInBackground skips those.
            if (!j.isCustom()) {

                this.journeys.add(j);
            }
        }
        // Each journey adds its phase count, or the phase counts of its steps when it has no
        // phases; a journey with 4 phases adds 4 whatever its steps hold.
        for (Journey j : journeys) {
            if (j.getPhases().size() > 0) {
                this.totalPhases += j.getPhases().size();
            } else if (j.getSteps().size() > 0) {
                for (JourneyStep step : j.getSteps()) {
                    this.totalPhases += step.getPhases().size();
                }
            }
        }
        // The dialog cannot be cancelled, and its determinate bar runs up to totalPhases.
        this.progressDialog = new MaterialDialog.Builder(context).title("Generating Audio").content("Please wait")
                .cancelable(false).progress(false, this.totalPhases, true)
                .show();
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The dialog shows Complete for four seconds, then the WeakHandler dismisses it.
        this.progressDialog.setContent("Complete");
        PlayEndJourneyTone.getInstance().play();
        handler.postDelayed(() -> progressDialog.dismiss(), 4000);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // The published value is not read; every call advances the bar by one.
        this.progressDialog.incrementProgress(1);
    }
}
