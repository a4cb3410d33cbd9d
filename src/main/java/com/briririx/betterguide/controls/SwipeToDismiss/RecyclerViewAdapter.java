/*
 * Passes each call straight through to the wrapped RecyclerView, so SwipeToDismissTouchListener
 * works against this narrow type.
 */
package com.briririx.betterguide.controls.SwipeToDismiss;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The RecyclerView seen by SwipeToDismissTouchListener: its size, its rows on screen and their
 * adapter positions.
 */
public class RecyclerViewAdapter {
    private final RecyclerView recyclerView;

    public RecyclerViewAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public Context getContext() {
        return recyclerView.getContext();
    }

    public int getWidth() {
        return recyclerView.getWidth();
    }

    public int getChildCount() {
        return recyclerView.getChildCount();
    }

    public View getChildAt(int index) {
        return recyclerView.getChildAt(index);
    }

    public int getChildPosition(View child) {
        // Returns NO_POSITION for a row that is not bound to an adapter position. The swipe
        // listener checks for that value before tracking a row.
        return recyclerView.getChildAdapterPosition(child);
    }

    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        recyclerView.requestDisallowInterceptTouchEvent(disallow);
    }
}
