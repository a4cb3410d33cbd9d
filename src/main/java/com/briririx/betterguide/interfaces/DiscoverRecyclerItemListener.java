package com.briririx.betterguide.interfaces;

/**
 * Listener interface for Discover Phases Recycler item
 */

public interface DiscoverRecyclerItemListener {

  /**
   * Click, long-click and action events each pass the adapter position of the item.
   */
  void onDiscoverItemClicked(int position);

  void onDiscoverItemLongClicked(int position);

  void onDiscoverItemAction(int position);
}
