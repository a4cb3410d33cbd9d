/*
 * Event value holding a custom journey name, fixed when constructed.
 */
package com.briririx.betterguide.events;

public class CustomJourneyChangeEvent {
    private String journeyName;

    public CustomJourneyChangeEvent(String journeyName) {
        this.journeyName = journeyName;
    }
}
