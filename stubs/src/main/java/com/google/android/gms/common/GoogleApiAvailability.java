// Stand-in for com.google.android.gms.common.GoogleApiAvailability (Play services): asks the package
// manager whether the Play-services package is installed.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();
    private static final String GMS_PACKAGE = "com.google.android.gms";
    // ConnectionResult codes.
    private static final int SUCCESS = 0;
    private static final int SERVICE_MISSING = 1;

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    /**
     * Only whether the package is installed is checked here, so the result is SUCCESS or
     * SERVICE_MISSING. Play services also reports outdated, disabled or invalid installs with
     * other codes.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
            return SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
    }

    public String getErrorString(int errorCode) {
        switch (errorCode) {
            case SUCCESS:
                return "SUCCESS";
            case SERVICE_MISSING:
                return "SERVICE_MISSING";
            default:
                return "UNKNOWN_ERROR_CODE(" + errorCode + ")";
        }
    }
}
