/*
 * Stores one step of a journey as a Realm record keyed by stepId and linked to its journey by the
 * journeyId string. Order is a plain int that callers can sort by, and phases point to a step
 * through the same stepId.
 */
package com.briririx.betterguide.database;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

/**
 * Journey Step POJO
 */

public class JourneyStepRealm extends RealmObject{

    @PrimaryKey private String stepId;
    @Index private String stepName;
    @Index private String journeyId;
    private int order;

    /**
     * Required by Realm for creating instances.
     */
    public JourneyStepRealm() {
    }

    public String getStepId() {
        return stepId;
    }

    public void setStepId(String stepId) {
        this.stepId = stepId;
    }

    public String getStepName() {
        return stepName;
    }

    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    public String getJourneyId() {
        return journeyId;
    }

    public void setJourneyId(String journeyId) {
        this.journeyId = journeyId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
