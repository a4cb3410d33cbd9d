/*
 * A mutable holder for one account: its id, its name, the app version name and code that wrote it,
 * and its list of Profile entries. All of these go through plain getters and setters.
 */
package com.briririx.betterguide.models;

import android.support.annotation.Keep;

import java.util.ArrayList;

/**
 * An account as written to Firebase under users/<uniqueId>, with the app version that wrote it.
 */
@Keep
public class UserItem {

    private String userId;

    private String name;

    private String appVersionName;

    private int appVersionCode;

    /**
     * Starts as an empty list, so an instance built with no arguments returns an empty list rather
     * than null. The constructor and setProfiles replace it with the given reference, which may be
     * null.
     */
    private ArrayList<Profile> profiles = new ArrayList<>();

    public UserItem() {
    }

    public UserItem(String userId, String name, String appVersionName, int appVersionCode, ArrayList<Profile> profiles) {
        this.userId = userId;
        this.name = name;
        this.appVersionName = appVersionName;
        this.appVersionCode = appVersionCode;
        this.profiles = profiles;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    /**
     * Returns the held list itself, not a copy, so a caller's changes to it change this object.
     */
    public ArrayList<Profile> getProfiles() {
        return profiles;
    }

    public void setProfiles(ArrayList<Profile> profiles) {
        this.profiles = profiles;
    }
}
