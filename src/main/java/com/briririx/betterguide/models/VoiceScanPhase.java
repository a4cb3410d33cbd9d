/*
 * A mutable entry for one voice-scan phase: a name, a position, an index, a duration and a checked
 * flag. HistoryItem keeps these in its random items list.
 */
package com.briririx.betterguide.models;

import android.support.annotation.Keep;

@Keep
public class VoiceScanPhase {
    private String phaseName;
    private int position;
    private boolean checked;
    /**
     * A long that starts at 0. Neither constructor sets it, so it stays 0 until setDuration is
     * called.
     */
    private long duration;
    private int vaIndex;


    public VoiceScanPhase() {
    }

    /**
     * Sets the name, the position and vaIndex, and leaves checked false and duration 0.
     */
    public VoiceScanPhase(String phaseName, int position, int vaIndex) {
        this.phaseName = phaseName;
        this.position = position;
        this.vaIndex = vaIndex;
    }

    public int getVaIndex() {
        return vaIndex;
    }

    public void setVaIndex(int vaIndex) {
        this.vaIndex = vaIndex;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getPhaseName() {
        return phaseName;
    }

    public void setPhaseName(String phaseName) {
        this.phaseName = phaseName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Flips a plain flag. Nothing here ties it to position or duration.
        this.checked = checked;
    }
}
