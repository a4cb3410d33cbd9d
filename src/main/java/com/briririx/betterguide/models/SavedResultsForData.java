/*
 * Wraps a map from String keys to VoiceData values, which starts as an empty HashMap. The setter
 * swaps in the caller's map itself, so passing null makes the getter return null.
 */
package com.briririx.betterguide.models;

import android.support.annotation.Keep;

import java.util.HashMap;

@Keep
public class SavedResultsForData {
    private HashMap<String, VoiceData> voiceDataHashMap = new HashMap<>();

    public HashMap<String, VoiceData>  getVoiceDataHashMap() {
        return voiceDataHashMap;
    }

    public void setVoiceDataHashMap(HashMap<String, VoiceData>  voiceDataHashMap) {
        this.voiceDataHashMap = voiceDataHashMap;
    }
}
