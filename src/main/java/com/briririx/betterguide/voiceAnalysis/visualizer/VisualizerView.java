/*
 * A View that keeps the latest waveform capture and passes it to each added LineRenderer on every
 * draw. link() attaches a capture listener to an AudioTrack's session. Each capture is copied,
 * stored and followed by invalidate(), so the next onDraw uses fresh bytes. release() drops both
 * the capture source and the stored bytes.
 */
package com.briririx.betterguide.voiceAnalysis.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioTrack;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import com.briririx.betterguide.voiceAnalysis.visualizer.renderer.LineRenderer;

import java.util.ArrayList;

/**
 * Draws the waveform of a playing AudioTrack with its renderers. link() captures the track's
 * output through android.media.audiofx.Visualizer on its audio session; where that is not
 * available (no audio effects, no permission) nothing is captured and nothing is drawn.
 */
public class VisualizerView extends View {
    /**
     * Renderers draw in the order they were added, so later ones paint over earlier ones.
     */
    private final ArrayList<LineRenderer> renderers = new ArrayList<>();
    private final Rect rect = new Rect();
    private Visualizer visualizer;
    /**
     * Null means there is nothing to draw; the listener sets it and release clears it.
     */
    private byte[] waveform;

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addRenderer(LineRenderer renderer) {
        renderers.add(renderer);
    }

    public void link(AudioTrack audioTrack) {
        // Releasing first means that linking a second track frees the earlier Visualizer rather
        // than keeping two.
        release();
        try {
            visualizer = new Visualizer(audioTrack.getAudioSessionId());
            // Index 1 of getCaptureSizeRange is the largest supported capture size.
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            // Captures arrive at half the maximum rate; the flags ask for waveform data (true) and
            // no FFT data (false), so onFftDataCapture gets no FFT captures.
            visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer v, byte[] bytes, int samplingRate) {
                    // Copied so the stored array stays unchanged whatever happens to the
                    // callback's buffer afterwards.
                    waveform = bytes.clone();
                    invalidate();
                }

                @Override
                public void onFftDataCapture(Visualizer v, byte[] bytes, int samplingRate) {
                }
            }, Visualizer.getMaxCaptureRate() / 2, true, false);
            visualizer.setEnabled(true);
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            // Any failure in the constructor, the setters or native loading is undone here,
            // leaving visualizer null and nothing drawn.
            release();
        }
    }

    /**
     * Stops capturing and clears the drawing.
     */
    public void release() {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
        waveform = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (waveform == null) {
            return;
        }
        // One Rect is reused on every draw instead of a new one being allocated inside onDraw.
        rect.set(0, 0, getWidth(), getHeight());
        for (LineRenderer renderer : renderers) {
            renderer.render(canvas, waveform, rect);
        }
    }
}
