package com.briririx.betterguide.models;

import android.support.annotation.Keep;

/**
 * One result of a single item over time, an element of the "history" array of api_sortHistory.
 * The value is sent as text.
 */
@Keep
public class ParticularItem {

    private String date;

    private String time;

    private String name;

    private String value;

    public ParticularItem() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
