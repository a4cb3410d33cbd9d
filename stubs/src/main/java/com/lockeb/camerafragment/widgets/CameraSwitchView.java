// Stands in for com.lockeb.camerafragment.widgets.CameraSwitchView (a fork of florent37's CameraFragment, not
// served): the button that switches between the front and back camera; it shows the current one.
package com.lockeb.camerafragment.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class CameraSwitchView extends Button {

    public CameraSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        displayFrontCamera();
    }

    public void displayFrontCamera() {
        setText("Front");
    }

    public void displayBackCamera() {
        setText("Back");
    }
}
