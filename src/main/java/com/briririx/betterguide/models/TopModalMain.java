/*
 * Wraps a list of TopModal entries that starts empty. The getter returns the live list and the
 * setter replaces it with the caller's list.
 */
package com.briririx.betterguide.models;

import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public class TopModalMain {
    private ArrayList<TopModal> topModals = new ArrayList<>();

    public ArrayList<TopModal> getTopModals() {
        return topModals;
    }

    public void setTopModals(ArrayList<TopModal> topModals) {
        this.topModals = topModals;
    }
}
