package com.briririx.betterguide.voiceAnalysis.Signal;

public class MusicFreq
{
    /**
     * These are precomputed constants: the twelfth root of two, its natural log, the frequency of
     * semitone 0 in octave 0 and its log, and ln 2.
     */
    private static double semitone  = 1.0594630943593;
    private static double logSemitone  = 0.0577622650466;
    private static double baseFreq  = 261.62556530061;
    private static double logBaseFreq  = 5.5669143414923;
    private static double ln2 = 0.6931471805599;

    private static String[] noteNames =
            {
                    "C", "C#", "D", "D#", "E", "F",
                    "F#", "G","G#", "A", "A#", "B"
            };

    /**
     * Halves or doubles freq until it falls in the chosen octave, from its semitone 0 up to (not
     * including) semitone 0 of the next; a zero input ends both loops at once and is returned as 0.
     */
    public static double snapToOctave(double freq, int octaveOffset)
    {
        double lowerBound = MusicFreq.frequencyOf(0, octaveOffset);
        double upperBound = MusicFreq.frequencyOf(12, octaveOffset);

        if (freq > lowerBound)              // Fold frequency into octave
        {
            while( freq != 0 )
            {
                if ( !(freq > lowerBound) || (freq >= lowerBound && freq < upperBound) )
                { break; }
                freq /= 2;
            }
        }
        else
        {
            while( freq != 0 )
            {
                if ( !(freq < upperBound) || (freq >= lowerBound && freq < upperBound) )
                { break; }
                freq *= 2;
            }
        }
        return freq;
    }
    public static String noteName( int pitch )
    {
        // Any pitch outside 0..11 gives an empty name rather than an exception.
        if ( pitch >= 0 && pitch < 12 )
            return noteNames[pitch];
        else
            return "";
    }
    public static double frequencyOf( int semitoneOffset, int octaveOffset )
    {
        // Each semitone multiplies by semitone and each octave adds 12 steps, so (9, 0) gives
        // about 440 and (0, -1) gives half of baseFreq.
        return baseFreq * Math.pow( semitone, semitoneOffset + 12.0 * octaveOffset );
    }

}
