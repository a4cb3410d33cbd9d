// Stands in for com.cleveroad.audiovisualization.GLAudioVisualizationView (audiovisualization
// 1.0.1, served, but a GLSurfaceView that starts a GL thread once inflated): a plain View, as the
// code only looks it up.
package com.cleveroad.audiovisualization;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GLAudioVisualizationView extends View {

    public GLAudioVisualizationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
