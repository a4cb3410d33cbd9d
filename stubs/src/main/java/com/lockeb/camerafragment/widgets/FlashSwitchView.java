// Stands in for com.lockeb.camerafragment.widgets.FlashSwitchView (a fork of florent37's CameraFragment, not
// served): the button that cycles the flash mode; it shows the current mode.
package com.lockeb.camerafragment.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FlashSwitchView extends Button {

    public FlashSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        displayFlashOff();
    }

    public void displayFlashOff() {
        setText("Flash off");
    }

    public void displayFlashOn() {
        setText("Flash on");
    }

    public void displayFlashAuto() {
        setText("Flash auto");
    }
}
