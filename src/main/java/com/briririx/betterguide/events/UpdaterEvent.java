/*
 * Event exposing an UpdateChecker through a public final field assigned once by the constructor.
 */
package com.briririx.betterguide.events;

import com.briririx.betterguide.models.UpdateChecker;

public class UpdaterEvent {
    public final UpdateChecker updateChecker;

    public UpdaterEvent(UpdateChecker updateChecker) {
        this.updateChecker = updateChecker;
    }
}
