package com.briririx.betterguide.events;

/**
 * Pairs a phase name with its index; both are set once in the constructor and never change
 * afterwards.
 */
public class PhaseChangeEvent {
    private String phaseName;
    private int phaseIndex;

    /**
     * Creates a new phase change event.
     * @param phaseName - The name of the new phase
     * @param phaseIndex - The index of the new phase
     */
    public PhaseChangeEvent(String phaseName, int phaseIndex) {
        this.phaseIndex = phaseIndex;
        this.phaseName = phaseName;
    }
}
