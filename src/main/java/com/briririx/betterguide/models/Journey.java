/*
 * Describes one journey: an id, a name, two description texts, the date added and the date
 * modified, an image name, a sort order, an itinerary text, and flags for custom, shared,
 * protected, sync and beta. It also keeps a password string and the name of the sharer. It owns
 * two ordered lists, steps and phases, which start empty and only grow through addStep and
 * addPhase. The getters return those lists live, so callers edit them in place. Boolean accessors
 * drop the is prefix of their fields, for example setShared writes isShared.
 */
package com.briririx.betterguide.models;

import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public class Journey {

    private String journeyId;

    private String journeyName;

    private String description;

    private String subDescription;

    private long dateAdded;

    /**
     * Kept in insertion order. There is no setter, so the list object lives as long as the Journey
     * does.
     */
    private ArrayList<JourneyStep> steps = new ArrayList<>();

    /**
     * Kept in insertion order like steps. Nothing here links a phase to a step, so the two lists
     * are filled on their own.
     */
    private ArrayList<JourneyPhase> phases = new ArrayList<>();

    private String imageName;

    /**
     * A plain int that starts at 0 when unset. Nothing in this class sorts by it.
     */
    private int order;

    private String itinerary;

    private boolean isCustom;

    private boolean isShared;

    private String sharedBy;

    /**
     * isProtected and password are separate fields. No code here checks one against the other or
     * requires a password when the flag is set.
     */
    private boolean isProtected;
    private String password;

    private boolean sync;

    /**
     * Starts at 0 and changes only through setDateModified. Nothing here updates it when other
     * fields change.
     */
    private long dateModified;

    private boolean beta;

    /**
     * Leaves every string null, every number 0 and every flag false, while the field initializers
     * still give both lists as empty ArrayLists.
     */
    public Journey() {
    }

    /**
     * Sets only the id, the name and dateAdded. The descriptions remain null and the lists remain
     * empty.
     */
    public Journey(String journeyId, String journeyName, long dateAdded) {
        this.journeyId = journeyId;
        this.journeyName = journeyName;
        this.dateAdded = dateAdded;
    }

    /**
     * Like the three-argument constructor, but it also fills description and subDescription.
     */
    public Journey(String journeyId, String journeyName, String description, String subDescription, long dateAdded) {
        this.journeyId = journeyId;
        this.journeyName = journeyName;
        this.description = description;
        this.subDescription = subDescription;
        this.dateAdded = dateAdded;
    }

    public String getSharedBy() {
        return sharedBy;
    }

    public void setSharedBy(String sharedBy) {
        this.sharedBy = sharedBy;
    }

    public boolean isShared() {
        return isShared;
    }

    public void setShared(boolean shared) {
        isShared = shared;
    }

    public boolean isCustom() {
        return isCustom;
    }

    public void setCustom(boolean custom) {
        isCustom = custom;
    }

    public String getItinerary() {
        return itinerary;
    }

    public void setItinerary(String itinerary) {
        this.itinerary = itinerary;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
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

    public ArrayList<JourneyPhase> getPhases() {
        // Returns the live phase list. Adding through it has the same effect as addPhase.
        return phases;
    }

    /**
     * Appends the phase to the end of the list.
     */
    public void addPhase(JourneyPhase phase) {
        this.phases.add(phase);
    }

    public ArrayList<JourneyStep> getSteps() {
        // Returns the live step list, in the order the steps were added.
        return steps;
    }

    public void addStep(JourneyStep step) {
        // Appends at the end. A repeated or null step is stored as given.
        this.steps.add(step);
    }

    public boolean isProtected() {
        return isProtected;
    }

    public void setProtected(boolean aProtected) {
        isProtected = aProtected;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public boolean isBeta() {
        return beta;
    }

    public void setBeta(boolean beta) {
        this.beta = beta;
    }
}
