/*
 * Draws a spiral-and-spoke plot on a Canvas given at construction. drawRings clears to black,
 * traces a spiral of alternating half circles, one turn per harmonic, and stores its step in unit;
 * drawContour draws a spoke per value inward from the last turn and joins their ends, and
 * drawNoteLabels draws twelve labelled spokes sized from unit. After paintData, drawContour reuses
 * paintData's maximum instead of scanning its own values.
 */
package com.briririx.betterguide.voiceAnalysis.graph;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceView;

import com.briririx.betterguide.voiceAnalysis.Signal.MusicFreq;

public class Graph
{
    private Canvas canvas = null;
    private Paint paint = null;
    private int padding = 0;

    public Graph() {};

    /**
     * Only this constructor sets canvas and paint; after the no-argument one both stay null and
     * the drawing methods cannot run.
     */
    public Graph(Canvas canvas)
    {
        this.canvas = canvas;
        setup();
    }

    @Override
    protected void finalize()
    {
    }

    private void setup()
    {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(lineColor);

        readBounds();

        clearCanvas();
        resetState();
        paint.setStyle(Paint.Style.STROKE);
    }

    private void readBounds()
    {
        Rect bounds = canvas.getClipBounds();
        width = bounds.width();
        height = bounds.height();
        offsetY = 0;
        offsetX = 0;
    }

    private void resetState()
    {
        lastX = lastY = pivotX = 0;
        sampleCount = 0;
        hasData = false;
        ready = true;

        scale = 1.0;
    }

    /**
     * Draws nothing: it records sampleCount and hasData and scans the first sampleCount values,
     * leaving maxValue for drawContour, which then skips its own scan; a flat input's range of 0
     * is stored as 1.0.
     */
    public void paintData(double[] data, int sampleCount)
    {
        if(data == null || sampleCount <= 0)
            return;

        hasData = true;
        this.sampleCount = sampleCount;

        range = getRange(data, sampleCount);

        if(range == 0.0)
            range = 1.0;

        return;
    }

    /**
     * Also stores maxValue, minValue and the first index of each as fields; e.g. {3, -1, 3} gives
     * max 3 at index 0, min -1 at index 1, range 4.
     */
    private double getRange(double[] data, int count)
    {
        maxValue = 0 - Double.MAX_VALUE;
        minValue = Double.MAX_VALUE;

        for(int i = 0; i < count; ++i)
        {
            if(data[i] > maxValue)
            {
                maxValue = data[i];
                maxIndex = i;
            }

            if(data[i] < minValue)
            {
                minValue = data[i];
                minIndex = i;
            }
        }

        return Math.abs(maxValue - minValue);
    }

    private double getRangeAt(double[] data, int count, int offset)
    {
        maxValue = 0 - Double.MAX_VALUE;
        minValue = Double.MAX_VALUE;

        for(int i = offset; i < count + offset; ++i)
        {
            if(data[i] > maxValue)
            {
                maxValue = data[i];
                maxIndex = i;
            }

            if(data[i] < minValue)
            {
                minValue = data[i];
                minIndex = i;
            }
        }

        return Math.abs(maxValue - minValue);
    }

    private void clearCanvas()
    {
        canvas.drawColor(backgroundColor);
        return;
    }

    private int measureText(String text)
    {
        Rect bounds = new Rect();

        paint.getTextBounds(text, 0, text.length(), bounds);

        return bounds.width();
    }

    public void drawLabel(String text)
    {
        float savedSize = paint.getTextSize();
        int savedColor = paint.getColor();
        int size = 20;
        paint.setTextSize(size);
        paint.setColor(Color.GREEN);
        // Measured after the size change, so the width is taken at size 20 and the text ends at
        // the right edge, with its baseline 20 px down.
        canvas.drawText(text, width + offsetX - measureText(text), 20, paint);
        paint.setTextSize(savedSize);
        paint.setColor(savedColor);
    }

    private int minOf(int x, int y)
    {
        return x < y?x:y;
    }

    /**
     * Android angles run clockwise from 3 o'clock, so +180° from 90° (bottom) passes through 180°
     * and draws the left half of the circle.
     */
    private void drawArcRight(double xc, double yc, double r)
    {
        float sweepAngle = 180;
        float startAngle = 90;
        float left = (float)(xc - r);
        float top = (float)(yc - r);
        float right = (float)(xc + r);
        float bottom = (float)(yc + r);
        RectF rect = new RectF(left, top, right, bottom);

        canvas.drawArc(rect, startAngle, sweepAngle, false, paint);
        return;
    }

    /**
     * A -180° sweep from the bottom passes through 0°, drawing the right half of the circle.
     */
    private void drawArcLeft(double xc, double yc, double r)
    {
        float sweepAngle = -180;
        float startAngle = 90;
        float left = (float)(xc - r);
        float top = (float)(yc - r);
        float right = (float)(xc + r);
        float bottom = (float)(yc + r);
        RectF rect = new RectF(left, top, right, bottom);

        canvas.drawArc(rect, startAngle, sweepAngle, false, paint);
        return;
    }

    public void drawRings(int harmonics)
    {
        readBounds();

        int side = minOf(width, height);
        // Example: side 500 and 2 harmonics give diameter 500/5 = 100, and the loop draws radii
        // 100, 150, 200 and 250.
        double diameter = side / ((double)harmonics * 2.0 + 1.0);
        double centerX = width / 2 + offsetX + diameter / 4;
        double centerY = height / 2 + offsetY + diameter / 2;
        unit = diameter;

        clearCanvas();
        paint.setColor(Color.CYAN);

        double factor = 1.0;

        // Even steps draw a right half about the center, odd steps a left half about a point
        // diameter/2 higher; their ends meet (radius 100 ends at centerY+100, radius 150 about
        // centerY-50 also does), forming a spiral of one turn per harmonic.
        for(int i = 0; i < harmonics << 1; ++i, factor += 0.5)
        {
            if((i & 0x1) == 0)
                drawArcLeft(centerX, centerY, factor * diameter);
            else
                drawArcRight(centerX, centerY - diameter / 2,
                        factor * diameter);
        }

        return;
    }

    public void drawContour(int harmonics,
                            double[] values, int count, int offset)
    {
        Contourn points = new Contourn(count);

        readBounds();
        // unit is the diameter from the last drawRings, 0 before any call, which collapses every
        // point onto the center.
        double diameter = unit;
        double centerX = width / 2 + offsetX + diameter / 4;
        double centerY = height / 2 + offsetY + diameter / 2;
        paint.setColor(Color.BLUE);

        if(!hasData)
            range = getRangeAt(values, count, offset);

        // With hasData set, maxValue is the one paintData found, not a maximum of these values.
        if(maxValue == 0.0)
            return;

        // the maximum is scaled for this call only; the stored one stays as found
        double mag = maxValue * 1.2;

        double angle = (2 * Math.PI) / (double)(count);
        double factor = harmonics, gain = 1.4, circ;

        for(int i = 0; i < count; i++)
        {
            // factor starts as the radius of the outermost right half drawn by drawRings; halfway
            // it becomes the outermost left half's radius about the raised center, so spokes start
            // on the spiral's last turn.
            if(i == count / 2)
            {
                ++factor;
                factor -= 0.5;
                centerY -= diameter / 2;
            }

            circ = values[i + offset];

            circ /= mag;
            circ *= gain;
            // Point i lies at (i+1)*2π/count clockwise from the top, so the first half of the
            // points falls on the right side.
            double xf = Math.sin((i + 1) * angle);
            double yf = Math.cos((i + 1) * angle);
            double dx = factor * diameter;
            // Spokes run inward by circ diameters, where circ = value/(1.2*max)*1.4; a value equal
            // to the maximum gives about 1.17.
            double x2 = centerX + xf * ((factor - circ) * diameter);
            double y2 = centerY - (factor - circ) * diameter * yf;
            canvas.drawLine((float) (centerX + dx * xf), (float) (centerY + -dx * yf), (float) x2, (float) y2, paint);

            points.addPoint(x2, y2);
        }

        paint.setColor(Color.YELLOW);

        for(int i = 1; i < count - 1; i++)
            canvas.drawLine(points.points[i].x,
                    points.points[i].y,
                    points.points[i + 1].x,
                    points.points[i + 1].y,
                    paint);
    }

    public void drawNoteLabels()
    {
        // Uses width, height and unit from the last readBounds and drawRings without re-reading
        // them.
        double radius = minOf(width, height);
        radius /= 2;
        double circ = unit;
        radius -= circ;
        double centerX = width / 2 + offsetX + circ / 4;
        double centerY = height / 2 + offsetY + circ / 2;

        double base = MusicFreq.frequencyOf(0, 0);

        paint.setColor(Color.BLUE);

        for(int i = 0; i < 12; i++)
        {
            double freq = MusicFreq.frequencyOf(i, 0);
            // The angle is 2π times the relative offset of frequencyOf(i, 0) from frequencyOf(0,
            // 0); an offset of 1 would be a full turn.
            double angle = (2 * Math.PI) * (freq - base) / base;
            double sine = Math.sin(angle);
            double cosine = Math.cos(angle);
            double x2 = centerX + sine * radius;
            double y2 = centerY - cosine * radius;
            paint.setColor(Color.BLUE);
            canvas.drawLine((float) centerX, (float) centerY, (float) x2, (float) y2, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText(MusicFreq.noteName(i), (float)x2, (float)y2, paint);
            if(i == 6)
                centerY -= circ / 2;
        }

        return;
    }

    class Contourn
    {
        PointF[] points;
        int count = 0;

        /**
         * Preallocates count points so addPoint only writes fields; a call beyond count throws
         * ArrayIndexOutOfBoundsException.
         */
        Contourn(int count)
        {
            this.count = 0;
            points = new PointF[count];
            this.count = 0;
            for(int i = 0; i < count; i++)
                points[i] = new PointF();
        }

        void addPoint(double x, double y)
        {
            points[count].x = (float)x;
            points[count].y = (float)y;
            ++count;
            return;
        }
    }

    private String text = "";
    private int offsetX;
    private int offsetY;
    private int width;
    private int height;
    private int sampleCount;
    private int pivotX;
    private int lastX;
    private int lastY;
    private int maxIndex;
    private int minIndex;
    private double minValue;
    private double maxValue;
    private boolean ready, hasData;
    private static int marginX = 25;
    private static int marginY = 25;
    private boolean enabled = false;
    private double scale = 1.0;
    private SurfaceView surface = null;
    private double unit, range;
    private int lineColor = Color.GREEN;
    private int backgroundColor = Color.BLACK;
}
