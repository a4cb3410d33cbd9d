/*
 * Scores how closely a voice recording matches each entry in a list of track frequencies.
 * computeScores runs only while Signal.speaking is set. It takes formant frequencies from
 * Signal.computeSpectrum and, for each track frequency, sums the octave distance to every formant.
 * It logs the raw, minimum and maximum values, then rescales them so the largest distance becomes
 * 0. Failures set lastError through setError and return null.
 */
package com.briririx.betterguide.voiceAnalysis.Signal;

import com.briririx.betterguide.helpers.Utils;
import com.briririx.betterguide.manager.AppController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

class FreqFinder {

    private static double[] formants;
    private static String lastError = "";

    public static double[] computeScores(double[] trackFreqs) {

        double[] scores = null;
        double maxScore = -Double.MAX_VALUE;
        double minDiff;
        double maxDiff;

        if (Signal.speaking) {
            formants = Signal.computeSpectrum();
            if ((formants == null) || formants.length == 0) {
                setError("no formants generated in voice recording");
                return null;
            } else {

                // sum the octave distance of every formant to each track frequency
                scores = new double[trackFreqs.length];
                // Each score accumulates over all formants: formants {a, b} give scores[v] = d(a,
                // t_v) + d(b, t_v).
                for(int f = 0; f < formants.length; f++){
                    for (int v = 0; v < trackFreqs.length; v++){
                        scores[v] += octaveDistance(formants[f], trackFreqs[v]);
                    }
                }
            }

            AppController.getInstance().getAnalysisLog().append(null);
            AppController.getInstance().getAnalysisLog().append("Result: "+Utils.joinDoubles(scores));

            for (double x: scores){
               maxScore = Math.max(maxScore, x);
            }

            List list = Arrays.asList(ArrayUtils.toObject(scores));

            // Collections.min and max throw NoSuchElementException on an empty list, so trackFreqs
            // must be non-empty here.
            minDiff = (double) Collections.min(list);
            maxDiff = (double) Collections.max(list);


            AppController.getInstance().getAnalysisLog().append(null);
            AppController.getInstance().getAnalysisLog().append("Min Diff: "+minDiff);
            AppController.getInstance().getAnalysisLog().append(null);
            AppController.getInstance().getAnalysisLog().append("Max Diff: "+maxDiff);

                    // Distances are never negative, so scaling maps them into 0..1: {0.2, 0.5,
                    // 1.0} becomes {0.8, 0.5, 0.0}. If every score is 0, they stay 0 rather than
                    // being divided by zero.
                    if (maxScore != 0){
                        for (int j = 0; j < scores.length; j++){
                            scores[j] = 1.0 - (scores[j] / maxScore);
                        }
                    }

                    AppController.getInstance().getAnalysisLog().append(null);
                    AppController.getInstance().getAnalysisLog().append("Scaled result: "+ Utils.joinDoubles(scores));

            setError("");

        }else{
            scores = null;
            setError("no recording has been done");
        }

        return scores;
    }

    // insertion sort of keys in descending order, moving values along with them
    public static void sortDescending(double[] keys, double[] values) {
        // Keys {1, 3, 2} with values {a, b, c} become {3, 2, 1} with {b, c, a}; the strict < keeps
        // equal keys in their original order, and values must be at least as long as keys.
        int i=1;
        int j;
        double key;
        double value;

        while(i<keys.length) {
            key=keys[i];
            value=values[i];
            j=i;
            while(j>0 && keys[j-1]<key) {
                keys[j]=keys[j-1];
                values[j]=values[j-1];
                j--;
            }
            keys[j]=key;
            values[j]=value;
            i++;
        }
    }

    private static double octaveDistance(double f1, double f2) {
        // Both frequencies go through MusicFreq.snapToOctave with 0 before subtracting, so the
        // distance is taken between the mapped values, not the raw Hz.
        double o1 = MusicFreq.snapToOctave(f1, 0);
        double o2 = MusicFreq.snapToOctave(f2, 0);
        double diff = java.lang.Math.abs(o1 - o2);

        AppController.getInstance().getAnalysisLog().append("Voice Hz: "+f1+" Octave: "+o1+" - Track Hz: "+f2+" Octave: "+o2+" = Diff: "+diff );
        return diff;
    }

    private static void setError(String msg) {
        lastError = msg;
    }

}
