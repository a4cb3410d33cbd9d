/*
 * Describes one phase of a journey: its name, an hz value kept as text, three separate second
 * counts, and flags for voice analysis, parent phase and closing. Nothing here derives one length
 * from another, so each must be set on its own. The chosen constructor decides which fields start
 * filled.
 */
package com.briririx.betterguide.models;

import android.support.annotation.Keep;

@Keep
public class JourneyPhase {

    private String phaseName;

    /**
     * Kept as a String, so this class never parses or checks it as a number.
     */
    private String hz;

    /**
     * Separate from the total and child-phase lengths, and not set by any constructor, so it stays
     * 0.0 until setLengthSeconds is called.
     */
    private double lengthSeconds;

    private boolean isVoiceAnalysis;

    private double lengthSecondsTotal;

    /**
     * Starts at 0.0 and is set only through its setter, independent of isParentPhase.
     */
    private double lengthSecondsChildPhase;

    private boolean isParentPhase;

    private boolean isClosing;

    public JourneyPhase() {
    }

    /**
     * The only constructor that sets isVoiceAnalysis to true. All three lengths stay 0.0.
     */
    public JourneyPhase(String phaseName, String hz) {
        this.phaseName = phaseName;
        this.hz = hz;
        this.isVoiceAnalysis = true;
    }

    /**
     * Fills lengthSecondsTotal and leaves isVoiceAnalysis false, so a phase built this way counts
     * as a non-voice-analysis phase.
     */
    public JourneyPhase(String phaseName, String hz, double lengthSecondsTotal) {
        this.phaseName = phaseName;
        this.hz = hz;
        this.lengthSecondsTotal = lengthSecondsTotal;
    }

    public double getLengthSecondsTotal() {
        return lengthSecondsTotal;
    }

    public void setLengthSecondsTotal(double lengthSecondsTotal) {
        this.lengthSecondsTotal = lengthSecondsTotal;
    }

    public double getLengthSecondsChildPhase() {
        return lengthSecondsChildPhase;
    }

    public void setLengthSecondsChildPhase(double lengthSecondsChildPhase) {
        this.lengthSecondsChildPhase = lengthSecondsChildPhase;
    }

    public boolean isParentPhase() {
        return isParentPhase;
    }

    public void setParentPhase(boolean parentPhase) {
        isParentPhase = parentPhase;
    }

    public boolean isClosing() {
        return isClosing;
    }

    public void setClosing(boolean closing) {
        isClosing = closing;
    }

    public boolean isVoiceAnalysis() {
        return isVoiceAnalysis;
    }

    public void setVoiceAnalysis(boolean voiceAnalysis) {
        isVoiceAnalysis = voiceAnalysis;
    }


    public double getLengthSeconds() {
        return lengthSeconds;
    }

    public void setLengthSeconds(double lengthSeconds) {
        this.lengthSeconds = lengthSeconds;
    }

    public String getHz() {
        return hz;
    }

    public void setHz(String hz) {
        this.hz = hz;
    }

    public String getPhaseName() {
        return phaseName;
    }

    public void setPhaseName(String phaseName) {
        this.phaseName = phaseName;
    }
}
