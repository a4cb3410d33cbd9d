package com.briririx.betterguide.interfaces;

/**
 * Shared Journeys Recycler Item Listener.
 */
public interface SharedJourneysRecyclerItemListener {

  /**
   * Click and delete events both pass the adapter position of the journey.
   */
  void onSharedJourneyClicked(int position);

  void onSharedJourneyDeleted(int position);
}
