/*
 * A package-private holder that pairs a profile id with a status string. Both fields stay null
 * until their setters run, because there is no constructor that fills them.
 */
package com.briririx.betterguide.models;

import android.support.annotation.Keep;

@Keep
class SaveStatus {
    private String profileid;
    private String strStatus;

    public String getProfileid() {
        return profileid;
    }

    public void setProfileid(String profileid) {
        this.profileid = profileid;
    }

    public String getStrStatus() {
        return strStatus;
    }

    public void setStrStatus(String strStatus) {
        this.strStatus = strStatus;
    }


}
