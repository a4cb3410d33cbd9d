/*
 * A mutable holder for one child entry of a history record: an id, a step name and an index
 * position, each set through setters after the empty constructor. HistoryItem gathers these in its
 * childItems list.
 */
package com.briririx.betterguide.models;

import android.support.annotation.Keep;

@Keep
public class HistoryChildItem {

    private String childId;
    private String stepName;
    /**
     * Stays 0 until setIndexPosition is called, because the constructor does not set it.
     */
    private int indexPosition;

    public HistoryChildItem() {
    }

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public String getStepName() {
        return stepName;
    }

    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    public int getIndexPosition() {
        return indexPosition;
    }

    public void setIndexPosition(int indexPosition) {
        this.indexPosition = indexPosition;
    }
}
