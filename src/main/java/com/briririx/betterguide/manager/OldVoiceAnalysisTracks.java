/*
 * A lazily created singleton holding six arrays of old voice analysis frequency samples, three
 * "tracks" sets and three "freqs" sets, one per journey. JourneyManager fills the track sets from
 * asset journeys through buildFreqs, and getJourneySamples reads one set according to the saved
 * source preference. Each getter returns null until its array is set.
 */
package com.briririx.betterguide.manager;

import com.briririx.betterguide.helpers.Utils;
import com.briririx.betterguide.models.Journey;
import com.briririx.betterguide.models.JourneyPhase;
import com.briririx.betterguide.voiceAnalysis.RifeSampleFreqs;

import java.util.ArrayList;

public class OldVoiceAnalysisTracks {
    private static OldVoiceAnalysisTracks instance;
    private RifeSampleFreqs[] organsTracks;
    private RifeSampleFreqs[] nutritionTracks;
    private RifeSampleFreqs[] cleanseTracks;
    private RifeSampleFreqs[] organsFreqs;
    private RifeSampleFreqs[] cleanseFreqs;
    private RifeSampleFreqs[] nutritionFreqs;

    private OldVoiceAnalysisTracks() {}

    public static OldVoiceAnalysisTracks getInstance() {
        if (instance == null) {
            instance = new OldVoiceAnalysisTracks();
        }
        return instance;
    }

    public RifeSampleFreqs[] getCleanseFreqs() {
        return cleanseFreqs;
    }

    public RifeSampleFreqs[] getNutritionFreqs() {
        return nutritionFreqs;
    }

    public RifeSampleFreqs[] getOrgansFreqs() {
        return organsFreqs;
    }

    public RifeSampleFreqs[] getCleanseTracks() {
        return cleanseTracks;
    }

    public void setCleanseTracks(RifeSampleFreqs[] cleanseTracks) {
        this.cleanseTracks = cleanseTracks;
    }

    public RifeSampleFreqs[] getNutritionTracks() {
        return nutritionTracks;
    }

    public void setNutritionTracks(RifeSampleFreqs[] nutritionTracks) {
        this.nutritionTracks = nutritionTracks;
    }

    public RifeSampleFreqs[] getOrgansTracks() {
        return organsTracks;
    }

    public void setOrgansTracks(RifeSampleFreqs[] organsTracks) {
        this.organsTracks = organsTracks;
    }

    /**
     * Returns one RifeSampleFreqs per voice analysis phase, in phase order, pairing the name with
     * its parsed Hz values. The first pass only counts the phases, to size the array; j starts at
     * -1 so the first match fills index 0. A journey without voice analysis phases gives an empty
     * array.
     */
    public RifeSampleFreqs[] buildFreqs(Journey journey) {
        ArrayList<String> phases = new ArrayList<>();


        // Filter only phases which are (voiceAnalysis == true)
        for (int i = 0; i <= journey.getPhases().size() - 1; i++) {
            JourneyPhase journeyPhase = journey.getPhases().get(i);
            if (journeyPhase.isVoiceAnalysis()) {
                phases.add(journeyPhase.getPhaseName());
            }
        }

        RifeSampleFreqs[] freqs = new RifeSampleFreqs[phases.size()];

        int j = -1;
        for (int i = 0; i <= journey.getPhases().size() - 1; i++) {
            JourneyPhase journeyPhase = journey.getPhases().get(i);
            if (journeyPhase.isVoiceAnalysis()) {
                j++;
                freqs[j] = new RifeSampleFreqs(journeyPhase.getPhaseName(), Utils.parseDoubleArray(journeyPhase.getHz()));
            }
        }

        return freqs;
    }
}
