/*
 * Holds one journey as a Realm record keyed by journeyId. Its display text, flags, ordering and
 * timestamps are stored as independent fields. Steps, phases and sync state refer back to it only
 * through the same journeyId string, so removing or changing a journey here does not touch those
 * records. The getters and setters are plain. Once the object is managed by Realm, each setter
 * writes to the database and must run inside a write transaction.
 */
package com.briririx.betterguide.database;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;

/*
Journey (Guide) POJO
 */

public class JourneyRealm extends RealmObject {
    private String description;
    private String subDescription;
    /**
     * Indexed for queries or sorting on the added timestamp. dateModified below is not indexed,
     * and nothing here updates it when other setters run.
     */
    @Index private long dateAdded;
    private long dateModified;
    /**
     * Indexed so journeys can be looked up by the profile id they were saved under. No code here
     * ties this value to isCustom.
     */
    @Index private String customProfileId;
    private boolean beta;

    private boolean isProtected;
    private String password;
    private String sharedBy;
    private boolean isShared;
    /**
     * Indexed for filtering on this flag. The field names start with "is" but the setters drop it,
     * so isProtected, isShared and isCustom are written through setProtected, setShared and
     * setCustom.
     */
    @Index private boolean isCustom;
    private String itinerary;
    private int order;
    private String imageName;
    /**
     * Primary key, and also the value that the step, phase and sync records hold to point back at
     * this journey.
     */
    @PrimaryKey private String journeyId;
    private String journeyName;

    public JourneyRealm() {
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

    public String getCustomProfileId() {
        return customProfileId;
    }

    public void setCustomProfileId(String customProfileId) {
        this.customProfileId = customProfileId;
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
