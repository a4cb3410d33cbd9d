/*
 * Event value holding one count, set by its constructor and not changed afterward.
 */
package com.briririx.betterguide.events;

public class HistoryLoadCompleteEvent {
    private int count;

    public HistoryLoadCompleteEvent(int count) {
        this.count = count;
    }
}
