/*
 * Event value holding a journey name, set at construction and read back through getJourneyName.
 */
package com.briririx.betterguide.events;

public class JourneyChangeEvent {
    private String journeyName;
    public String getJourneyName() {
        return journeyName;
    }
    public JourneyChangeEvent(String journeyName) {
        this.journeyName = journeyName;
    }
}
