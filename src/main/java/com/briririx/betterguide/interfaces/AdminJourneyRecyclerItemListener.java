package com.briririx.betterguide.interfaces;

/**
 * Listener interface for Admin Journey Guide Recycler item
 */
public interface AdminJourneyRecyclerItemListener {
  /**
   * Passes the adapter position of the clicked journey item.
   */
  void onJourneyItemClicked(int position);
}
