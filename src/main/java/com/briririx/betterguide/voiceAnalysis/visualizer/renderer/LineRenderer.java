package com.briririx.betterguide.voiceAnalysis.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws a waveform capture (8-bit unsigned samples, 128 = silence) as a line across the view with
 * paint, over the previous capture drawn with fadePaint at half its alpha, so the line leaves a
 * fading trace. With cycleColor the line's hue turns a little on each capture.
 */
public class LineRenderer {
    private final Paint paint;
    private final Paint fadePaint;
    private final boolean cycleColor;
    private float[] points;
    private float[] previousPoints;
    private float hue;

    public LineRenderer(Paint paint, Paint fadePaint, boolean cycleColor) {
        this.paint = paint;
        // Copied so halving the alpha leaves the caller's paint unchanged, e.g. alpha 255 becomes
        // 127 here.
        this.fadePaint = new Paint(fadePaint);
        this.fadePaint.setAlpha(fadePaint.getAlpha() / 2);
        this.cycleColor = cycleColor;
    }

    public void render(Canvas canvas, byte[] waveform, Rect rect) {
        // The last capture's points are kept for the trace; the older array is reused when it fits.
        float[] last = points;
        // One segment per pair of neighbouring samples, 4 floats each: 1024 samples give 1023
        // segments, 4092 floats. A single sample gives an empty array and no line.
        int size = (waveform.length - 1) * 4;
        points = previousPoints != null && previousPoints.length == size ? previousPoints : new float[size];
        previousPoints = last;
        for (int i = 0; i < waveform.length - 1; i++) {
            points[i * 4] = rect.width() * i / (float) (waveform.length - 1);
            // Adding 128 in a byte turns the unsigned sample signed: 128 becomes 0 (mid-height),
            // 255 becomes 127 (just above the bottom), 0 becomes -128 (the top edge).
            points[i * 4 + 1] = rect.height() / 2f + ((byte) (waveform[i] + 128)) * (rect.height() / 2f) / 128f;
            points[i * 4 + 2] = rect.width() * (i + 1) / (float) (waveform.length - 1);
            points[i * 4 + 3] = rect.height() / 2f + ((byte) (waveform[i + 1] + 128)) * (rect.height() / 2f) / 128f;
        }
        if (cycleColor) {
            // 2 degrees per capture, so the hue comes round in 180 captures; the paint's alpha is
            // kept.
            hue = (hue + 2f) % 360f;
            paint.setColor(Color.HSVToColor(paint.getAlpha(), new float[]{hue, 1f, 1f}));
        }
        // Null on the first render, so the first capture has no trace.
        if (previousPoints != null) {
            canvas.drawLines(previousPoints, fadePaint);
        }
        canvas.drawLines(points, paint);
    }
}
