/*
 * Bundles what one track refers to: a Journey, an optional JourneyStep, a JourneyPhase and a
 * deepLength value from BetterConstants. The fields are passed in through a constructor and
 * changed later only through setters.
 */
package com.briririx.betterguide.models;

import android.support.annotation.Keep;

import com.briririx.betterguide.manager.BetterConstants;

@Keep
public class TrackData {
    private Journey journey;
    private JourneyStep step;
    private JourneyPhase phase;
    private BetterConstants.deepLength deepLength;

    public TrackData(Journey journey, JourneyStep step, JourneyPhase phase, BetterConstants.deepLength deepLength) {
        this.journey = journey;
        this.step = step;
        this.phase = phase;
        this.deepLength = deepLength;
    }

    /**
     * Leaves step null, so getStep returns null for objects built this way until setStep is
     * called.
     */
    public TrackData(Journey journey, JourneyPhase phase, BetterConstants.deepLength deepLength) {
        this.journey = journey;
        this.phase = phase;
        this.deepLength = deepLength;
    }

    public JourneyStep getStep() {
        // Can be null, depending on which constructor built the object.
        return step;
    }

    public void setStep(JourneyStep step) {
        this.step = step;
    }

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

    public BetterConstants.deepLength getDeepLength() {
        return deepLength;
    }

    public void setDeepLength(BetterConstants.deepLength deepLength) {
        this.deepLength = deepLength;
    }
}
