/*
 * Picks the dev or regular login call depending on the stored dev-mode setting; both point to the
 * same path. The returned Call has not run yet, so the caller must execute or enqueue it.
 */
package com.briririx.betterguide.server;

import com.briririx.betterguide.manager.NetworkManager;
import com.briririx.betterguide.manager.PrefsManager;

import java.util.HashMap;

import retrofit2.Call;

public class APIHelper {

    public static Call loginCall(HashMap map) {
        if (PrefsManager.getInstance().isDevMode()) {
            return NetworkManager.getInstance().getApi().loginDev(map);
        } else {
            return NetworkManager.getInstance().getApi().login(map);
        }
    }
}
