/*
 * Records one play of a journey: its ids, its name, the profile it belongs to, the date played, a
 * play count, deleted and extra-deeps flags, and the Journey object itself. Two lists, random
 * voice-scan phases and child items, start empty. They can only grow through their add methods,
 * since neither list has a setter.
 */
package com.briririx.betterguide.models;

import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public class HistoryItem {
    private String historyId;
    private String journeyName;
    private long datePlayed;

    private int timesPlayed;
    private String profileId;
    private Journey journey;
    private boolean deleted;
    private boolean hasExtraDeeps;
    /**
     * Created empty with the object. addRandomItem is the only way it grows, and no setter can
     * replace it.
     */
    private ArrayList<VoiceScanPhase> randomItems = new ArrayList<>();

    private ArrayList<HistoryChildItem> childItems = new ArrayList<>();


    public Journey getJourney() {
        return journey;
    }

    public void setJourney(Journey journey) {
        this.journey = journey;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public int getTimesPlayed() {
        return timesPlayed;
    }

    public void setTimesPlayed(int timesPlayed) {
        this.timesPlayed = timesPlayed;
    }



    public String getHistoryId() {
        return historyId;
    }

    public void setHistoryId(String historyId) {
        this.historyId = historyId;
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

    /**
     * Returns the live list, not a copy, so a caller that adds or removes entries changes this
     * HistoryItem directly.
     */
    public ArrayList<HistoryChildItem> getChildItems() {
        return childItems;
    }

    public void addChildItem(HistoryChildItem childItem) {
        // Appends at the end. Duplicates and null entries are accepted, because ArrayList rejects
        // neither.
        this.childItems.add(childItem);
    }

    public ArrayList<VoiceScanPhase> getRandomItems() {
        return randomItems;
    }

    public void addRandomItem(VoiceScanPhase vsp) {
        // Appends at the end with the same ArrayList rules, so the same VoiceScanPhase can appear
        // more than once.
        this.randomItems.add(vsp);
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isHasExtraDeeps() {
        return hasExtraDeeps;
    }

    public void setHasExtraDeeps(boolean hasExtraDeeps) {
        this.hasExtraDeeps = hasExtraDeeps;
    }
}
