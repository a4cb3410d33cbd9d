/*
 * Stores one phase of a journey as a Realm record. It is linked to its journey and step only by
 * the plain string ids journeyId and stepId, not by Realm object links, so callers must query by
 * those ids to gather the phases of a step. Each field has a plain getter and setter. On an object
 * managed by Realm these read and write the database directly, so the setters then need an open
 * write transaction.
 */
package com.briririx.betterguide.database;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

/**
 * Journey Phase POJO
 */

public class JourneyPhaseRealm extends RealmObject {

    /**
     * Indexed so that queries filtering phases by journey or step id run faster. The length fields
     * below are stored exactly as given, and no code here derives one of them from the others or
     * from child phases.
     */
    @Index private String journeyId;
    @Index private String stepId;
    private double lengthSecondsTotal;
    private double lengthSecondsChildPhase;
    private boolean isParentPhase;
    /**
     * Primary key: each stored phase must have a distinct phaseId, and Realm does not allow this
     * value to change once the object is managed.
     */
    @PrimaryKey private String phaseId;
    private boolean isClosing;
    private boolean isVoiceAnalysis;
    private double lengthSeconds;
    private int repeat;
    @Index private String phaseName;
    private String hz;
    private int order;

    /**
     * Realm needs this public no-argument constructor to create its proxy instances.
     */
    public JourneyPhaseRealm() {
    }

    public String getStepId() {
        return stepId;
    }

    public void setStepId(String stepId) {
        this.stepId = stepId;
    }

    public double getLengthSecondsTotal() {
        return lengthSecondsTotal;
    }

    public void setLengthSecondsTotal(double lengthSecondsTotal) {
        this.lengthSecondsTotal = lengthSecondsTotal;
    }

    public double getLengthSecondsChildPhase() {
        return lengthSecondsChildPhase;
    }

    public void setLengthSecondsChildPhase(double lengthSecondsChildPhase) {
        this.lengthSecondsChildPhase = lengthSecondsChildPhase;
    }

    public boolean isParentPhase() {
        return isParentPhase;
    }

    public void setParentPhase(boolean parentPhase) {
        isParentPhase = parentPhase;
    }

    public String getPhaseId() {
        return phaseId;
    }

    public void setPhaseId(String phaseId) {
        this.phaseId = phaseId;
    }

    public boolean isClosing() {
        return isClosing;
    }

    public void setClosing(boolean closing) {
        isClosing = closing;
    }

    public boolean isVoiceAnalysis() {
        return isVoiceAnalysis;
    }

    public void setVoiceAnalysis(boolean voiceAnalysis) {
        isVoiceAnalysis = voiceAnalysis;
    }

    public String getJourneyId() {
        return journeyId;
    }

    public void setJourneyId(String journeyId) {
        this.journeyId = journeyId;
    }

    public double getLengthSeconds() {
        return lengthSeconds;
    }

    public void setLengthSeconds(double lengthSeconds) {
        this.lengthSeconds = lengthSeconds;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public String getPhaseName() {
        return phaseName;
    }

    public void setPhaseName(String phaseName) {
        this.phaseName = phaseName;
    }

    public String getHz() {
        return hz;
    }

    public void setHz(String hz) {
        this.hz = hz;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
