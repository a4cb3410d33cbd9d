package com.briririx.betterguide.models;

import android.support.annotation.Keep;

import java.util.ArrayList;

/**
 * A named step of a journey with its own ordered phases.
 */
@Keep
public class JourneyStep {

    private String stepName;

    private int order;

    /**
     * Starts empty; addPhase appends in play order.
     */
    private ArrayList<JourneyPhase> phases = new ArrayList<>();

    public JourneyStep() {
    }

    public String getStepName() {
        return stepName;
    }

    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * Returns the step's own list, so changes made through it change the step.
     */
    public ArrayList<JourneyPhase> getPhases() {
        return phases;
    }

    public void addPhase(JourneyPhase phase) {
        this.phases.add(phase);
    }
}
