/*
 * Event value wrapping one Journey passed in at construction; getJourney returns that same
 * reference.
 */
package com.briririx.betterguide.events;

import com.briririx.betterguide.models.Journey;

public class SyncStateEvent {
    private Journey journey;

    public SyncStateEvent(Journey downloadedJourney) {
        this.journey = downloadedJourney;
    }

    public Journey getJourney() {
        return journey;
    }
}
