/*
 * Callback through which an adapter reports a chosen phase, passing the whole list and its index.
 */
package com.briririx.betterguide.interfaces;

import com.briririx.betterguide.models.VoiceScanPhase;

import java.util.ArrayList;

/**
 * Listener interface for Deep Adapter
 */

public interface DeepAdapterListener {
  void onPhaseSelected(ArrayList<VoiceScanPhase> phases, int position);
}
