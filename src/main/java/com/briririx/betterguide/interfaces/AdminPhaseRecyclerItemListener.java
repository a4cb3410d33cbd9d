package com.briririx.betterguide.interfaces;

/**
 * Listener interface for Admin Phase Recycler item
 */
public interface AdminPhaseRecyclerItemListener {
  /**
   * Passes the adapter position of the clicked phase item.
   */
  void onPhaseItemClicked(int position);
}
