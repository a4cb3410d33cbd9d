/*
 * Draws animated sine waves across the view while active is true, or a flat line at mid height
 * otherwise. Each onDraw advances phase and calls invalidate, so the view redraws continuously in
 * both states. Every wave uses its own stroke width, colour, phase offset and amplitude scale, and
 * each wave is tapered to zero at both ends. One Paint is reused for all lines, so each iteration
 * resets its stroke width and colour before drawing.
 */
package com.briririx.betterguide.voiceAnalysis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class VisualizerView extends View
{
    /**
     * Selects the wave animation or the flat line in onDraw; the constructor sets it to false.
     */
    private boolean active;
    private byte[] waveform;
    private Rect bounds;
    private Paint paint;

    //animation
    private float phase;             // property for phase of wave animation
    /**
     * Multiplies every line's scale; 1 lets the first line reach maxAmpl.
     */
    private float amplitude;         // property for amplitude of wave. Multiplication factor
    private float frequency;         // property for frequency of wave
    private float lineCount;         // Number of separate wave lines to draw
    private float phaseSpeed;        // How fast to move the wave - phase shift per frame
    private float stepSize;
    private float mainStrokeWidth;   // The first wave is drawn with this stroke width
    private float lineStrokeWidth;   // all other lines are drawn with this stroke width

    private float unitStep;

    // sensitivity
    private float sensitivity = 0.01f;
    private Rect clipRect;

    private Paint linePaint;

    /**
     * This is the only constructor and needs a defStyleAttr.
     */
    public VisualizerView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);

        active = false;

        clipRect = new Rect();
        linePaint = new Paint();

        initPaint();
        initDefaults();
    }


    private void initPaint()
    {
        //initialize
        this.waveform = null;

        linePaint.setStrokeWidth(1f);
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.WHITE);
    }

    private void initDefaults()
    {
        frequency     = 1.5f;
        amplitude     = 1f;
        unitStep      = 0.010f;
        lineCount     = 4;
        phaseSpeed    = -0.150f;
        stepSize      = 5f;
        mainStrokeWidth = 3f;
        lineStrokeWidth = 1f;

        // Shared by every wave line and the flat line; onDraw overwrites its stroke width and
        // colour for each line.
        paint = new Paint();
        paint.setColor(Color.BLUE);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        bounds = new Rect(0, 0, canvas.getWidth(), canvas.getWidth());
        canvas.drawColor(Color.WHITE);

        //we want the path to "fill" the sample
        if(active)
        {
            for(int l=0; l<lineCount; l++)
            {
                float yPos;
                float maxAmpl;
                float xPos;

                float phaseOffset;
                float u;
                float xFactor;
                float edgeScale;
                float sinFactor;
                float lineScale;


                //first line has different stroke size
                if(l == 0){
                    paint.setStrokeWidth(mainStrokeWidth);
                }else{
                    paint.setStrokeWidth(lineStrokeWidth);

                }

                yPos = (float)(canvas.getHeight()/2);

                xPos = canvas.getWidth();

                // A 4 px margin keeps crests inside the view: height 200 gives a centre of 100 and
                // maxAmpl 96.
                maxAmpl = yPos-4;

                // With lineCount 4, u is 1, 0.75, 0.5 and 0.25, giving lineScale 1.0, 0.625, 0.25
                // and -0.125, so the last line is a small inverted wave.
                u = 1f - (float)l/lineCount;

                lineScale = amplitude;
                lineScale *= 1.5f*u-0.5f;

                //draw a sinwave
                Path path = new Path();

                // The loop runs one step past the width so the path reaches the right edge: width
                // 100 with step 5 samples x = 0, 5, …, 100.
                for (float x = 0; x < stepSize + xPos; x += stepSize) {
                    //map our x position to a number between -1 and 1
                    phaseOffset = (float) (l)*1;
                    // xFactor maps x to -1..1 across the width, and edgeScale = 1 - xFactor² is 0
                    // at both edges and 1 at the centre; width 200 gives xFactor -1 at x 0, 0 at x
                    // 100 and 1 at x 200.
                    xFactor = 1f/(canvas.getWidth()/2)*(x-(canvas.getWidth()/2));
                    edgeScale = (float)-Math.pow(xFactor, 2)+1f;
                    // frequency 1.5 puts one and a half periods across the width, and each line is
                    // shifted by l radians on top of the shared phase.
                    sinFactor = (float)Math.sin(2f*Math.PI*(x/xPos)*frequency+phase+phaseOffset);
                    float y = edgeScale*maxAmpl*lineScale*sinFactor;
                    yPos = (float)(canvas.getHeight()/2);
                    y += yPos;

                    if (x == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }

                if(l==0)
                    paint.setColor(Color.parseColor("#236699"));
                if(l==1)
                    paint.setColor(Color.LTGRAY);
                if(l==2)
                    paint.setColor(Color.YELLOW);
                if(l==3)
                    paint.setColor(Color.RED);

                paint.setStyle(Paint.Style.STROKE);
                paint.setAntiAlias(true);
                canvas.drawPath(path, paint);
            }

        }
        else {

            // Three lines, starting at x 5, 0 and -5, are drawn at mid height with whatever colour
            // and stroke paint last held, blue at first.
            canvas.drawLine(5f, canvas.getHeight()/2, canvas.getWidth(), canvas.getHeight()/2, paint);
            canvas.drawLine(0f, canvas.getHeight() / 2, canvas.getWidth(), canvas.getHeight() / 2, paint);
            canvas.drawLine(-5f, canvas.getHeight()/2, canvas.getWidth(), canvas.getHeight()/2, paint);
        }

        // Each frame shifts the wave by -0.15 rad, and invalidate schedules the next onDraw, so
        // animation continues even when inactive.
        phase += phaseSpeed;
        invalidate();
    }

}
