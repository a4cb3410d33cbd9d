/*
 * Plays the recorder's samples through a streaming AudioTrack from an AsyncTask that keeps its
 * state in the owning PlaySoundRec. onPreExecute stamps the start time and calls prepare, which
 * creates the track and sizes outBuffer. doInBackground then fills outBuffer from
 * Signal.recorder.samples at readPos and writes it until playing is cleared. onPostExecute
 * restores the listen button's views, and stop() ends playback by clearing playing and cancelling
 * the task.
 */
package com.briririx.betterguide.voiceAnalysis.Signal;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briririx.betterguide.R;

class PlaySoundRec
{
    /**
     * Cleared by stop(), by nextBlock at the end of the samples, or once elapsed reaches
     * durationMillis.
     */
    private boolean playing = false;
    private long startTime;
    private long nowTime;
    private long elapsed;
    private long durationMillis;
    /**
     * Next recorder sample to play; it keeps moving forward across blocks.
     */
    private int readPos = 0;
    private int sampleRate = Conf.minSampleRate;
    private short[] outBuffer;
    private int bufferSize;
    private LinearLayout layout;
    private WavePlotView waveView;
    private TextView buttonLabel;
    private TextView hintText;
    private ImageView playIcon;

    long updateInterval = 10;

    private boolean stopped = false;

    private playSoundTask playTask;

    class playSoundTask extends AsyncTask<Void, Void, Void>
    {
        AudioTrack track;
        int bufferSize;
        PlaySoundRec owner;

        /**
         * The minimum size is used both for the track and as the number of shorts in outBuffer, so
         * each write sends that many samples.
         */
        public void prepare()
        {
            bufferSize = AudioTrack.getMinBufferSize(owner.sampleRate,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            if (bufferSize != AudioTrack.ERROR_BAD_VALUE)
            {
                track = new AudioTrack(
                        AudioManager.STREAM_MUSIC,
                        owner.sampleRate,
                        AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        bufferSize,
                        AudioTrack.MODE_STREAM);
                owner.bufferSize = bufferSize;
                owner.outBuffer = new short[owner.bufferSize];
                track.play();
            }
        }

        /**
         * Playback also stops by wall-clock time: with durationMillis 3000, the loop ends after
         * the first write that finishes 3 s or more after onPreExecute.
         */
        @Override
        protected Void doInBackground(Void... params)
        {
            while (owner.playing)
            {
                Log.e("tim", "" + owner.durationMillis);
                short[] block = nextBlock();
                track.write(block, 0, owner.bufferSize);
                owner.nowTime = System.currentTimeMillis();
                owner.elapsed = owner.nowTime - owner.startTime;
                if (owner.elapsed >= owner.durationMillis)
                    owner.playing = false;
            }
            // The loop ends when playback finishes or stop() clears playing: the track is let go.
            track.stop();
            track.release();
            return null;
        }

        @Override
        protected void onPreExecute()
        {
            owner.nowTime = 0;
            owner.startTime = System.currentTimeMillis();
            Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
            prepare();
        }

        /**
         * Runs on the UI thread after doInBackground returns, which is why the views are changed
         * here rather than in the loop.
         */
        @Override
        protected void onPostExecute(Void aVoid)
        {
            owner.playing = false;
            if (owner.playTask != null)
                owner.playTask.cancel(true);
            owner.playTask = null;
            owner.layout.setVisibility(View.VISIBLE);
            owner.waveView.clearAnimation();
            owner.waveView.setVisibility(View.GONE);
            owner.playIcon.setImageResource(R.drawable.ic_volume_up_24dp);
            owner.buttonLabel.setText("LISTEN");
            owner.hintText.setText("Tap button to hear recording...");
        }

        private short[] nextBlock()
        {
            Signal.recorder.getSamples();
            for (int i = 0; i < owner.bufferSize; i++)
            {
                if (owner.readPos >= Signal.recorder.samples.length)
                {
                    owner.playing = false;
                    break;
                }
                owner.outBuffer[i] = Signal.recorder.samples[owner.readPos];
                owner.readPos++;
            }
            return owner.outBuffer;
        }
    }

    /**
     * Clearing playing lets the loop finish its current write, then stop and release the track.
     */
    public void stop()
    {
        playing = false;
        if (playTask != null)
            playTask.cancel(true);
        playTask = null;
    }
}
