/*
 * Callbacks for a settings list; a click also receives a Context, while a change receives only the
 * affected SettingModel.
 */
package com.briririx.betterguide.interfaces;

import android.content.Context;

import com.briririx.betterguide.models.SettingModel;

/**
 * Settings Recycler Item Listener Interface
 */
public interface SettingsRecyclerItemListener {

  void onSettingClicked(Context context, SettingModel settingsItem);

  void onSettingChanged(SettingModel settingsItem);
}
