/*
 * Builds a mono 16-bit PCM WAV tone for one journey phase in the background and stores its bytes
 * as a .coil file through StorageManager. doInBackground picks the track length and splits it
 * equally among the phase's frequencies. It writes a 44-byte RIFF header with writeInt, writeShort
 * and writeString, then one sine-wave block per frequency from generateSineWave. The temporary WAV
 * is read back, written to the .coil path and deleted. Results are reported through CustomListener
 * from the background thread, and the AppController enabled flag is raised while the work runs.
 */
package com.briririx.betterguide.tasks;

import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.briririx.betterguide.helpers.FileUtils;
import com.briririx.betterguide.helpers.LogHelper;
import com.briririx.betterguide.helpers.Utils;
import com.briririx.betterguide.manager.AppController;
import com.briririx.betterguide.manager.BetterConstants;
import com.briririx.betterguide.manager.StorageManager;
import com.briririx.betterguide.models.Journey;
import com.briririx.betterguide.models.JourneyPhase;
import com.crashlytics.android.Crashlytics;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.ArrayUtils;

/**
 * Generates a sine-wave WAV track from the frequencies of a phase
 * and stores it as a .coil file
 */

public class CustomTrackGeneratorTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = CustomTrackGeneratorTask.class.getSimpleName();
    /**
     * Samples per second; the header's SampleRate and ByteRate and the sine period all derive from
     * it.
     */
    private final int sampleRate = 44100;
    public Journey journey;
    private JourneyPhase phase;
    /**
     * Null means the phase's own total length; otherwise a fixed deep length.
     */
    private BetterConstants.deepLength length;
    private String fileName;
    /**
     * The bytes of the finished WAV, read back from disk before they are written to the .coil
     * path.
     */
    private byte[] wavBytes;
    private CustomListener listener;

    public CustomTrackGeneratorTask(Journey journey, JourneyPhase phase, @Nullable BetterConstants.deepLength length, String fileName,
                                    @Nullable CustomListener listener) {
        this.journey = journey;
        this.phase = phase;
        this.length = length;
        this.fileName = fileName;
        this.listener = listener;

    }

    /**
     * Leaves journey and listener null, so the outcome is not reported to anyone.
     */
    public CustomTrackGeneratorTask(JourneyPhase phase, @Nullable BetterConstants.deepLength length, String fileName) {
        this.phase = phase;
        this.length = length;
        this.fileName = fileName;
    }

    @Override
    protected Void doInBackground(Void... voids) {


        // Set true here and set back to false before each listener call on the paths below.
        AppController.getInstance().setEnabled(true);
        String baseDir = FileUtils.getTracksDirectory();
        File directory = new File(baseDir);
        // The tracks directory is created if absent; if that fails, onPhaseFailed is reported and
        // nothing is written.
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                LogHelper.error(TAG, "Error: Failed to Create BetterGuide Directory");

                AppController.getInstance().setEnabled(false);
                if (listener != null) {
                    listener.onPhaseFailed();
                }
                return null;
            }
            LogHelper.info(TAG, "BetterGuide Directory Created");
        }
        double lengthSeconds;
        // Lengths are compared by enum name: mediumDeep gives 420 s, longDeep 1020 s and any other
        // value 120 s.
        if (this.length == null) {
            lengthSeconds = this.phase.getLengthSecondsTotal();
        } else if (this.length.name().equals(BetterConstants.deepLength.mediumDeep.name())) {
            lengthSeconds = 7.0 * 60.0;
        } else if (this.length.name().equals(BetterConstants.deepLength.longDeep.name())) {
            lengthSeconds = 17.0 * 60.0;
        } else {
            lengthSeconds = 2.0 * 60.0;
        }


        File file = new File(baseDir, fileName);
        LogHelper.debug(TAG, "Writing " + fileName + " At : " + baseDir);


        List<Double> frequencies = Arrays.asList(ArrayUtils.toObject(Utils.parseDoubleArray(phase.getHz())));

        // samples per frequency, the phase length divided equally
        int n = (int) Math.ceil((lengthSeconds / frequencies.size()) * sampleRate);
        // n rounds up. For example, 60 s over 3 frequencies gives 20 s × 44100 = 882000 samples
        // each, so dataSize is 3 × 882000 × 2 = 5292000 bytes at 2 bytes per sample.
        int dataSize = frequencies.size() * n * 2;
        int numChannels = 1;
        int fileCreated = 0;

        // Any earlier file of the same name is removed, so createNewFile creates it fresh.
        if (file.exists()) {
            file.delete();
        }


        try {
            fileCreated = file.createNewFile() ? 1 : 0;
            if (fileCreated != 1) {
                LogHelper.error(TAG, "Error: Failed to Create WAV File");


                AppController.getInstance().setEnabled(false);

                if (listener != null) {
                    listener.onPhaseFailed();
                }
            } else {
                // Header fields are written in the standard 44-byte PCM WAV order before any
                // sample data.
                DataOutputStream out = new DataOutputStream(new FileOutputStream(file));

                //Chunk ID
                writeString(out, "RIFF");

                // ChunkSize is the file size minus the 8 bytes of RIFF id and size: 4 (WAVE) + 24
                // (fmt chunk) + 8 (data header) + dataSize.
                writeInt(out, 36 + dataSize); //ChunkSize
                writeString(out, "WAVE"); //Format
                writeString(out, "fmt "); //Subchunk1ID
                writeInt(out, 16); //Subchunk1Size (16 for PCM)
                writeShort(out, (short) 1); //AudioFormat : PCM - 1 (No Compression)
                writeShort(out, (short) numChannels); //NumChannels : Mono=1,Stereo=2
                writeInt(out, sampleRate); //SampleRate (44100Hz)
                writeInt(out, sampleRate * 2); //ByteRate
                writeShort(out, (short) 2); //BlockAlign
                writeShort(out, (short) 16); //BitsPerSample : Signed 16-Bit

                //Subchunk2ID
                writeString(out, "data");
                writeInt(out, dataSize); //Subchunk2Size


                for (int i = 0; i < frequencies.size(); i++) {
                    Double frequency = frequencies.get(i);
                    // A zero frequency is generated as 1 Hz; passing 0 would make the period
                    // sampleRate / 0 infinite, so every sample would be zero.
                    if (frequency == 0) {
                        frequency = 1.0;
                    }

                    LogHelper.info(TAG, "Generating bytes for frequency " + frequency + " position - " + i + "/" + frequencies.size());


                    byte[] toneBytes = generateSineWave(n, frequency);

                    // dataSize / frequencies.size() equals n * 2, the full length of toneBytes. If
                    // generateSineWave returned null, this write throws and the generic catch
                    // reports onPhaseFailed.
                    out.write(toneBytes, 0, dataSize / frequencies.size());
                    out.flush();
                }
                out.close();

                // The .coil path is baseDir with the WAV's base name appended.
                String coilPath = baseDir + FilenameUtils.removeExtension(file.getName()) + ".coil";

                try {
                    // The whole WAV is read back into memory; the WAV file is deleted only after
                    // it has been stored.
                    wavBytes = org.apache.commons.io.FileUtils.readFileToByteArray(file);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                StorageManager.getInstance().getStorage().write(coilPath, wavBytes);
                file.delete();


                AppController.getInstance().setEnabled(false);

                if (listener != null) {

                    listener.onPhaseGenerated(journey, phase);
                }
            }
        } catch (IOException e) {
            LogHelper.error("Exception", "Error: File write failed: " + e.toString());
            Crashlytics.logException(e);

            AppController.getInstance().setEnabled(false);
            if (listener != null) {
                listener.onPhaseFailed();
            }

        } catch (Exception e) {
            // Any other exception, such as a null tone block, is logged and reported the same way
            // as an I/O failure.
            LogHelper.error("Exception", "Error: File write failed: " + e.toString());
            Crashlytics.logException(e);

            AppController.getInstance().setEnabled(false);
            if (listener != null) {
                listener.onPhaseFailed();
            }
        }

        return null;
    }

    @Nullable
    private byte[] generateSineWave(int phaseLength, double frequency) {

        byte[] pcmBytes = null;
        try {
            double[] wave = new double[phaseLength];
            pcmBytes = new byte[phaseLength * 2];

            for (int i = 0; i < wave.length; i++) {
                // The angle advances by 2π × frequency / sampleRate per sample, so 441 Hz gives
                // one full cycle every 100 samples.
                double sample = 2.0 * Math.PI * i / (sampleRate / frequency);
                wave[i] = Math.sin(sample);
            }
            int value;
            int idx = 0;
            for (double dVal : wave) {
                // Scale to maximum amplitude
                value = ((short) (dVal * 32767));
                // Little-endian 16-bit; for example, 16384 (0x4000) becomes the bytes 0x00 and
                // then 0x40.
                pcmBytes[idx++] = (byte) (value & 0x00ff);
                pcmBytes[idx++] = (byte) ((value & 0xff00) >>> 8);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // On any exception, null is returned instead of a partial buffer.
            pcmBytes = null;
        }
        return pcmBytes;
    }

    /**
     * Little-endian, since WAV header fields use that order, unlike DataOutputStream.writeInt.
     * write(int) keeps only the low 8 bits of each shifted value, so 16 is written as 0x10 0x00
     * 0x00 0x00.
     */
    private void writeInt(DataOutputStream out, int value) throws IOException {
        out.write(value >> 0);
        out.write(value >> 8);
        out.write(value >> 16);
        out.write(value >> 24);
    }

    /**
     * Same little-endian scheme over two bytes.
     */
    private void writeShort(DataOutputStream out, short value) throws IOException {
        out.write(value >> 0);
        out.write(value >> 8);
    }

    /**
     * Writes the low byte of each char, which suits the four-letter ASCII chunk ids.
     */
    private void writeString(DataOutputStream out, String value) throws IOException {
        for (int i = 0; i < value.length(); i++) {
            out.write(value.charAt(i));
        }
    }

    /**
     * Implemented by the service; both methods are called from doInBackground, on the executor's
     * thread rather than the main thread.
     */
    public interface CustomListener {

        void onPhaseGenerated(Journey journey, JourneyPhase phase);

        void onPhaseFailed();
    }


}
