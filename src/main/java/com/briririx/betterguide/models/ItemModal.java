/*
 * A plain bean, built through the no-argument constructor and setters; nothing checks that the
 * values are consistent.
 */
package com.briririx.betterguide.models;

import android.support.annotation.Keep;

/**
 * One frequency row of a custom journey being edited. A range (sweep) row holds its frequency as
 * "start,end"; a single row holds one value.
 */
@Keep
public class ItemModal {

    /**
     * Gson reads and writes fields by name when no SerializedName is given, so this spelling is
     * the stored key.
     */
    private String frquency;

    private int minutes;

    /**
     * Held apart from minutes and never range-checked here, so values above 59 are kept as they
     * are.
     */
    private int seconds;

    /**
     * The getter is isRange and the setter is setIsRange.
     */
    private boolean isRange;

    private String name;

    private String description;

    public ItemModal() {
    }

    public String getFrquency() {
        return frquency;
    }

    public void setFrquency(String frquency) {
        this.frquency = frquency;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public boolean isRange() {
        return isRange;
    }

    public void setIsRange(boolean isRange) {
        this.isRange = isRange;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
