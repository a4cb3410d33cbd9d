package com.briririx.betterguide.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The on/off switch of a settings row (model_settings); the row's holder listens to it as a
 * CompoundButton.
 */
public class SettingsSwitch extends Switch {

    /**
     * Inflating from layout XML needs this (Context, AttributeSet) constructor.
     */
    public SettingsSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
