/*
 * Event value holding one count, set only by its constructor.
 */
package com.briririx.betterguide.events;

public class CustomJourneyLoadCompleteEvent {
    private int count;

    public CustomJourneyLoadCompleteEvent(int count) {
        this.count = count;
    }
}
