package com.briririx.betterguide.models;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The login (or sign-up) reply as Gson reads it, kept in Prefs under "dataLogin". The account's
 * profiles come from the reply's "profile" array; name, image, profileId and uniqueId are then
 * set to the profile chosen on the profile screen.
 */
@Keep
public class DataLogin {

    /**
     * Fields without SerializedName are read and written under their Java names. Renaming one
     * loses that value in the data already kept in Prefs.
     */
    private String name;

    private String image;

    @SerializedName("profile_id")
    private String profileId;

    @SerializedName("unique_id")
    private String uniqueId;

    /**
     * The lists start empty, so callers clear or add to them without a null check.
     */
    @SerializedName("profile")
    private ArrayList<Profile> profiles = new ArrayList<>();

    private ArrayList<ItemModal> itemModals = new ArrayList<>();

    /**
     * Ids of the profiles that went through the permission screens.
     */
    private ArrayList<String> saveStatuses = new ArrayList<>();

    /**
     * Gson builds the object with this constructor, so the empty lists stay when the reply has no
     * such keys.
     */
    public DataLogin() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public ArrayList<Profile> getProfiles() {
        return profiles;
    }

    /**
     * Setting null here undoes the empty default, and the getter then returns null.
     */
    public void setProfiles(ArrayList<Profile> profiles) {
        this.profiles = profiles;
    }

    public ArrayList<ItemModal> getItemModals() {
        return itemModals;
    }

    public void setItemModals(ArrayList<ItemModal> itemModals) {
        this.itemModals = itemModals;
    }

    public ArrayList<String> getSaveStatuses() {
        return saveStatuses;
    }

    public void setSaveStatuses(ArrayList<String> saveStatuses) {
        this.saveStatuses = saveStatuses;
    }
}
