/*
 * Plots the most recent blocks of short samples as overlaid line graphs on a SurfaceView.
 * pushSamples keeps at most six blocks in a queue, oldest first, then locks the surface, clears
 * it, redraws every queued block through drawWave and posts the result, all inside the object's
 * lock.
 */
package com.briririx.betterguide.voiceAnalysis.Signal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.util.LinkedList;

public class WaveformView extends SurfaceView {
    private final LinkedList<short[]> mAmplitudes = new LinkedList<>();
    private final Paint mPaint = new Paint();

    public WaveformView(final Context context) {
        this(context, null, 0);
    }

    public WaveformView(final Context context, final AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public WaveformView(final Context context, final AttributeSet attributeSet,
                        final int defStyle) {
        super(context, attributeSet, defStyle);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(0);
        mPaint.setAntiAlias(true);
    }

    public synchronized void pushSamples(final short[] amplitudes) {
        short[] nextArray;

        // At six blocks the oldest array is removed and overwritten in place instead of
        // allocating; arraycopy needs the new block to be no longer than that array, and a shorter
        // block leaves the old tail samples in it.
        if (mAmplitudes.size() == 6) {
            nextArray = mAmplitudes.removeFirst();
            System.arraycopy(amplitudes, 0, nextArray, 0, amplitudes.length);
        } else {
            nextArray = amplitudes.clone();
        }
        mAmplitudes.addLast(nextArray);


        final Canvas canvas = getHolder().lockCanvas();
        // lockCanvas returns null while the surface isn't available; the block stays queued but
        // nothing is drawn.
        if (canvas != null) {
            drawWave(canvas);
            getHolder().unlockCanvasAndPost(canvas);
        }
    }

    private void drawWave(final Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        int translationX = 0;

        float max = getWidth();
        float maxY = getHeight() / 2f;

        translationX += 6 * 6;
        for (short[] amplitudes : mAmplitudes) {

            mPaint.setColor(Color.parseColor("#236699"));

            float lastX = -1;
            float lastY = 100;

            // Draw the amplitudes as a line graph

            for (int x = 0; x < max; x++) {
                // Column x reads the sample at index x/width*length and maps 0 to the vertical
                // middle and ±8192 (1<<13) to the bottom and top edges; e.g. height 400 and sample
                // 4096 give 4096/8192*200+200 = 300.
                float y = amplitudes[(int) (((float) x / max) * amplitudes.length)] / (float) (1 << 13) * maxY + maxY;


                if (lastX != -1) {
                    canvas.drawLine(lastX, lastY, x, y, mPaint);
                }

                lastX = x;
                lastY = y;
            }

            translationX += 6 * 6;
        }
    }
}
