/*
 * Draws a slowly decaying curve whose x and y are each the sum of two sine waves, with ratios
 * taken from a preset row. advancePreset loads the next row of presetTable into the ratios that
 * computeWave reads, scaled so the row's largest value is 80. Each draw restarts time, takes 512
 * points from computeWave, strokes lines between neighbouring points and paints the points as a
 * colored triangle strip. It then moves two phases on, so repeated draws animate.
 */
package com.briririx.betterguide.voiceAnalysis.Signal;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Random;

class HarmGraph
{
    private final double unitScale = 1;
    /**
     * Target for the largest ratio after advancePreset rescales a row; row {2, 2, 4, 32} becomes
     * 5, 5, 10, 80.
     */
    private final double maxScale = 80;
    /**
     * Sine argument: zeroed at the start of every draw and raised by timeStep for each point.
     */
    private double time = 0;

    private int height, width;
    private double waveX, waveY;
    private double ratioA, ratioB, ratioC, ratioD;
    private double phaseA, phaseB, phaseC, phaseD;
    private double fadeRate, timeStep;
    private int frameCount = 512;
    private int[] colors;
    private Paint paint;

    private int presetTable[][] =
            {
                    { 2,   2,   4,  32},
                    {17,  17, 34,  7},
                    {19,  19, 44, 14},

                    {2,   6,   2, 12},
                    {9,  22,   6, 44},
                    {17,   5,   3, 25},

                    {37, 34, 68, 14},
                    {30, 30, 60, 40},
                    { 4, 12, 16,  8},

                    {64, 30, 100,  40},
                    {64, 30,  20,  74},
                    {60, 30,  86,  43},

                    {36, 66, 11, 22},
                    {11, 33, 66, 97},
                    {11, 33, 66,  0},

                    {87, 56,  7,  70},
                    {11, 33, 59,  81},
                    {11, 33, 55,  81},

                    {11, 33, 33,  100},
                    {33, 33, 33,  89},
                    {41, 41, 43,  80},

                    {43, 43, 43,  86},
                    {43, 43, 44,  44},
                    {43, 43, 69,  26},
            };

    class CPreset
    {
        double ratioA, ratioB, ratioC, ratioD;
    }

    private boolean needsInit = true;
    private int presetCount = 24;
    private int presetIndex = new Random().nextInt(presetCount);
    private CPreset presets[] = new CPreset[presetCount];

    private float jitter[] =
            {
            .64f, .2f, .7f, -.22f, -.67f, .17f, -.76f, -.21f,
            .31f, .41f, .15f, -.36f, -.34f, .37f, -.31f, -.42f
    };

    public HarmGraph()
    {
        // Picks a random starting row in 0..23 for the first advancePreset call.
        presetIndex = new Random().nextInt(presetCount);
        resetTime();
        initColors();

        ratioA = 5;
        ratioB = 3;
        ratioC = 10;
        ratioD = 4;

        phaseA = 0;
        phaseB = 0.01;
        phaseC = 0.01;
        phaseD = -0.01;

        fadeRate = 0.001;
        timeStep = 0.0031;

        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#23ff69")); // green
        paint.setStrokeWidth(1.8f);
    }

    public void advancePreset()
    {
        if (needsInit)
        {
            for (int i = 0; i < presetCount; i++)
            {
                presets[i] = new CPreset();
                presets[i].ratioA = presetTable[i][0];
                presets[i].ratioB = presetTable[i][1];
                presets[i].ratioC = presetTable[i][2];
                presets[i].ratioD = presetTable[i][3];
            }
        }
        needsInit = false;

        ratioA = presets[presetIndex].ratioA;
        ratioB = presets[presetIndex].ratioB;
        ratioC = presets[presetIndex].ratioC;
        ratioD = presets[presetIndex].ratioD;

        // Scale ratios so the largest one equals maxScale
        double scale = maxScale / Math.max(ratioD, Math.max(ratioC, Math.max(ratioA, ratioB)));
        // Example: row {11, 33, 66, 0} has maximum 66, so each value is multiplied by 80/66,
        // giving about 13.3, 40, 80 and 0.
        ratioA *= scale;
        ratioB *= scale;
        ratioC *= scale;
        ratioD *= scale;

        // The increment happens before the modulo, so index 23 becomes 24 % 24 = 0.
        presetIndex = ++presetIndex % presetCount;
    }

    /**
     * Each axis sums two unit sines, so waveX and waveY stay within -2..2 before the decay factor.
     */
    private void computeWave()
    {

        // t is about the number of steps since the last reset; at the 512th point exp(-0.0000031 *
        // 511) is about 0.998, so within one draw the curve shrinks only slightly.
        double t = time / timeStep;
        double scale = unitScale * Math.exp((-0.0000031) * t);
        waveX =   (Math.sin((time * ratioA) + phaseA)
                + Math.sin((time * ratioB) + phaseB)) * scale;
        waveY =   (Math.sin((time * ratioC) + phaseC)
                + Math.sin((time * ratioD) + phaseD)) * scale;

        time += timeStep;

    }

    private void resetTime()
    {

        time = 0;

    }
    /**
     * Fills one color per float in pos by walking the edges of a cube of side 100 from (base,
     * base, base): red up, blue up, red down, green up, blue down, green down, then round again.
     * The branch order picks the current edge, and each edge takes about 100 steps, so the 1024
     * entries pass the starting corner more than once.
     */
    private void initColors()
    {
        colors = new int[frameCount * 2];

        // The base channel value lies in 100..254, so the upper bound topColor lies in 200..354.
        int baseColor = new Random().nextInt(155 ) + 100;
        int topColor = baseColor + 100;

        int red = baseColor;
        int green = baseColor;
        int blue = baseColor;

        int alpha = 255;
        for ( int j = 0; j < frameCount * 2; j++ )
        {
            colors[j] = Color.argb(alpha, red, green, blue);
            // Step the color along the edges of the RGB cube
            if ( green == baseColor && blue == baseColor )
            {
                red++;
                if ( red == topColor )
                { blue++; }
            }
            else if ( red == topColor && green == baseColor )
            {
                blue++;
                if ( blue == topColor )
                { red--; }
            }
            else if ( blue == topColor && green == baseColor )
            {
                red--;
                if ( red == baseColor )
                { green++; }
            }
            else if ( blue == topColor && red == baseColor )
            {
                green++;
                if ( green == topColor )
                { blue--; }
            }
            else if ( red == baseColor && green == topColor )
            {
                blue--;
                if ( blue == baseColor )
                { green--; }
            }
            else if ( red == baseColor && blue == baseColor )
            {
                green--;
                if ( green == baseColor )
                { red++; }
            }
        }
    }

    public void draw( Canvas canvas )
    {
        // Get canvas dimensions

        Rect rect = canvas.getClipBounds();
        height = rect.height();
        width = rect.width();

        float centerX, centerY;
        if (width > height)
        {
            centerX = width / 2;
            centerY = height / 2;
            // Both sizes end up equal to the shorter side, which keeps the figure square, while
            // the center still comes from the full rectangle.
            width = height;
        }
        else
        {
            centerX = width / 2;
            centerY = height / 2;
            height = width;
        }
        // Each wave value spans -2..2, so a quarter of the side keeps the curve within half the
        // side of the center: an 800-pixel side gives a scale of 200 and a reach of 400.
        int scaleY = height / 4; // quarter of the height
        int scaleX = width / 4; // quarter of the width

        float x = 0, y = 0, prevX = 0, prevY = 0;
        resetTime();
        // Four floats per segment; the first point opens no segment, so 511 segments are filled.
        float[] line = new float[frameCount * 4];
        int l = 0;
        float[] pos = new float[frameCount * 2];


        for (int i = 0; i < frameCount; i++)
        {
            computeWave();
            x = (float)(centerX + (waveX * scaleX));
            y = (float)(centerY + (waveY * scaleY));

            pos[i * 2] = x;
            pos[i * 2 + 1] = y;

            if ( i != 0 )
            {
                line[l++] = x;
                line[l++] = y;

                // The index is read after l has been incremented, so the first segment takes
                // jitter[3] and jitter[4]. Because l moves by four per segment, the offsets repeat
                // every four segments.
                line[l++] = prevX + jitter[l%jitter.length] ;
                line[l++] = prevY + jitter[l%jitter.length];
            }
            prevX = x;
            prevY = y;
        }

        // Draw lines
        canvas.drawLines(line, paint);
        canvas.drawVertices(Canvas.VertexMode.TRIANGLE_STRIP, pos.length, pos, 0, null, 0, colors, 0, null, 0, 0, paint);

        // Advance phases
        phaseA += 15f/200.0;
        // Together with phaseA's step above, phaseA grows by 0.075 and phaseC by 0.15 radians per
        // draw, so the first y wave shifts twice as fast as the first x wave.
        phaseC += 15f/100.0;
    }
}
