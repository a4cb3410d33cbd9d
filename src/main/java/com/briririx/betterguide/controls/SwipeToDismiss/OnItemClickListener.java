package com.briririx.betterguide.controls.SwipeToDismiss;

import android.view.View;

/**
 * Taps and long presses on a list row, as told by SwipeableItemClickListener: view is the touched
 * view of the row that has an id (the row itself when none has), position the row's adapter
 * position.
 */
public interface OnItemClickListener {
    /**
     * Called on a single tap; position is never RecyclerView.NO_POSITION.
     */
    void onItemClick(View view, int position);

    /**
     * Called on a long press, with the same view and position rules.
     */
    void onItemLongClick(View view, int position);
}
