/*
 * A mutable record of one voice analysis: the user and profile ids and names, an email, the hz
 * text and a millisecond timestamp. The full constructor stamps dateAdded from the clock. The
 * no-arg constructor leaves dateAdded at 0 until setDateAdded is called.
 */
package com.briririx.betterguide.models;

import android.support.annotation.Keep;

/**
 * One voice analysis as written to Firebase under voiceAnalysisHistory/<voiceAnalysisId>: who
 * made it, for which profile, the frequencies found (hz, comma-joined) and when.
 */
@Keep
public class VoiceAnalysisItem {

    private String voiceAnalysisId;

    private String userId;

    private String name;

    private String email;

    private String profileId;

    private String profileName;

    /**
     * Kept as the single String it was given; nothing here parses or splits it.
     */
    private String hz;

    /**
     * Milliseconds since the Unix epoch, as System.currentTimeMillis returns them.
     */
    private long dateAdded;

    public VoiceAnalysisItem() {
    }

    /**
     * dateAdded is the time of creation.
     */
    public VoiceAnalysisItem(String voiceAnalysisId, String userId, String name, String email, String profileId, String profileName, String hz) {
        this.voiceAnalysisId = voiceAnalysisId;
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.profileId = profileId;
        this.profileName = profileName;
        this.hz = hz;
        // The clock is read at construction, so two objects built from the same arguments a moment
        // apart differ only in dateAdded.
        this.dateAdded = System.currentTimeMillis();
    }

    public String getVoiceAnalysisId() {
        return voiceAnalysisId;
    }

    public void setVoiceAnalysisId(String voiceAnalysisId) {
        this.voiceAnalysisId = voiceAnalysisId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getHz() {
        return hz;
    }

    public void setHz(String hz) {
        this.hz = hz;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    /**
     * Takes any value without checking, so it overwrites the constructor's timestamp.
     */
    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }
}
