package com.briririx.betterguide.voiceAnalysis.Signal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.briririx.betterguide.R;

import java.util.Random;

/**
 * A view that draws randomized bar or pixel visualizations, optionally
 * fading out the previous frames.
 */
public class VisualizerView extends FrameLayout {
    private Paint barPaint, fadePaint;
    private int barColor;
    private float barSlotWidth, barInset;
    private int barCount;
    private int baseY;
    private Bitmap bitmap;
    private Canvas canvas;
    private int typeFlags;
    private Rect bounds = new Rect();
    private int drawMode = 0;

    /**
     * Determines the type of visualization that will be drawn on the screen
     */
    public enum Type {
        /**
         * Values are distinct bits so several types can be OR-ed together in the xml flags
         * attribute and tested with a bitwise AND.
         */
        BAR(1), PIXEL(2), FADE(4);

        private int value;

        Type(int value) {
            this.value = value;
        }

        /**
         * Gets an integer representing this Type
         * @return an integer representing this Type
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * Creates visualizations onscreen using a provided layout in xml
     * @param context the current context
     * @param attrs xml attributes
     */
    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //Obtain style attributes to construct drawing
        readAttributes(context, attrs);

        barPaint = new Paint();
        barPaint.setColor(barColor);

        fadePaint = new Paint();
        fadePaint.setColor(Color.argb(138, 255, 255, 255));
    }

    /**
     * Obtains style attributes so the visualizations can be customized from xml
     * @param context current context
     * @param attrs xml attributes
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(
                attrs, R.styleable.visualizerView);
        // With no attribute set this gives 20 bars, opaque white, BAR only and draw mode 0.
        barCount = array.getInteger(R.styleable.visualizerView_visBarCount, 20);
        barColor = array.getColor(R.styleable.visualizerView_visColor, Color.WHITE);
        typeFlags = array.getInt(R.styleable.visualizerView_visType, Type.BAR.getValue());
        drawMode = array.getInteger(R.styleable.visualizerView_visDrawMode,0);
        array.recycle();
    }

    /**
     * Sets a custom Y base position
     * @param baseY positions the onscreen visualization with this base
     */
    public void setBaseY(int baseY) {
        this.baseY = baseY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        bounds.set(0, 0, getWidth(), getHeight());

        // The backing bitmap is sized once from the first canvas and never resized, so later size
        // changes keep the first dimensions.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(),
                    Bitmap.Config.ARGB_8888);
        }
        if (this.canvas == null) {
            this.canvas = new Canvas(bitmap);
        }
        // More bars than pixels would make each slot narrower than one pixel, so the count falls
        // back to 20.
        if (barCount > getWidth()) {
            barCount = 20;
        }

        // Slot width and inset are recomputed on every draw; for example a width of 400 with 20
        // bars gives 20 px slots and 2.5 px gaps on each side.
        barSlotWidth = (float)getWidth() / barCount;
        barInset = barSlotWidth / 8;
        // A base of 0 means none was set, so the base line defaults to mid-height; an explicit 0
        // cannot be kept.
        if (baseY == 0) {
            baseY = getHeight() / 2;
        }
        canvas.drawBitmap(bitmap, new Matrix(), null);
    }

    /**
     * Draws visualizer views onscreen.
     * @param frame scales the random heights of the drawing; a value of 0 clears
     *              the previous drawing before drawing again
     */
    public void drawFrame(int frame) {
        // Posting to the main looper lets callers on any thread request a frame, since the bitmap
        // and invalidate() are used only on the UI thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            // Frames requested before the first onDraw are dropped because the bitmap canvas does
            // not exist yet.
            if (canvas != null) {
                if (frame == 0) {
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                } else {
                    // Multiplying by a translucent white darkens the earlier frames a little on
                    // each call, which leaves fading trails instead of clearing.
                    if ((typeFlags & Type.FADE.getValue()) != 0) {
                        fadePaint.setXfermode(
                                new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                        canvas.drawPaint(fadePaint);
                    } else {
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    }
                }
                if ((typeFlags & Type.BAR.getValue()) != 0) {
                    drawBars(frame);

                }
                if ((typeFlags & Type.PIXEL.getValue()) != 0) {
                    drawPixels(frame);
                }
                invalidate();
            }
        });
    }

    /**
     * Draws bar visualizations onto the screen with random heights
     * @param frame used to update the drawing onto the screen
     */
    private void drawBars(int frame) {
        for (int i = 0; i < barCount; i++) {
            float magnitude = randomHeight(frame);
            RectF rect = barRect(i * barSlotWidth + barInset,
                    (i + 1) * barSlotWidth - barInset, magnitude);
            canvas.drawRect(rect, barPaint);
        }
    }

    /**
     * Supports using pixels as a type of display mode.
     * @param frame used to update the drawing onto the screen
     */
    private void drawPixels(int frame) {
        for (int i = 0; i < barCount; i++) {
            float height = randomHeight(frame);

            float x = i * barSlotWidth + barInset;
            float x2 = (i + 1) * barSlotWidth - barInset;

            // The number of stacked pixels is the bar height divided by the pixel width, which
            // keeps the cells roughly square; at least one is always drawn.
            int count = (int) (height / (x2 - x));
            count = count == 0 ? 1 : count;

            float unit = height / count;

            for (int j = 0; j < count; j++) {
                float y = 0;
                RectF pixel;
                switch (drawMode) {
                    case 0:
                        // pixels stack upward from the base line
                        y = baseY - j * unit;
                        pixel = new RectF(x,
                                y - unit + barInset, x2, y);
                        break;
                    case 1:
                        // pixels stack downward from the base line
                        y = j * unit + baseY;
                        pixel = new RectF(x,
                                y, x2, y + unit - barInset);
                        break;
                    case 2:
                        // pixels are centered on the base line
                        y = j * unit + (baseY - height / 2);
                        pixel = new RectF(x,
                                y - unit + barInset, x2, y);
                        break;
                    // An unknown draw mode stops drawing pixels entirely, whereas barRect falls
                    // back to mode 0.
                    default:
                        return;
                }
                canvas.drawRect(pixel, barPaint);
            }
        }
    }

    /**
     * Used to define the height of an onscreen bar visualization
     * @param frame used to update the drawing onto the screen
     * @return a random height scaled by frame and the space available for the draw mode
     */
    private float randomHeight(int frame) {
        int rand = 0 + new Random().nextInt(11);
        double intensity = (1 + Math.random() * frame);
        // The height is the space above the base for mode 0, below it for mode 1, and the full
        // view for mode 2.
        float magnitude = getHeight();
        switch (drawMode) {
            case 0:
                magnitude = baseY;
                break;
            case 1:
                magnitude = getHeight() - baseY;
                break;
            case 2:
                magnitude = getHeight();
                break;
        }
        // The result ranges from 1/60 of the available space up to (1 + frame)/60 of it; for
        // example, a space of 600 and a frame of 5 give 10 to 60.
        return magnitude / 60 * (float) intensity;
    }

    /**
     * Used draw bar for onscreen draw calls
     * @param left a left boundary for where the bar's position should be defined
     * @param right a right boundary for where the bar's position should be defined
     * @param height the height of the bar
     * @return a RectF instance which supports Canvas draw calls
     */
    private RectF barRect(float left, float right, float height) {
        RectF rect;
        switch (drawMode) {
            case 0:
                rect = new RectF(left, baseY - height, right, baseY);
                break;
            case 1:
                rect = new RectF(left, baseY, right, baseY + height);
                break;
            case 2:
                // Mode 2 extends the height on both sides of the base, so the bar is twice the
                // random height.
                rect = new RectF(left, baseY - height, right, baseY + height);
                break;
            default:
                rect = new RectF(left, baseY - height, right, baseY);
                break;
        }
        return rect;
    }
}
