package com.briririx.betterguide.interfaces;

/**
 * Listener interface for Generic Recycler item
 */
public interface GenericRecyclerItemListener {
  /**
   * Passes the adapter position of the clicked item.
   */
  void onItemClicked(int position);
}
