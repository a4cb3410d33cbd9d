/*
 * Keeps a local audio file for one journey phase, or one step plus phase, matched to its Firebase
 * Storage object. startDownload works on the ThreadManager executor: it builds a key from the step
 * and phase names and resolves the local file and the cloud reference from it. If a local copy
 * exists, its base64 MD5 is compared with the remote metadata hash; a match reports success, and a
 * mismatch deletes the file and downloads again. downloadFile needs the file and storageRef that
 * startDownload sets. The listener receives onSuccess or onFailure with the constructor's
 * TrackData.
 */
package com.briririx.betterguide.tasks;

import android.util.Log;

import com.briririx.betterguide.helpers.FileUtils;
import com.briririx.betterguide.helpers.MD5;
import com.briririx.betterguide.manager.BetterConstants;
import com.briririx.betterguide.manager.ThreadManager;
import com.briririx.betterguide.models.Journey;
import com.briririx.betterguide.models.JourneyPhase;
import com.briririx.betterguide.models.JourneyStep;
import com.briririx.betterguide.models.TrackData;
import com.arasthel.asyncjob.AsyncJob;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;

public class FirebaseDownloader {
    private static final String TAG = FirebaseDownloader.class.getSimpleName();
    private final TrackData trackData;
    private final Journey journey;
    private final JourneyStep step;
    private final JourneyPhase phase;
    private final BetterConstants.deepLength deepLength;
    /**
     * file and storageRef are assigned inside startDownload's background job, and downloadFile
     * reads them, so it only works after that assignment.
     */
    private File file;
    private StorageReference storageRef;
    private FileDownloadTask downloadTask;
    private onFirebaseDownloadListener listener;
    /**
     * Holds the trimmed base64 MD5 of the existing local file, compared as a string with the MD5
     * in the Firebase metadata.
     */
    private String localHash = null;

    public FirebaseDownloader(TrackData trackData, onFirebaseDownloadListener listener) {
        this.trackData = trackData;
        this.journey = trackData.getJourney();
        this.step = trackData.getStep();
        this.phase = trackData.getPhase();
        this.deepLength = trackData.getDeepLength();
        this.listener = listener;
    }

    public void startDownload() {
        AsyncJob.doInBackground(() -> {
            // Create a storage reference
            String fileKey;
            // Key example: step "intro" and phase "calm" give "intro_calm", and with no step just
            // "calm"; phase must be non-null in both branches.
            if (step != null) {
                fileKey = step.getStepName() + "_" + phase.getPhaseName();
            } else {
                fileKey = phase.getPhaseName();
            }
            file = FileUtils.getCoilFile(journey, fileKey, deepLength);
            storageRef = FirebaseStorage.getInstance().getReferenceFromUrl(FileUtils.getCloudUrl(journey, fileKey, deepLength));
            if (file.exists()) {
                localHash = MD5.computeBase64Md5(file).trim();
                storageRef.getMetadata().addOnSuccessListener(storageMetadata -> {
                    // This callback has no executor argument, so it runs on the Task's default
                    // thread, unlike the download listeners, which use the ThreadManager executor.
                    if (storageMetadata.getMd5Hash().equals(localHash)) {
                        // file exists
                        Log.i(TAG, trackData.getJourney().getJourneyName() + " - " + trackData.getPhase().getPhaseName() + " already in sync");
                        if (listener != null) {
                            listener.onSuccess(trackData);
                        }
                    } else {
                        // The stale copy is removed before getFile writes the fresh one into the
                        // same path.
                        file.delete();
                        downloadFile();
                    }
                }).addOnFailureListener(e -> {
                    // Uh-oh, an error occurred!
                    if (listener != null) {
                        // A failed metadata request is reported as failure without a download
                        // attempt, even though a local copy is present.
                        listener.onFailure(trackData);
                    }
                });
            } else {
                downloadFile();
            }
        }, ThreadManager.getInstance().getExecutor());
    }

    private void downloadFile() {
        downloadTask = storageRef.getFile(file);
        downloadTask.addOnSuccessListener(ThreadManager.getInstance().getExecutor(), taskSnapshot -> {
            Log.i(TAG, trackData.getJourney().getJourneyName() + " - " + trackData.getPhase().getPhaseName() + " downloaded");
            if (listener != null) {
                listener.onSuccess(trackData);
            }
        }).addOnFailureListener(ThreadManager.getInstance().getExecutor(), exception -> {
            Log.i(TAG, trackData.getJourney().getJourneyName() + " - " + trackData.getPhase().getPhaseName() + " download failed");
            if (listener != null) {
                listener.onFailure(trackData);
            }
        });
    }

    /**
     * Both callbacks receive the TrackData given to the constructor; with a null listener, results
     * are only logged.
     */
    public interface onFirebaseDownloadListener {
        void onSuccess(TrackData trackData);

        void onFailure(TrackData trackData);
    }

}
