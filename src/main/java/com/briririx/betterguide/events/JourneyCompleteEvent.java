/*
 * Event value wrapping a journey name given to its constructor.
 */
package com.briririx.betterguide.events;

public class JourneyCompleteEvent {
    private String journeyName;

    public JourneyCompleteEvent(String journeyName) {
        this.journeyName = journeyName;
    }
}
