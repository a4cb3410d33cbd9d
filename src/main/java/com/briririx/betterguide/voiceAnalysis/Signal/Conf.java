/*
 * Shared static settings for signal analysis.
 */
package com.briririx.betterguide.voiceAnalysis.Signal;

class Conf {
    public static int sampleRate = 44100;

    public static int minSampleRate = 11025;
    public static int[] sampleRates = {minSampleRate, 11025, 16000, 8000, 44100};

    public static int maxFormants = 5;
    public static int maxPeaks = 8;

    public static int fftOrder = 12;
    public static int fftHalfOrder = fftOrder / 2;
    /**
     * fftOrder 12 gives fftSize 4096 and fftHalfOrder 6.
     */
    public static int fftSize = 1 << fftOrder;

    public static int frameShift = 8;

    private static int minFreq = 80;
    private static int maxFreq = 1100;
    /**
     * An 80 to 1100 Hz band gives freqRange 1020.
     */
    public static int freqRange = maxFreq - minFreq;
}
