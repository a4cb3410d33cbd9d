package com.briririx.betterguide.voiceAnalysis.Signal;

import java.util.EventListener;

/**
 * Completion callback with no result value.
 */
public interface AsyncListener extends EventListener {
    /**
     * Invoked when task is complete.
     */
    void onComplete();
}
