package com.briririx.betterguide.interfaces;

import com.briririx.betterguide.models.JourneyPhase;

import java.util.ArrayList;

/**
 * Listener interface for Journey Phases Recycler
 */

public interface JourneyRecyclerItemListener {
  /**
   * Passes the full phase list together with the index of the selected phase.
   */
  void onJourneyPhaseSelected(ArrayList<JourneyPhase> phases, int position);
}
