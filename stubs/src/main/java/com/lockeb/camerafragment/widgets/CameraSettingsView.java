// Stands in for com.lockeb.camerafragment.widgets.CameraSettingsView (a fork of florent37's CameraFragment, not
// served): the button that opens the camera's settings.
package com.lockeb.camerafragment.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class CameraSettingsView extends Button {

    public CameraSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Settings");
    }
}
