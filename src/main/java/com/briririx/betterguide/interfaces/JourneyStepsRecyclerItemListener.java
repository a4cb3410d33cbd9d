package com.briririx.betterguide.interfaces;

import com.briririx.betterguide.models.JourneyStep;

import java.util.ArrayList;

/**
 * Listener interface for Journey Steps Recycler
 */

public interface JourneyStepsRecyclerItemListener {
  /**
   * Passes the full step list together with the index of the selected step.
   */
  void onJourneyStepSelected(ArrayList<JourneyStep> steps, int position);
}
