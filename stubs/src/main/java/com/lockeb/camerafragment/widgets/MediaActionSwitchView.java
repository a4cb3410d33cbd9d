// Stands in for com.lockeb.camerafragment.widgets.MediaActionSwitchView (a fork of florent37's CameraFragment, not
// served): the button that switches between photo and video; it shows the action it switches to.
package com.lockeb.camerafragment.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class MediaActionSwitchView extends Button {

    public MediaActionSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        displayActionWillSwitchVideo();
    }

    public void displayActionWillSwitchPhoto() {
        setText("Photo");
    }

    public void displayActionWillSwitchVideo() {
        setText("Video");
    }
}
