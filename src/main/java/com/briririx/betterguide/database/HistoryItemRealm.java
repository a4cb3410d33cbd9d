/*
 * A Realm model with plain getters and setters for a played journey's name, date, play count and
 * extra-deeps flag. historyId is its primary key, so Realm keeps one object per id.
 */
package com.briririx.betterguide.database;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

/**
 * One journey play history of a profile; its deeps and child steps point at it by historyId.
 */
public class HistoryItemRealm extends RealmObject {

    /**
     * Being the primary key, historyId must be unique among stored histories.
     */
    @PrimaryKey
    private String historyId;
    /**
     * Indexed because a profile's histories are looked up by this id.
     */
    @Index
    private String profileId;
    private String journeyName;
    private long datePlayed;
    private int timesPlayed;
    private boolean hasExtraDeeps;

    /**
     * Realm creates model objects through a public no-argument constructor, so this constructor
     * must stay.
     */
    public HistoryItemRealm() {
    }

    public String getHistoryId() {
        return historyId;
    }

    public void setHistoryId(String historyId) {
        this.historyId = historyId;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getJourneyName() {
        return journeyName;
    }

    public void setJourneyName(String journeyName) {
        this.journeyName = journeyName;
    }

    public long getDatePlayed() {
        return datePlayed;
    }

    public void setDatePlayed(long datePlayed) {
        this.datePlayed = datePlayed;
    }

    public int getTimesPlayed() {
        return timesPlayed;
    }

    public void setTimesPlayed(int timesPlayed) {
        this.timesPlayed = timesPlayed;
    }

    public boolean isHasExtraDeeps() {
        return hasExtraDeeps;
    }

    public void setHasExtraDeeps(boolean hasExtraDeeps) {
        this.hasExtraDeeps = hasExtraDeeps;
    }
}
