/*
 * Links recording to analysis through static state shared with the recorder thread. start
 * allocates the frame buffers, clears them and starts the shared Rec. The listener added by
 * registerListener then runs processBlock on the recorder thread each time Rec reports a block.
 * Each block adds its transformed bins into spectrum, and computeSpectrum extracts peak
 * frequencies from a copy of it. start has to run before the first block, since processBlock
 * writes into the buffers it allocates.
 */
package com.briririx.betterguide.voiceAnalysis.Signal;

import android.app.Activity;
import android.content.Context;
import android.widget.ProgressBar;

import java.util.Arrays;

public class Signal
{
    /**
     * Set by the recorder thread when a block is ready; cleared by start and reset.
     */
    public static boolean speaking = false;
    public static Rec recorder = new Rec();

    public static double[] spectrum;
    private static double[] frame, scratch, frameCopy;

    private static FFT fft = new FFT();

    /**
     * Read position in recorder.samples, moved here independently of the recorder's write index.
     */
    private static int blockStart = 0;
    private static int blockCount = 0;
    private static int samplesProcessed = 0;
    private static double[] mags = new double[40];
    private static double[] freqs = new double[40];
    private static PlaySoundRec player = new PlaySoundRec();

    /*
    * Called when a full block of samples has been recorded
    * */
    static void onBlockReady()
    {
        processBlock();
    }

    public static boolean isSpeaking()
    {
        return recorder.isSpeaking();
    }

    public static void addVisualizer(VisualizerView visualizerView)
    {
        recorder.addVisualizer(visualizerView);
    }

    public static void start(Context context, final Activity activity, ProgressBar progressBar, final VisualizerView visualizer, final WaveformView waveform)
    {
        frame      = new double[Conf.fftSize + 2];
        spectrum   = new double[Conf.fftSize];
        scratch    = new double[Conf.fftSize];
        frameCopy  = new double[Conf.fftSize];

        reset();
        recorder.start(context, activity, progressBar, visualizer, waveform);
        speaking = false;
    }

    public static void stop(long timeLeft)
    { recorder.stop(timeLeft); }

    // Called from onBlockReady() when a block of samples is available
    // Copies the next block of samples into the FFT buffer (frame) and frameCopy
    // Calls analyzeBlock() to accumulate the spectrum
    // Advances blockStart, wrapping to 0 when the next block would pass the end of the samples
    private static void processBlock()
    {
        // Read a block of samples into the frame buffer
        for (int i = 0; i < Conf.fftSize; i++)
            frameCopy[i] = frame[i] = (recorder.samples[blockStart + i]);

        // Compute FFT of data in frame buffer
        analyzeBlock();

        // Advance sliding-window position
        blockStart += Conf.fftSize;
        samplesProcessed += Conf.fftSize;

        // Example: with sampleCount 8000 and fftSize 1024, blocks are read at 0, 1024, … 6144. The
        // next start, 7168, plus 1024 reaches past 8000, so blockStart returns to 0 before that
        // block is read.
        if (blockStart + Conf.fftSize >= recorder.sampleCount)
            blockStart = 0;
    }

    private static void analyzeBlock()
    {
        fft.transform(frame, Conf.fftOrder);
        fft.analyze( frame, Conf.fftSize, Conf.minSampleRate);

        int minBin = FFT.frequencyToBin(60.0, Conf.minSampleRate, Conf.fftSize);
        // Sums into spectrum across blocks, so values grow until reset; bins below 60 Hz and
        // values up to 0.1 are left out.
        for (int i = minBin; i < Conf.fftSize; i++)
            if (frame[i] > 0.1)
                spectrum[i] += frame[i];
    }

    public static void reset(){
        blockCount = 0;
        samplesProcessed = 0;
        blockStart = 0;
        speaking = false;
        if (frame != null)
        {
            Arrays.fill(frame,    0.0);
            Arrays.fill(spectrum, 0.0);
            Arrays.fill(frameCopy, 0.0);
            Arrays.fill(freqs, 0.0);
            Arrays.fill(mags,  0.0);
        }
    }

    public static void addListener(AsyncListener listener){
        recorder.addListener(listener);
    }

    public static void registerListener(){
        addListener(new AsyncListener()
        {
            @Override
            public void onComplete()
            {
                synchronized (this)
                {
                    Signal.onBlockReady();
                }
            }
        });
    }

    public static double[] computeSpectrum()
    {

        // Works on a clone so the running spectrum is unchanged, and keeps at most Conf.maxPeaks
        // of the freqs entries filled.
        int found = fft.computeSpectrum(
                spectrum.clone(),
                null,
                Conf.fftSize,
                true,
                false,
                100.0,
                Conf.minSampleRate,
                40,
                freqs,
                mags,
                null);
            return Arrays.copyOf(freqs, Math.min(found, Conf.maxPeaks));
    }
    public static void stopPlayback(){player.stop();}
}
