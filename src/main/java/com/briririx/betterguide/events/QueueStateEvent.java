/*
 * Event value holding a queue size given to its constructor.
 */
package com.briririx.betterguide.events;

public class QueueStateEvent {
    private int queueSize;

    public QueueStateEvent(int queueSize) {
        this.queueSize = queueSize;
    }
}
