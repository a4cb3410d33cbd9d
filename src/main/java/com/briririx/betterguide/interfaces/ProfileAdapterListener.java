/*
 * Callbacks an adapter uses to report a tap or a long press on a profile, each passing the list
 * and the index.
 */
package com.briririx.betterguide.interfaces;

import com.briririx.betterguide.models.Profile;

import java.util.ArrayList;

/**
 * Listener interface for Profile Adapter
 */

public interface ProfileAdapterListener {
  void onProfileSelected(ArrayList<Profile> profiles, int position);

  void onProfileLongPressed(ArrayList<Profile> profiles, int position);
}
