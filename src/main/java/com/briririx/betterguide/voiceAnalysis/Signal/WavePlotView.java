/*
 * Hosts a HarmGraph, calling advancePreset once at creation, and draws it on a transparent,
 * software-rendered view; onDraw asks for another redraw after each draw, so it keeps repainting
 * frame after frame.
 */
package com.briririx.betterguide.voiceAnalysis.Signal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class WavePlotView extends View {
    private int hashCode = 0;
    private HarmGraph graph;

    public WavePlotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGraph();
    }

    public WavePlotView(Context context) {
        super(context);
        initGraph();
    }

    /**
     * A value different from the stored one calls advancePreset once; a stored value of 0 adds
     * another call every time, so switching from nonzero to 0 calls it twice.
     */
    public void setHashCode(int hashCode) {
        if(hashCode != this.hashCode) {
            graph.advancePreset();
            this.hashCode = hashCode;
        }
        if(this.hashCode == 0) {
            graph.advancePreset();
        }
    }

    private void initGraph() {
        setBackgroundColor(Color.TRANSPARENT);
        graph = new HarmGraph();
        graph.advancePreset();
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        graph.draw(canvas);
        postInvalidate();
    }
}
