/*
 * A package-private carrier for one message string. The constructor sets it and getMessage reads
 * it, with no setter to change it later.
 */
package com.briririx.betterguide.models;

import android.support.annotation.Keep;

@Keep
class RefreshAdapterEvent {
    private String message;

    public RefreshAdapterEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
