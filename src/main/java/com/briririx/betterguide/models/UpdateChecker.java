/*
 * A mutable holder for one release description: a version name and code, two note texts, two link
 * strings and two flags. Each field is read and written through a plain getter and setter, with no
 * checks and no derived values.
 */
package com.briririx.betterguide.models;

import android.support.annotation.Keep;

/**
 * The latest release as read from the Firebase "version" node; updateAvailable is set by the app
 * after comparing latestVersionCode with its own. Firebase needs the no-arg constructor and the
 * bean accessors.
 */
@Keep
public class UpdateChecker {

    private String latestVersionName;

    /**
     * The version number as an int; it stays 0 when nothing sets it, as after the no-arg
     * constructor.
     */
    private int latestVersionCode;

    private String releaseNotes;

    /**
     * Neither constructor sets this or updateLink, so they stay null until their setters are
     * called.
     */
    private String whatsNewNotes;

    private String updateLink;

    private String downloadUrl;

    /**
     * Starts false and only changes through setMajorUpdate.
     */
    private boolean majorUpdate;

    private boolean updateAvailable;

    /**
     * Leaves every string null, the code 0 and both flags false; callers fill the fields through
     * the setters.
     */
    public UpdateChecker() {
    }

    /**
     * Sets five of the eight fields; whatsNewNotes and updateLink stay null and majorUpdate stays
     * false.
     */
    public UpdateChecker(String latestVersionName, int latestVersionCode, String releaseNotes, String downloadUrl, boolean updateAvailable) {
        this.latestVersionName = latestVersionName;
        this.latestVersionCode = latestVersionCode;
        this.releaseNotes = releaseNotes;
        this.downloadUrl = downloadUrl;
        this.updateAvailable = updateAvailable;
    }

    public String getLatestVersionName() {
        return latestVersionName;
    }

    public void setLatestVersionName(String latestVersionName) {
        this.latestVersionName = latestVersionName;
    }

    public int getLatestVersionCode() {
        return latestVersionCode;
    }

    public void setLatestVersionCode(int latestVersionCode) {
        this.latestVersionCode = latestVersionCode;
    }

    public String getReleaseNotes() {
        return releaseNotes;
    }

    public void setReleaseNotes(String releaseNotes) {
        this.releaseNotes = releaseNotes;
    }

    public String getWhatsNewNotes() {
        return whatsNewNotes;
    }

    public void setWhatsNewNotes(String whatsNewNotes) {
        this.whatsNewNotes = whatsNewNotes;
    }

    public String getUpdateLink() {
        return updateLink;
    }

    public void setUpdateLink(String updateLink) {
        this.updateLink = updateLink;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public boolean isMajorUpdate() {
        return majorUpdate;
    }

    public void setMajorUpdate(boolean majorUpdate) {
        this.majorUpdate = majorUpdate;
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public void setUpdateAvailable(boolean updateAvailable) {
        this.updateAvailable = updateAvailable;
    }
}
