/*
 * Draws the accumulated spectrum through Graph, split into octave contours. onDraw converts the
 * frequency of semitone 0 in octaves -2 to +3 into FFT bins, using twice Conf.minSampleRate. It
 * then draws rings, the spectrum, five contours between successive octave bins, note labels and a
 * title. Nothing is drawn in the layout editor.
 */
package com.briririx.betterguide.voiceAnalysis.Signal;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.briririx.betterguide.voiceAnalysis.graph.Graph;

public class SpiralGraph extends AppCompatImageView
{
    public SpiralGraph(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (!isInEditMode())
        {
            int range = 2;
            double[] baseFreqs = new double[range * 2 + 2];
            int[] baseBins = new int[range * 2 + 2];
            int pos = -range;
            // Initialize frequency->bin conversion table
            for ( ; pos <= range; pos++)
            {
                baseFreqs[pos + range] = MusicFreq.frequencyOf(0, pos);
                baseBins [pos + range] = FFT.frequencyToBin
                                            (
                                                    baseFreqs[pos + range],
                                                    Conf.minSampleRate * 2,
                                                    Conf.fftSize
                                            );
            }
            // The loop leaves pos at 3, so this fills the sixth entry, octave +3, which closes the
            // last contour; baseFreqs[5] stays 0.
            baseBins[(pos+range)] =
                    FFT.frequencyToBin
                        (
                                MusicFreq.frequencyOf(0, pos),
                                Conf.minSampleRate * 2,
                                Conf.fftSize
                        );

             Graph spiralGraph = new Graph( canvas );
             spiralGraph.drawRings(5);
             spiralGraph.paintData(Signal.spectrum, Conf.fftSize);
             int numDrawnPoints = 5;
             for ( pos = 0; pos < numDrawnPoints; pos++)
             {
                // Contour pos + 1 spans the bins from this octave's start up to the next one's.
                int len  = baseBins[pos + 1 ] - baseBins[pos];
                spiralGraph.drawContour
                                (
                                    pos + 1,
                                    Signal.spectrum,
                                    len,
                                    baseBins[pos]);
             }
             spiralGraph.drawNoteLabels();
             spiralGraph.drawLabel("Spiral spectrum (5 octave)");
        }
    }
}
