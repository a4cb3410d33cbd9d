package com.briririx.betterguide.models;

import android.support.annotation.Keep;

/**
 * One saved voice-analysis result, an element of the server's "history" array (api_viewHistory).
 * The value is sent as text.
 */
@Keep
public class History {

    /**
     * Date, time and value are kept as the strings the server sends; nothing here parses them.
     */
    private String date;

    private String time;

    private String name;

    private String value;

    /**
     * ParticularItem inherits these fields, so a change here changes both models.
     */
    public History() {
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
