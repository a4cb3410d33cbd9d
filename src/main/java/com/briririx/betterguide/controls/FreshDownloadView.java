/*
 * Draws the ring, the arc and the label from the smaller padded side, so the widget stays a circle
 * centred in whatever box it is given. setProgress stores the value and invalidates, and onDraw
 * recomputes every size from the current bounds each time.
 */
package com.briririx.betterguide.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress of a journey row: a grey ring with the done part (0 to 100 %) drawn over it
 * clockwise from the top, and the percentage in the middle.
 */
public class FreshDownloadView extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Expected in 0 to 100: onDraw turns each point into 3.6 degrees of arc and prints the number
     * as is.
     */
    private int progress;

    public FreshDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#2D80FF"));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // size is the diameter: the smaller of the padded width and height. Example: 100 by 80
        // with no padding gives size 80 and stroke 8.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float stroke = size / 10f;
        // Centres the square in the padded area and insets it by half the stroke, because a stroke
        // is drawn centred on its path and would otherwise be clipped at the edges. Example: width
        // 100, size 80, stroke 8 gives left 14 and right 86.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f + stroke / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f + stroke / 2f;
        bounds.set(left, top, left + size - stroke, top + size - stroke);
        ringPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        canvas.drawArc(bounds, 0, 360, false, ringPaint);
        // An angle of 0 points at three o'clock, so starting at -90 begins at the top. A progress
        // of 25 sweeps 90 degrees.
        canvas.drawArc(bounds, -90, progress * 3.6f, false, progressPaint);
        textPaint.setTextSize(size / 4f);
        // ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline until the text sits vertically centred on the ring.
        canvas.drawText(progress + "%", bounds.centerX(), bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
    }
}
