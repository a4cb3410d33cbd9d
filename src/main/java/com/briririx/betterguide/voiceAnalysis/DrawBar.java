/*
 * Draws a bar in one colour from the view's left edge to a fraction of its width. setValue and
 * setPaintColor only store values, so the caller must invalidate to see a change.
 */
package com.briririx.betterguide.voiceAnalysis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class DrawBar extends AppCompatImageView
{
    private double value = 0.0;
    /**
     * The default is fully transparent, so nothing shows until setPaintColor is called.
     */
    private int paintColor= 0x00000000;
    private Paint paint = new Paint();

    public DrawBar(Context context, AttributeSet attrs) {
        super(context,attrs);
    }


    public void setValue( double in_value ) {
        value = in_value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect r = canvas.getClipBounds();
        int width = r.width();
        int height = r.height();

        paint.setColor( paintColor );
        // The value is a fraction of the width: width 200 with value 0.25 gives a right edge at
        // 50.
        r = new Rect( 0, 0, (int)(value * width), height );
        canvas.drawRect( r, paint );
    }


    public void setPaintColor( int color ) {
        paintColor = color;
    }
}
