package com.briririx.betterguide.events;

import com.briririx.betterguide.models.Journey;

/**
 * Pairs a journey with its sync progress as a double; the class does not check or clamp the value
 * range, so listeners get exactly what the sender passed.
 */
public class SyncProgressEvent {
    private Journey journey;
    private double progress;

    /**
     * Creates a new sync progress event.
     * @param journey - The journey the progress refers to.
     * @param progress  - The progress of the journey's sync.
     */
    public SyncProgressEvent(Journey journey, double progress) {
        this.journey = journey;
        this.progress = progress;
    }

    /**
     * @return The journey the progress refers to.
     */
    public Journey getJourney() {
        return journey;
    }

    /**
     * @return The progress of the journey's sync.
     */
    public double getProgress() {
        return progress;
    }
}
