/*
 * Captures mono 16-bit microphone audio on its own thread. Every successful read goes to the
 * waveform view. Reads that pass detectSound are also appended to recording.pcm on external
 * storage and copied into the circular samples array. After each Conf.fftSize or more accepted
 * samples, the thread sets Signal.speaking and calls every registered AsyncListener, so listeners
 * run on the recorder thread while samples keeps filling. stop ends the thread, releases the
 * recorder, closes the file and returns the time since the first accepted block.
 */
package com.briririx.betterguide.voiceAnalysis.Signal;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Process;
import android.util.Log;
import android.widget.ProgressBar;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class Rec
{

    private final Handler handler = new Handler();

    public boolean recording = false;
    /**
     * Circular store of accepted samples, read directly by Signal and the player.
     */
    public short[] samples;
    /**
     * Keeps counting past sampleCount; only the modulo in copyToBuffer wraps it.
     */
    private int writeIndex = 0;
    public int sampleCount;
    private boolean hasBuffer = false;
    private long duration, stopTime, speechStart;
    private long startTime, maxProgress = 10, lastDuration;
    private int startCount = 0;

    private Context context;

    /**
     * Accepted samples since the last listener call.
     */
    private int framePos, readCount;
    private boolean readOk;

    private int channelConfig = AudioFormat.CHANNEL_IN_MONO;
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

    private AudioRecord audioRecord = null;
    private Thread thread = null;

    private List <VisualizerView> visualizers = new ArrayList<VisualizerView>();
    private boolean speaking = false;
    private boolean soundDetected;

    private int sampleRate = Conf.minSampleRate;
    /**
     * Measured in bytes, so readBuffer holds half as many 16-bit samples.
     */
    private int bufferSize = AudioRecord.getMinBufferSize(sampleRate,
            channelConfig,
            audioFormat);

    private ProgressBar progressBar;

    private short[] readBuffer;
    private ArrayList<Double> levels;
    private ArrayList<AsyncListener> listeners;

    private File recordFile, recordDir;
    private DataOutputStream output;

    public boolean isSpeaking()
    {
        return speaking;
    }

    private void setSpeaking(boolean speaking)
    {
        this.speaking = speaking;
    }

    public Rec()
    {
        if (bufferSize != AudioRecord.ERROR_BAD_VALUE)
        {
            hasBuffer = true;
            readBuffer = new short[bufferSize / 2];
        }
        listeners = new ArrayList<>();
        allocateBuffer();
    }

    public void addVisualizer( VisualizerView visualizerView )
    {
        this.visualizers.add( visualizerView );
    }

    private long progressTime;

    /**
     * Starts the bar at 0 of maxProgress and stamps startTime for the run.
     */
    private void setProgressBar( ProgressBar bar )
    {
        progressBar = bar;
        progressBar.setProgress( 0 );
        progressBar.setMax( (int) maxProgress );
        startTime = System.currentTimeMillis();
        progressTime = 0;
    }

    /**
     * The array length becomes sampleCount, the wrap modulus for writes.
     */
    private void allocateBuffer()
    {
        samples = new short[Conf.maxFormants * sampleRate];
        if (samples != null)
        {
            writeIndex = 0;
            sampleCount = samples.length;
            hasBuffer = true;
        }
        else
        {
            hasBuffer = false;
            recording = false;
        }
    }

    private void clearBuffer()
    {
        if (samples != null)
            Arrays.fill( samples, (short) 0 );
        writeIndex = 0;
    }

    /**
     * Copies only the readCount fresh samples; with sampleCount 8000 and writeIndex 7999, the
     * first sample lands at 7999 and the next at 0.
     */
    private void copyToBuffer()
    {
        if (hasBuffer)
            for (int i = 0; i < readCount; i++)
                samples[writeIndex++ % sampleCount] = readBuffer[i];
    }

    /**
     * Passes when the mean absolute value of the readCount fresh samples exceeds about a tenth of
     * full scale. The threshold uses integer maths: for readCount 1024 it is 32767 * 1024 / 100 *
     * 10 = 3355340, so the average must pass about 3277.
     */
    private boolean detectSound()
    {
        int sum = 0;
        for (int i = 0; i < readCount; i++)
            sum += Math.abs(readBuffer[i]);
        soundDetected = sum > (Short.MAX_VALUE * readCount / 100 * 10);
        return soundDetected;
    }

    /**
     * The output file is opened before anything else is reset, and a failure throws a
     * RuntimeException; the result tells whether the capture thread was started.
     */
    public boolean start(Context context, final Activity activity, ProgressBar progressBar, final VisualizerView visualizer, final WaveformView waveform)
    {
        recordDir = new File( Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/recording" );

        recordDir.mkdirs();

        try
        {
            recordFile = new File( recordDir, "recording.pcm" );
            output = new DataOutputStream(
                    new BufferedOutputStream( new FileOutputStream(
                            recordFile ) ) );
        }
        catch ( IOException e )
        {
            throw new RuntimeException( "Couldn't create file on SD card", e );
        }


        startCount = 0;
        this.context = context;
        setProgressBar(progressBar);
        clearBuffer();
        levels = new ArrayList<Double>();
        setSpeaking(false);
        speaking = false;
        if (hasBuffer)
        {
            clearBuffer();
            setSpeaking(false);
            audioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.MIC,
                    sampleRate,
                    channelConfig,
                    audioFormat,
                    bufferSize);
            audioRecord.startRecording();
            recording = true;
            thread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
                    while (recording && hasBuffer)
                    {
                        readCount = audioRecord.read(readBuffer, 0, bufferSize / 2);
                        // A read returning ERROR_INVALID_OPERATION is skipped, reaching neither
                        // the waveform nor the file or buffers.
                        readOk = (AudioRecord.ERROR_INVALID_OPERATION != readCount);
                        if (readOk)
                        {
                            waveform.pushSamples( readBuffer );
                            Log.e("read", "ok");
                            if (detectSound())
                            {
                                findPeakIndex(readBuffer, (short) 15000 );
                                double volume = computeRms(readBuffer);
                                // speaking is set true only here and false only in start, so a
                                // single block above RMS 1000 marks the whole run.
                                if (volume > 1000)
                                {
                                    setSpeaking(true);
                                    Log.e("Speak", "yes");
                                    Log.e("VOLUME", ""+volume);
                                }
                                for(int i = 0; i < readCount; i++){
                                    try
                                    {
                                        // DataOutputStream writes the high byte first, so the file
                                        // is big-endian 16-bit PCM; a failed write is only logged.
                                        output.writeShort( readBuffer[i] );
                                    }
                                    catch ( IOException e )
                                    {
                                        e.printStackTrace();
                                    }
                                }
                                copyToBuffer();
                                Log.e("soundOk", "ok");

                                // startCount makes speechStart mark only the first accepted block
                                // of the run.
                                if (startCount == 0)
                                {
                                    startCount++;
                                    speechStart = System.currentTimeMillis();
                                }
                                advance( readCount );
                            }
                            else
                                Log.e("soundOk", " not ok");
                        }
                        else
                            Log.e("readOk", " not ok");
                    }
                }

                // Resets the count to 0 instead of subtracting fftSize, so any surplus is dropped:
                // with reads of 640 and an fftSize of 1024, the count goes 640, 1280, fires, and
                // restarts at 0.
                private void advance( int count )
                {
                    framePos += count;
                    if ( framePos >= Conf.fftSize )
                    {
                        framePos = 0;
                        Signal.speaking = true;
                        // Listeners run on this recorder thread, so their work delays the next
                        // read.
                        for (AsyncListener listener : listeners)
                            listener.onComplete();
                    }
                }
            }, "AudioRecorder Thread");
            thread.start();
        }
        else
            recording = false;
        return recording;
    }

    /**
     * Returns the first index whose value reaches min in either sign, or -1 if none does; with min
     * 15000, a sample of -15000 matches.
     */
    private int findPeakIndex(short[] recordSamples, short min)
    {
        int pos = -1;
        for (int i = 0, n = recordSamples.length; i < n; i++)
            if (recordSamples[i] >= min || recordSamples[i] <= -min)
            {
                pos = i;
                break;
            }
        return pos;
    }

    /**
     * When audioRecord is null, nothing is released and the duration of the last stopped run is
     * returned (0 before any). The visualizers are redrawn at frame 0 in both cases.
     */
    public long stop(long timeLeft)
    {
        if (audioRecord != null)
            if (hasBuffer)
            {
                recording = false;
                // The recorder thread ends its last pass before the recorder and the file go.
                try
                {
                    thread.join();
                }
                catch ( InterruptedException e )
                {
                    e.printStackTrace();
                }
                audioRecord.stop();
                audioRecord.release();
                try
                {
                    output.close();
                }
                catch ( IOException e )
                {
                    e.printStackTrace();
                }
                audioRecord = null;
                thread = null;
                stopTime = System.currentTimeMillis();
                duration = (stopTime - speechStart);
                lastDuration = duration;
            }
        if ((visualizers != null) && (!visualizers.isEmpty()))
            for (int i = 0; i < visualizers.size(); i++)
                visualizers.get(i).drawFrame(0);

        return duration;
    }
    public short[] getSamples()
    {
        return samples;
    }

    public void addListener(AsyncListener listener)
    {
        this.listeners.add(listener);
    }
    /**
     * Subtracts the mean before squaring, so a constant offset adds nothing. It covers the whole
     * array given, and an empty array yields 0. Example: {1000, -1000} has mean 0 and result 1000.
     */
    private double computeRms(short[] samples)
    {
        double amplitude = 0;
        if (samples.length != 0)
        {
            double sum = 0;
            for (int i = 0; i < samples.length; i++)
                sum += samples[i];
            double average = sum / samples.length;

            double sumMeanSquare = 0d;
            for (int i = 0; i < samples.length; i++)
                sumMeanSquare += Math.pow(samples[i] - average, 2d);
            amplitude = Math.sqrt(sumMeanSquare / samples.length);
        }
        return amplitude;
    }

}
