package com.briririx.betterguide.interfaces;

/**
 * Shared Journeys Recycler Item Listener.
 */
public interface SharedJourneysRecyclerItemListener {

  /**
   * Delete requests and opens both pass the adapter position of the journey.
   */
  void onSharedJourneyDeleteRequested(int position);

  void onSharedJourneyOpened(int position);
}
