// Stands in for com.lockeb.camerafragment.widgets.RecordButton (a fork of florent37's CameraFragment, not
// served): the shutter button; it shows what a tap will do.
package com.lockeb.camerafragment.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class RecordButton extends Button {

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        displayPhotoState();
    }

    public void displayVideoRecordStateReady() {
        setText("Record");
    }

    public void displayVideoRecordStateInProgress() {
        setText("Stop");
    }

    public void displayPhotoState() {
        setText("Take photo");
    }
}
