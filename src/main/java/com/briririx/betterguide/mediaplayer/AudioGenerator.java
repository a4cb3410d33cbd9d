/*
 * Builds 16-bit, 44.1 kHz sine tones and writes them as a mono PCM WAV file in the tracks
 * directory. createWavFile picks a total length from the deep-length setting or from the phase
 * itself, and splits it evenly over the frequencies parsed from the phase's Hz string. It writes a
 * 44-byte RIFF/WAVE header, then each tone's bytes in list order. The write helpers at the bottom
 * emit values little-endian, as the WAV format requires. The tone generators are static; the file
 * writer is reached through a lazily created single instance.
 */
package com.briririx.betterguide.mediaplayer;

import com.briririx.betterguide.helpers.FileUtils;
import com.briririx.betterguide.helpers.LogHelper;
import com.briririx.betterguide.helpers.Utils;
import com.briririx.betterguide.manager.BetterConstants;
import com.briririx.betterguide.models.Journey;
import com.briririx.betterguide.models.JourneyPhase;
import com.crashlytics.android.Crashlytics;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class AudioGenerator {

    private static final String TAG = AudioGenerator.class.getName();
    private static AudioGenerator instance = null;

    private AudioGenerator(){

    }

    private static double volume  = 0.2;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static AudioGenerator getInstance() {
        if(instance == null) {
            instance = new AudioGenerator();
        }
        return instance;
    }

    /**
     * Fills interleaved pairs that hold the same value twice at full scale, with the count rounded
     * down to even. For example, 10 ms gives 44100*2*0.01 = 882 shorts.
     */
    public static short[] generateToneSamples(double freqHz, int durationMs) {
        double duration = durationMs / 1000.0; // sec
        int numSamples = (int) (44100 * 2 * duration);
        numSamples = (numSamples>>1)<< 1;
        short sample[] = new short[numSamples];

        for (int i = 0; i < numSamples; i = i+2) {
            double angle = 2.0 * Math.PI * i / (44100.0 / freqHz);
            sample[i+0] = (short)(Math.sin(angle) * Short.MAX_VALUE);
            sample[i+1] = (short)(Math.sin(angle) * Short.MAX_VALUE);
        }

        return sample;
    }

    /**
     * Makes ceil(ms/1000*44100) full-scale mono samples and stores each as two little-endian
     * bytes. For example, 100 ms gives 4410 samples and 8820 bytes; any exception prints a trace
     * and returns null.
     */
    public static byte[] generateToneBytes(double freqOfTone, int ms) {
        try {
        int count = (int) Math.ceil(ms / 1000.0 * 44100);
        double[] sample = new double[count];
        byte[] generatedSnd = new byte[2 * sample.length];

        // fill out the array
        for (int i = 0; i < count; ++i) {
            // One period spans 44100/freq samples, so a 441 Hz tone repeats every 100 samples.
            sample[i] = Math.sin(2 * Math.PI * i / (44100 / freqOfTone));
        }

        // convert to 16 bit pcm sound array
        // assumes the sample buffer is normalised.
        int idx = 0;
        for (final double dVal : sample) {
            // scale to maximum amplitude
            final short val = (short) ((dVal * Short.MAX_VALUE));
            // in 16 bit wav PCM, first byte is the low order byte
            generatedSnd[idx++] = (byte) (val & 0x00ff);
            // The mask and unsigned shift keep only bits 8 to 15, so the sign does not spill into
            // the high byte.
            generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);
        }
        return generatedSnd;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the written file, or null when the directory can't be made or writing throws. When
     * createNewFile reports false, only an error is logged and the File object is still returned.
     */
    public File createWavFile(Journey journey, JourneyPhase journeyPhase, BetterConstants.deepLength deeplength, String outputFileName) {
        File generatedFile = null;
        String filePath = FileUtils.getTracksDirectory();
        File betterGuideDir = new File(filePath);
        if (!betterGuideDir.exists()) {
            if (!betterGuideDir.mkdirs()) {
                LogHelper.error(TAG, "Error: Failed to Create BetterGuide Directory");
                return generatedFile;
            } else {
                LogHelper.info(TAG, "BetterGuide Directory Created");
            }
        }

        double lengthSeconds = 0;

        // A null length uses the phase's own total length; mediumDeep gives 7 minutes, longDeep 17
        // minutes, and any other value 2 minutes.
        if(deeplength == null) {
            lengthSeconds = journeyPhase.getLengthSecondsTotal();
        } else if (deeplength.name().equals(BetterConstants.deepLength.mediumDeep.name())) {
            lengthSeconds = 420.0;
        } else if (deeplength.name().equals(BetterConstants.deepLength.longDeep.name())) {
            lengthSeconds = 1020.0;
        } else {
            lengthSeconds = 120.0;
        }

        generatedFile = new File(filePath, outputFileName);

        // The old file is removed so that createNewFile below can succeed.
        if(generatedFile.exists()){
            generatedFile.delete();
        }

        LogHelper.debug(TAG, "Writing " + outputFileName + " At : " + filePath);

        List<Double> frequencies = Arrays.asList(ArrayUtils.toObject(Utils.parseDoubleArray(journeyPhase.getHz())));
        // This is a per-tone length in ms, with the total length split evenly across
        // frequencies. For example, 120 s and 4 frequencies give 30000 ms.
        int toneLengthMS = (int) Math.ceil(lengthSeconds / frequencies.size() * 1000.0);

        // Two bytes per 16-bit mono sample across all tones, counted as generateToneBytes counts
        // them. This must match the bytes the loop below writes, since the header declares it.
        int bufferSize = frequencies.size() * (int) Math.ceil(toneLengthMS / 1000.0 * 44100) * 2;

        /**
         * Create WAV File
         */
        try {
            if (generatedFile.createNewFile()) {
                DataOutputStream output = new DataOutputStream(new FileOutputStream(generatedFile));
                // WAVE header
                writeString(output, "RIFF"); // chunk id
                // The RIFF size counts the 36 header bytes after this field plus the data. For 120
                // s and 4 frequencies: 30000 ms per tone, 1323000 samples per tone, bufferSize
                // 10584000, so this field is 10584036.
                writeInt(output, (36 + bufferSize)); // chunk size
                writeString(output, "WAVE"); // format
                writeString(output, "fmt "); // subchunk 1 id
                writeInt(output, 16); // subchunk 1 size
                writeShort(output, (short) 1); // audio format (1 = PCM)
                writeShort(output, (short) 1); // number of channels
                writeInt(output, 44100); // sample rate
                // The byte rate is the sample rate times one channel times two bytes per sample.
                writeInt(output, 44100 * 2 * 1); // byte rate
                writeShort(output, (short) (1 * 16 / 8)); // block align
                writeShort(output, (short) 16); // bits per sample
                writeString(output, "data"); // subchunk 2 id
                writeInt(output, bufferSize); // subchunk 2 size

                // Audio data


                for (int i = 0; i < frequencies.size(); i++) {
                    Double thisFrequency = frequencies.get(i);
                    // A zero frequency becomes 1 Hz because later code divides by the
                    // frequency.
                    if (thisFrequency == 0) {
                        thisFrequency = 1.0;
                    } else if (!journey.isProtected()) {
                        while (thisFrequency > 10000.0) {
                            thisFrequency = thisFrequency / 2;
                        }

                        while (thisFrequency < 1.0) {
                            thisFrequency = thisFrequency * 2;
                        }
                    }

                    LogHelper.info(TAG, "Generating bytes for frequency " +thisFrequency + " " + "position" + " - " + i + "/" + frequencies.size());
                    byte[] audioData = generateToneBytes(thisFrequency, toneLengthMS);

                    // bufferSize divided by the frequency count equals the tone's byte length,
                    // because both use the same ceiling sample count.
                    output.write(audioData, 0, bufferSize/frequencies.size());
                    output.flush();
                }
                output.close();
            } else {
                LogHelper.error(TAG, "Error: Failed to Create WAV File");
            }
        } catch (IOException e) {
            LogHelper.error("Exception", "Error: File write failed: " + e.toString());
            Crashlytics.logException(e);
            // On failure the partly written file is deleted and null is returned.
            generatedFile.delete();
            generatedFile = null;
        } catch (Exception e) {
            LogHelper.error("Exception", "Error: File write failed: " + e.toString());
            Crashlytics.logException(e);
            generatedFile.delete();
            generatedFile = null;
        }

        return generatedFile;
    }

    /**
     * DataOutputStream.write(int) keeps only the low 8 bits, so each shift emits one byte, lowest
     * first; 16 becomes 10 00 00 00.
     */
    private void writeInt(final DataOutputStream output, final int value) throws IOException {
        output.write(value >> 0);
        output.write(value >> 8);
        output.write(value >> 16);
        output.write(value >> 24);
    }

    private void writeShort(final DataOutputStream output, final short value) throws IOException {
        output.write(value >> 0);
        output.write(value >> 8);
    }

    /**
     * Each char is written as its low byte, which suits the ASCII chunk tags passed here.
     */
    private void writeString(final DataOutputStream output, final String value) throws IOException {
        for (int i = 0; i < value.length(); i++) {
            output.write(value.charAt(i));
        }
    }

}
