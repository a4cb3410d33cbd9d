package com.briririx.betterguide.models;

import android.support.annotation.Keep;

import java.util.ArrayList;

/**
 * A profile's organ names in the order of its last voice analysis; userid holds the profile id.
 */
@Keep
public class TopModal {

    private String userid;

    /**
     * Starts empty. The order follows the last analysis, so sorting the list loses that meaning.
     */
    private ArrayList<String> organs = new ArrayList<>();

    public TopModal() {
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public ArrayList<String> getOrgans() {
        return organs;
    }

    public void setOrgans(ArrayList<String> organs) {
        this.organs = organs;
    }
}
