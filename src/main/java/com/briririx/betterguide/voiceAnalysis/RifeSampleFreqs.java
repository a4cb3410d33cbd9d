package com.briririx.betterguide.voiceAnalysis;

/**
 * Holds a named set of sample frequencies.
 */
public class RifeSampleFreqs
{
    /**
     * A display name paired with the frequency array it labels; the array is held by reference.
     */
    public String name;
    public double[] freqs;

    public RifeSampleFreqs( String name_, double[] freqs_ ) {
        name = name_;
        freqs = freqs_;
    }

    public String getName() {
        return name;
    }
}
