/*
 * Holds the journey a history entry was played from, as a Realm record. HistoryRealmHelper writes
 * it in saveJourney with insertOrUpdate, reads it back into a Journey while loading histories, and
 * removes it in deleteHistory, always matching on historyId.
 */
package com.briririx.betterguide.database;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

public class JourneyHistoryRealm extends RealmObject {

    /**
     * As the primary key, historyId allows one journey row per history, so saving again for the
     * same history overwrites the earlier snapshot.
     */
    @PrimaryKey
    private String historyId;
    /**
     * Phases are not stored here: the loaders read them live from JourneyPhaseRealm by this id,
     * sorted by order.
     */
    @Index
    private String journeyId;
    private String journeyName;
    private String description;
    private String subDescription;
    private String imageName;
    @Index
    private long dateAdded;

    public String getHistoryId() {
        return historyId;
    }

    public void setHistoryId(String historyId) {
        this.historyId = historyId;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getJourneyId() {
        return journeyId;
    }

    public void setJourneyId(String journeyId) {
        this.journeyId = journeyId;
    }

    public String getJourneyName() {
        return journeyName;
    }

    public void setJourneyName(String journeyName) {
        this.journeyName = journeyName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSubDescription() {
        return subDescription;
    }

    public void setSubDescription(String subDescription) {
        this.subDescription = subDescription;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }
}
