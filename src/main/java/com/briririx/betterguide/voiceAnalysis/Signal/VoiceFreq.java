package com.briririx.betterguide.voiceAnalysis.Signal;

import android.app.Activity;
import android.content.Context;
import android.widget.ProgressBar;

import com.briririx.betterguide.helpers.Utils;
import com.briririx.betterguide.manager.AppController;

public class VoiceFreq {
    public static void start(Context context,
                             Activity activity,
                             ProgressBar progress,
                             VisualizerView visualizer,
                             WaveformView waveform) {
        Signal.start(context, activity, progress, visualizer, waveform);
    }

    /**
     * Returns null while no speech is detected.
     */
    public static double[] getFrequencies()
    {
        return Signal.speaking?Signal.computeSpectrum():null;
    }

    /**
     * Stops the recording and returns its length from the first loud block, in ms. Reads
     * Signal.recorder directly, so it must already be set before this is called.
     */
    public static long stopRecording(long offset)
    {
        return Signal.recorder.stop(offset);
    }

    /**
     * Stops the recording, as stopRecording does, without returning its length.
     */
    public static void stop(long offset)
    {
        Signal.stop(offset);
    }

    public static boolean isActive() {
        return Signal.isSpeaking();
    }

    /**
     * Resets the signal state and does not stop it.
     */
    public static void reset()
    {
        Signal.reset();
    }

    /**
     * Registers the listener that feeds each recorded block to the spectrum analysis. Called once,
     * when the main screen is created.
     */
    public static void registerListener()
    {
        Signal.registerListener();
    }

    public static void release() {
        Signal.stopPlayback();
    }

    public static void attachVisualizer(VisualizerView visualizer) {
        Signal.addVisualizer(visualizer);
    }

    /**
     * When scores are computed they are sorted descending together with arr, so the caller's array
     * is reordered in place; the result log is appended even when scores is null.
     */
    public static double[] sortFrequencies(double[] arr)
    {
        double[] scores;

        if(Signal.speaking) {
            scores = FreqFinder.computeScores(arr);
            if (scores != null) {
                FreqFinder.sortDescending(scores, arr);
            }
        }
        else {
            scores = null;
        }
        AppController.getInstance().getAnalysisLog().append(null);
        AppController.getInstance().getAnalysisLog().append("Sorted result: "+ Utils.joinDoubles(scores));
        return scores;
    }
}
