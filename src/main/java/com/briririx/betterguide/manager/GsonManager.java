/*
 * Holds one shared Gson behind a lazily created singleton; getGson returns null until createGson
 * runs, and each createGson call replaces it.
 */
package com.briririx.betterguide.manager;

import com.google.gson.Gson;

public class GsonManager {

    private static GsonManager instance;

    public static GsonManager getInstance(){
        if (instance == null) {
            instance = new GsonManager();
        }

        return instance;
    }

    private GsonManager(){

    }

    private Gson gson;

    public Gson getGson() {
        return gson;
    }

    public void createGson(){
        gson = new Gson();
    }
}
