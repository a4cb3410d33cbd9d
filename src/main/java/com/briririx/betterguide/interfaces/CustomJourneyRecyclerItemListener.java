package com.briririx.betterguide.interfaces;

import android.support.v7.widget.RecyclerView;

/**
 * Listener interface for Custom Journey Recycler item
 */
public interface CustomJourneyRecyclerItemListener {
  /**
   * Passes the whole holder so the receiver can read its position or views.
   */
  void onViewHolderClicked(RecyclerView.ViewHolder holder);
}
