package com.briririx.betterguide.database;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

/**
 * A step played within a history, with its index in the journey's steps.
 */
public class HistoryChildItemRealm extends RealmObject {

    /**
     * sha1 of historyId + stepName, so the same step of one history is stored once.
     */
    @PrimaryKey
    private String childId;
    /**
     * Id of the HistoryItemRealm this step belongs to, indexed for queries on it.
     */
    @Index
    private String historyId;
    /**
     * Part of the key hash, so steps with the same name in one history share one object.
     */
    private String stepName;
    private int indexPosition;

    /**
     * Realm requires this public no-argument constructor.
     */
    public HistoryChildItemRealm() {
    }

    public String getChildId() {
        return childId;
    }

    /**
     * Primary key; Realm does not allow changing it once the object is managed.
     */
    public void setChildId(String childId) {
        this.childId = childId;
    }

    public String getHistoryId() {
        return historyId;
    }

    public void setHistoryId(String historyId) {
        this.historyId = historyId;
    }

    public String getStepName() {
        return stepName;
    }

    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    public int getIndexPosition() {
        return indexPosition;
    }

    public void setIndexPosition(int indexPosition) {
        this.indexPosition = indexPosition;
    }
}
