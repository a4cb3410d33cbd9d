/*
 * Builds the side navigation entries as a new list on every call. It starts with eight fixed names
 * in display order. Extra entries follow when the email of the first profile in the login data,
 * held by AppController, matches one of two fixed addresses, compared without regard to case.
 */
package com.briririx.betterguide.models;

import android.support.annotation.Keep;

import com.briririx.betterguide.manager.AppController;

import java.util.ArrayList;

@Keep
public class NavMenuItem {

    private String itemName;

    /**
     * Private, so instances come only from getNavMenuItems.
     */
    private NavMenuItem(String itemName) {
        this.itemName = itemName;
    }


    public static ArrayList<NavMenuItem> getNavMenuItems() {
        ArrayList<NavMenuItem> navMenuItems = new ArrayList<>();

        navMenuItems.add(new NavMenuItem("Profiles"));
        navMenuItems.add(new NavMenuItem("Voice Analysis"));
        navMenuItems.add(new NavMenuItem("Results"));
        navMenuItems.add(new NavMenuItem("Discover"));
        navMenuItems.add(new NavMenuItem("Cleanse History"));
        navMenuItems.add(new NavMenuItem("Create"));
        navMenuItems.add(new NavMenuItem("Shared Journeys"));
        navMenuItems.add(new NavMenuItem("Talk with us"));

        // Needs AppController to hold login data with at least one profile. get(0) on an empty
        // list throws IndexOutOfBoundsException, and a null email throws NullPointerException at
        // the first comparison.
        String emailToCheck = AppController.getInstance().getDataLogin().getProfiles().get(0).getEmail();

        // Certain accounts get extra admin menu items
        if (emailToCheck.equalsIgnoreCase("lead@company.example")) {
            navMenuItems.add(new NavMenuItem("Admin Mode"));
            navMenuItems.add(new NavMenuItem("Generator"));
            navMenuItems.add(new NavMenuItem("VA Results"));
        }

        // Kept as a separate check. The two addresses differ, so at most one branch runs. A match
        // on the first address gives 11 items ending in VA Results, a match on this one gives 9,
        // and any other email gives 8.
        if (emailToCheck.equalsIgnoreCase("reviewer@company.example")) {
            navMenuItems.add(new NavMenuItem("VA Results"));
        }

        return navMenuItems;
    }


    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
