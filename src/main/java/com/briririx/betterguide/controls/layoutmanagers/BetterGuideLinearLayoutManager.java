package com.briririx.betterguide.controls.layoutmanagers;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The linear layout manager of the custom journey list.
 */
public class BetterGuideLinearLayoutManager extends LinearLayoutManager {

    /**
     * orientation is LinearLayoutManager.VERTICAL or HORIZONTAL; reverseLayout lays out items from
     * the end.
     */
    public BetterGuideLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
