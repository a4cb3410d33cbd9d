package com.briririx.betterguide.interfaces;

import com.briririx.betterguide.models.JourneyPhase;

/**
 * Listener interface for Journey Album Recycler item
 */
public interface JourneyAlbumRecyclerItemListener {
  /**
   * Passes the clicked phase itself along with its position in the album.
   */
  void onAlbumPhaseClicked(JourneyPhase phase, int position);

  void onAlbumRefreshed();
}
