/*
 * Feeds every event the RecyclerView lets it intercept to a GestureDetector. A single tap's up
 * makes onInterceptTouchEvent report onItemClick and take the event. A long press is reported from
 * the detector's own callback instead. Both paths find the row under the finger, then walk down
 * its view tree to the touched view.
 */
package com.briririx.betterguide.controls.SwipeToDismiss;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Turns taps and long presses on the rows of a RecyclerView into OnItemClickListener calls. The
 * view reported is the innermost visible view with an id under the finger, so a row's buttons
 * (delete, undo, copy) can be told apart from the row; the row itself when none has an id.
 */
public class SwipeableItemClickListener implements RecyclerView.OnItemTouchListener {
    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;
    /**
     * Set on every intercepted event and read by onLongPress: the list the latest event came from.
     */
    private RecyclerView recyclerView;

    public SwipeableItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // True only on the tap's up event, which is when onInterceptTouchEvent sends the
                // click; downs and moves return false.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    int position = recyclerView.getChildAdapterPosition(child);
                    if (position != RecyclerView.NO_POSITION) {
                        SwipeableItemClickListener.this.listener.onItemLongClick(touchedView(child, e), position);
                    }
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        recyclerView = view;
        if (gestureDetector.onTouchEvent(e)) {
            View child = view.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                int position = view.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(touchedView(child, e), position);
                    // Returning true makes the RecyclerView send the rest of this gesture to
                    // onTouchEvent below, which does nothing.
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * e is in the RecyclerView's coordinates; row is one of its children.
     */
    private View touchedView(View row, MotionEvent e) {
        // Converts to row-local coordinates by removing the row's offset and its translation,
        // since a swiped row is drawn shifted. Example: x 300, left 0 and translationX 100 give
        // 200.
        View touched = findView(row, e.getX() - row.getLeft() - row.getTranslationX(), e.getY() - row.getTop() - row.getTranslationY());
        return touched != null ? touched : row;
    }

    private View findView(View view, float x, float y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            Rect rect = new Rect();
            // Walks children last to first, so where children overlap, the one drawn on top wins.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                child.getHitRect(rect);
                if (child.getVisibility() == View.VISIBLE && rect.contains((int) x, (int) y)) {
                    // The hit rect is in the parent's coordinates, so it is tested first, then the
                    // point is shifted into the child's own coordinates for the recursion.
                    View touched = findView(child, x - child.getLeft(), y - child.getTop());
                    if (touched != null) {
                        return touched;
                    }
                }
            }
        }
        // A view with no id returns null, so the search carries on with its siblings, or the
        // caller falls back to the row.
        return view.getId() != View.NO_ID ? view : null;
    }
}
