package com.briririx.betterguide.database;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

/**
 * A deep (voice scan phase) played within a history, with its position and duration.
 */
public class HistoryRandomItemRealm extends RealmObject {

    /**
     * sha1 of historyId + phaseName, so the same deep of one history is stored once.
     */
    @PrimaryKey
    private String historyRandomId;
    /**
     * Id of the HistoryItemRealm this deep belongs to, indexed for queries on it.
     */
    @Index
    private String historyId;
    /**
     * Part of the key hash, so deeps with the same phaseName in one history share one object.
     */
    private String phaseName;
    private int position;
    private long duration;

    /**
     * Realm requires this public no-argument constructor.
     */
    public HistoryRandomItemRealm() {
    }

    public String getHistoryRandomId() {
        return historyRandomId;
    }

    /**
     * Primary key; Realm does not allow changing it once the object is managed.
     */
    public void setHistoryRandomId(String historyRandomId) {
        this.historyRandomId = historyRandomId;
    }

    public String getHistoryId() {
        return historyId;
    }

    public void setHistoryId(String historyId) {
        this.historyId = historyId;
    }

    public String getPhaseName() {
        return phaseName;
    }

    public void setPhaseName(String phaseName) {
        this.phaseName = phaseName;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
