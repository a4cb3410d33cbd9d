package com.briririx.betterguide.voiceAnalysis.Signal;

// Real-input FFT and spectrum peak picking.
class FFT
{

    /**
     * These fields are overwritten by each computeSpectrum call.
     */
    private int peakIndex;      // index to strongest peak found by last spectrum looked at
    private double peakFreq;        // freq of strongest peak found by last spectrum looked at
    private double peakMagnitude;       // magnitude of strongest peak found by last spectrum looked at
    private double harmonicity;     // 1 - mean / standard deviation of the last spectrum
    private int numPeaks;       // number of peaks found by the last spectrum looked at

    /**
     * Trig tables are indexed by log2 size, so sizes up to 2^19 are supported.
     */
    private int maxLogSize = 19;    // 512k
    private double[][] cosTables = new double[maxLogSize + 1][];    // cosine FFT tables
    private double[][] sinTables = new double[maxLogSize + 1][];    // sine FFT tab
    private double[][] cos2Tables = new double[maxLogSize + 1][];    // cosine FFT tables (3x angle)
    private double[][] sin2Tables = new double[maxLogSize + 1][];    // sine FFT tab (3x angle)

    private int bufferSize = 1 << maxLogSize;
    private double[] buffer = new double[bufferSize + 2];    // buffer of reals
    private double twoPi = Math.PI * 2;
    private double sqrt2 = Math.sqrt(2);

    private int currentSize = 0;
    private int currentLog = 0;


    public FFT() {
    }


    /**
     * The bin width here is fs/N/2. For fs=44100 and N=4096, 440 Hz maps to bin 81.
     */
    public static int frequencyToBin(double inFreq, double fs, int N) {
        return (int) (inFreq / (fs / (double) N / 2));
    }


    /**
     * In-place real FFT of 2^logSize samples. The input array must hold
     * 2^logSize + 2 values; on return it holds interleaved real and
     * imaginary parts from DC up to the Nyquist bin.
     */
    public void transform(double[] input, int logSize) {
        /* check sizes */
        int fftSize = 1 << logSize;
        // Oversize requests return silently and leave input untouched.
        if (fftSize > bufferSize || logSize > maxLogSize)
            return;

        // sines and cosines are only recomputed when the FFT size changes
        if (fftSize != currentSize) {
            // The tables are rebuilt only when the size changes. Entries below index 2 remain zero
            // and are never read by the butterflies.
            int lM = 4;
            for (int m = 3; m <= logSize; m++) {
                // every doubling of the size adds a log step
                lM = lM << 1;
                int lM1 = lM >> 3;
                double e = twoPi / lM;
                sinTables[m] = new double[lM1 + 1];
                sin2Tables[m] = new double[lM1 + 1];
                cosTables[m] = new double[lM1 + 1];
                cos2Tables[m] = new double[lM1 + 1];
                if (sinTables[m] == null
                        || sin2Tables[m] == null
                        || cosTables[m] == null
                        || cos2Tables[m] == null)
                    return;

                double angle = e;
                for (int i = 2; i <= lM1; i++) {
                    // The triple-angle terms feed the second twiddle pair in the L-shaped
                    // butterflies.
                    double angle3 = angle + angle + angle;
                    cosTables[m][i] = Math.cos(angle);
                    sinTables[m][i] = Math.sin(angle);
                    cos2Tables[m][i] = Math.cos(angle3);
                    sin2Tables[m][i] = Math.sin(angle3);
                    angle += e;
                }
            }
            currentSize = fftSize;
            currentLog = logSize;
        }

        // Working on a copy leaves input free to receive the reordered output at the end.
        buffer = input.clone();

        // bit-order reverse the samples (indices below are 1 based)
        int bindex = 1;
        int last = fftSize - 1;
        for (int i = 1; i <= last; i++) {
            if (i < bindex) {
                double tmp = buffer[bindex - 1];
                buffer[bindex - 1] = buffer[i - 1];
                buffer[i - 1] = tmp;
            }
            int k = fftSize >> 1;
            while (k < bindex) {
                bindex -= k;
                k >>= 1;
            }
            bindex += k;
        }

        // length two butterflies
        int is = 1;
        int id = 4;
        do {
            for (int i = is; i <= fftSize; i += id) {
                int i1 = i + 1;
                double n1 = buffer[i - 1];
                buffer[i - 1] = buffer[i1 - 1] + n1;
                buffer[i1 - 1] = n1 - buffer[i1 - 1];
            }
            is = (id << 1) - 1;
            id <<= 2;
        } while (is < fftSize);

        // L shaped butterflies
        int n2 = 2;
        for (int m = 2; m <= logSize; m++) {
            n2 <<= 1;
            int n4 = n2 >> 2;
            int n8 = n2 >> 3;

            is = 0;
            id = n2 << 1;
            do {
                for (int i = is; i < fftSize; i += id) {
                    int i1 = i + 1;
                    int i2 = i1 + n4;
                    int i3 = i2 + n4;
                    int i4 = i3 + n4;
                    double s1 = buffer[i4 - 1] + buffer[i3 - 1];
                    buffer[i4 - 1] -= buffer[i3 - 1];
                    buffer[i3 - 1] = buffer[i1 - 1] - s1;
                    buffer[i1 - 1] = s1 + buffer[i1 - 1];
                    if (n4 != 1) {
                        int i5 = i1 + n8;
                        int i6 = i2 + n8;
                        int i7 = i3 + n8;
                        int i8 = i4 + n8;
                        // This is the special case for the eighth-turn twiddle, where cos and sin
                        // both equal 1/√2.
                        double r = (buffer[i7 - 1] + buffer[i8 - 1]) / sqrt2;
                        double s = (buffer[i7 - 1] - buffer[i8 - 1]) / sqrt2;
                        buffer[i8 - 1] = buffer[i6 - 1] - r;
                        buffer[i7 - 1] = -buffer[i6 - 1] - r;
                        buffer[i6 - 1] = buffer[i5 - 1] - s;
                        buffer[i5 - 1] += s;
                    }
                }
                is = (id << 1) - n2;
                id <<= 2;
            } while (is < fftSize);

            for (int j = 2; j <= n8; j++) {
                double cc1 = cosTables[m][j];
                double ss1 = sinTables[m][j];
                double cc3 = cos2Tables[m][j];
                double ss3 = sin2Tables[m][j];
                is = 0;
                id = n2 << 1;
                do {
                    for (int i = is; i < fftSize; i += id) {
                        int i1 = i + j;
                        int i2 = i1 + n4;
                        int i3 = i2 + n4;
                        int i4 = i3 + n4;
                        int i5 = i + n4 - j + 2;
                        int i6 = i5 + n4;
                        int i7 = i6 + n4;
                        int i8 = i7 + n4;
                        double t1 = buffer[i3 - 1] * cc1 + buffer[i7 - 1] * ss1;
                        double t2 = buffer[i7 - 1] * cc1 - buffer[i3 - 1] * ss1;
                        double t3 = buffer[i4 - 1] * cc3 + buffer[i8 - 1] * ss3;
                        double t4 = buffer[i8 - 1] * cc3 - buffer[i4 - 1] * ss3;
                        double t5 = t1 + t3;
                        double t6 = t2 + t4;
                        double t7 = t1 - t3;
                        double t8 = t2 - t4;
                        double tmp = buffer[i6 - 1] + t6;
                        buffer[i3 - 1] = t6 - buffer[i6 - 1];
                        buffer[i8 - 1] = tmp;
                        tmp = buffer[i2 - 1] - t7;
                        buffer[i7 - 1] = -buffer[i2 - 1] - t7;
                        buffer[i4 - 1] = tmp;
                        tmp = buffer[i1 - 1] + t5;
                        buffer[i6 - 1] = buffer[i1 - 1] - t5;
                        buffer[i1 - 1] = tmp;
                        tmp = buffer[i5 - 1] + t8;
                        buffer[i5 - 1] -= t8;
                        buffer[i2 - 1] = tmp;
                    }
                    is = (id << 1) - n2;
                    id <<= 2;
                } while (is < fftSize);
            }
        }

        // now return real and imaginary parts in order
        int half = fftSize >> 1;
        input[0] = buffer[0];
        input[1] = 0.0;
        input[fftSize] = buffer[half];
        input[fftSize + 1] = 0.0;
        int i = 1;
        int k = 2;
        while (i < half) {
            input[k] = buffer[i];
            input[k + 1] = buffer[fftSize - i];
            i += 1;
            k += 2;
        }
    }

    /***
     * @param vals
     * @param left
     * @param right
     */
    private void sortPeaks(Peak[] vals, int left, int right) {
        double pivot = vals[(left + right) / 2].value;
        int l = left;
        int r = right;
        Peak temp = new Peak();

        while (l < r) {
            while (vals[l].value > pivot) {
                l += 1;
            }

            while (vals[r].value < pivot) {
                r -= 1;
            }

            if (r >= l) {
                temp.copyFrom(vals[l]);
                vals[l].copyFrom(vals[r]);
                vals[r].copyFrom(temp);

                l += 1;
                r -= 1;
            }
        }

        if (left < r) {
            sortPeaks(vals, left, r);
        }

        if (l < right) {
            sortPeaks(vals, l, right);
        }
    }


    /**
     * Find the peaks of a given tracks that have more power / loudness
     */
    private int findPeaks(double[] yin, double[] freq, double[] lev, double[] timeoff,
                          int yinlen, int num_peaks) {
        int numPeaksFound = 0;
        double maxForPeak;
        if (num_peaks == 0)
            return 0;

        Peak[] vals = new Peak[num_peaks];
        for (int i = 0; i < num_peaks; i++) {
            vals[i] = new Peak();
        }

        for (int i = 3; i < yinlen; i++) {

            // skip the zeroed region
            while (yin[i] == 0 && i < yinlen-3)
                i++;
            // MIN_VALUE is the smallest positive double, so any positive bin counts as a peak.
            maxForPeak = Double.MIN_VALUE;
            int	indexOfPeak = -1;

            while (yin[i] != 0 && i < yinlen - 3)	// scan the non zero region for its maximum
            {
                if (yin[i] > maxForPeak) {
                    maxForPeak = yin[i];
                    indexOfPeak = i;
                }
                i++;
            }

            if (indexOfPeak != -1) {
                // When the slots are full, the weakest kept peak (the last slot once sorted) gives
                // way to a stronger one, and a weaker one is dropped.
                if (numPeaksFound == num_peaks) {
                    sortPeaks(vals, 0, num_peaks - 1);
                    if (vals[num_peaks - 1].value >= maxForPeak)
                        continue;
                    numPeaksFound = num_peaks - 1;
                }
                vals[numPeaksFound].index = indexOfPeak;
                vals[numPeaksFound].value = maxForPeak;

                if (timeoff != null)
                    vals[numPeaksFound].extra = timeoff[indexOfPeak];
                numPeaksFound += 1;
            }
        }

        // All slots are sorted, including unused zeroed ones, which end up at the tail.
        sortPeaks(vals, 0, vals.length - 1);

        if (numPeaksFound >= num_peaks)
            numPeaksFound = num_peaks;

        for (int i = 0; i < numPeaksFound; i++) {
            freq[i] = vals[i].index;
            lev[i] = vals[i].value;
            if (timeoff != null) {
                timeoff[i] = vals[i].extra;
            }
        }

        return numPeaksFound;
    }


    /* analyze:
     *     computes the normalized spectrum without peak picking
     */
    public void analyze(double[] freqArray, int fftLen, int sampleRate) {
        computeSpectrum(freqArray, null, fftLen,
                true,		    // apply hack
                false,		    // take_log
                1.0,				// normalize
                sampleRate,
                0,				// num peaks to find
                null, null, null// don't want peaks array returned
        );
    }

    /**
     * Computes the spectrum
     */
    public int computeSpectrum(double[] freqArray, double[] freq, int fftLength, boolean applyHack,
                               boolean takeLog, double normalize, int sampleRate, int max_n,
                               double[] peaks_index, double[] peaks_val, double[] peaks_extra) {
        // Uses the same half-width bin spacing as frequencyToBin.
        double df = ((double) sampleRate / (double) fftLength) / 2.0;    // freq in Hz

        // The first three bins are zeroed and left out of all statistics.
        freqArray[2] = 0.0;
        freqArray[1] = 0.0;
        freqArray[0] = 0.0;

        // With maxValue starting at 0, an all-zero spectrum leaves iMax at -1, peakFreq negative
        // and peakMagnitude 0, which the normalization below skips.
        double maxValue = 0.0;
        int iMax = -1;

        double sumX = 0;
        double sumX2 = 0;

        for (int i = 3; i < fftLength; i++) {
            double linearFftI = freqArray[i];
            if (linearFftI < 0) linearFftI = -linearFftI;
            sumX += linearFftI;
            sumX2 += linearFftI * linearFftI;

            if (takeLog)
            {
                if(linearFftI != 0.0)
                    linearFftI = Math.log(linearFftI);
                else
                    linearFftI = 0.0;
            }

            if ( linearFftI > maxValue)
            {
                maxValue = linearFftI;
                iMax = i;
            }

            freqArray[i] = linearFftI;

            if (freq != null)
                freq[i] = i * df;		// df is in Hz

        }

        double harmCnt = fftLength - 3;	// the first three bins are left out
        // This is the sample variance over the fftLength - 3 bins used.
        double v = (sumX2 * harmCnt - sumX * sumX) / (harmCnt * (harmCnt - 1.0));
        double sigma = v != 0.0 ? Math.sqrt(v) : 0.0;

        harmonicity = sigma != 0.0 ? 1.0 - (sumX / harmCnt) / sigma : 0.0;

        peakIndex = iMax;
        peakMagnitude = maxValue;
        peakFreq = df * peakIndex;

        if ( normalize != 0.0 && peakMagnitude != 0.0 ) {
            double factor = normalize / peakMagnitude;
            peakMagnitude *= factor;
            for (int i = 3; i < fftLength; i++) {
                freqArray[i] *= factor;
            }
        }

        // Peak picking runs only inside this branch, so with applyHack false max_n is returned
        // unchanged.
        if ( applyHack )
        {
            // clear everything below 5% of the peak
            double threshold = peakMagnitude * 0.05;
            for (int i = 3; i < fftLength - 1; i++) {
                if (freqArray[i] < threshold) freqArray[i] = 0.0;
            }

            // fill single-bin dips with the mean of their neighbours
            for (int pass = 0; pass < 4; pass++) {
                // Four passes let wider dips fill in from their edges inward.
                for (int i = 4; i < fftLength - 1; i++) {
                    if (freqArray[i - 1] > freqArray[i] && freqArray[i] < freqArray[i + 1]) {
                        freqArray[i] = (freqArray[i - 1] + freqArray[i + 1]) / 2.0;
                    }
                }
            }

            if (max_n != 0) {
                max_n = findPeaks(freqArray, peaks_index, peaks_val, peaks_extra, fftLength, max_n);
                for (int i = 0; i < max_n; i++) {
                    // Bin indices are converted to Hz in place.
                    peaks_index[i] *= df;
                }
            }
        }

        numPeaks = max_n;
        return max_n;
    }

    private class Peak {
        int index;
        double value;
        double extra;

        public void copyFrom(Peak other) {
            index = other.index;
            value = other.value;
            extra = other.extra;
        }
    }
}
