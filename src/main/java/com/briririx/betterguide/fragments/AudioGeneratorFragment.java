package com.briririx.betterguide.fragments;

import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.briririx.betterguide.R;
import com.briririx.betterguide.activities.MainActivity;
import com.briririx.betterguide.mediaplayer.AudioGenerator;
import com.cleveroad.audiovisualization.GLAudioVisualizationView;
import com.crashlytics.android.Crashlytics;
import com.michaelmuenzer.android.scrollablennumberpicker.ScrollableNumberPicker;
import com.tr4android.support.extension.drawable.MediaControlDrawable;

import rmn.androidscreenlibrary.ASSL;

/**
 * Plays a tone at the picked frequency on a background thread. The playing flag and audioTrack are
 * shared between the UI thread and that thread; the track is made, written and released only while
 * holding the fragment's lock.
 */
public class AudioGeneratorFragment extends Fragment implements View.OnClickListener {
    private ScrollableNumberPicker frequencyPicker;
    private ImageView playButton;
    private GLAudioVisualizationView visualizationView;

    private float density;
    private MediaControlDrawable controlDrawable;
    private int frequency = 0;
    private boolean playing;
    private Thread playbackThread;
    private MainActivity mainActivity;

    private AudioTrack audioTrack;
    /**
     * Used both for the AudioTrack rate and the minimum buffer query, so the two always agree.
     */
    private final int sampleRate = 44100;
    private int bufferSize;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.audio_generator_layout, container, false);
        mainActivity = (MainActivity) getActivity();
        mainActivity.selectJourneyById("Generator");

        bindViews(contentView);

        // Fix view compatibility
        Display currentDisplay = getActivity().getWindowManager().getDefaultDisplay();
        Point currentSize = new Point();
        currentDisplay.getSize(currentSize);
        int screenWidth = currentSize.x;
        int screenHeight = currentSize.y;
        // Displays narrower than 1536 px get the layout rescaled by ASSL against a 1134 by 720
        // reference size; wider displays keep the layout as inflated.
        if (screenWidth < 1536) {
            RelativeLayout contentLayout = (RelativeLayout) contentView.findViewById(R.id.container);
            new ASSL(getActivity(), contentLayout, 1134, 720, false);
        }

        // The picker only updates the field; the playback loop reads frequency again before each
        // 500 ms chunk, so a change is heard on the next chunk.
        frequencyPicker.setListener(value -> frequency = value);

        // Initialize media player controls
        density = getResources().getDisplayMetrics().density;
        controlDrawable = new MediaControlDrawable.Builder(getActivity())
                .setColor(Color.BLACK)
                .setPadding(1f * density)
                .setInitialState(MediaControlDrawable.State.PLAY)
                .build();
        playButton.setImageDrawable(controlDrawable);
        playButton.setOnClickListener(this);
        return contentView;
    }



    /**
     * Binds fragment fields to the inflated layout.
     * Caches the instance of those views.
     * @param rootView The inflated layout.
     */
    private void bindViews(View rootView) {

        frequencyPicker = (ScrollableNumberPicker) rootView.findViewById(R.id.frequencyChoice);
        playButton = (ImageView) rootView.findViewById(R.id.playButton);
        visualizationView = (GLAudioVisualizationView) rootView.findViewById(R.id.visualizer_view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Change the state of the play button to either play or pause, based
     * on the change of state.
     * @param playing - flag playing to determine the play button state.
     */
    private void setPlayingState(boolean playing) {
        if (playing) {
            controlDrawable.setMediaControlState(MediaControlDrawable.State.PAUSE);
        } else {
            controlDrawable.setMediaControlState(MediaControlDrawable.State.PLAY);
        }
    }

    /**
     * Play or pause the selected tone when play button is clicked.
     */
    @Override
    public void onClick(View view) {
        // A first click starts a new thread; a second click stops it and releases the track, so
        // each start builds a fresh AudioTrack.
        if (!playing) {
            playing = true;
            setPlayingState(true);

            playbackThread = new Thread(playbackRunnable);
            playbackThread.start();

        } else {
            playing = false;
            setPlayingState(false);

            // Interrupting only sets a flag; the loop notices it before its next write. The lock
            // waits for a write under way to end before the track is released.
            if (playbackThread != null) {
                playbackThread.interrupt();
                playbackThread = null;
            }

            synchronized (this) {
                if (audioTrack != null) {
                    audioTrack.stop();
                    audioTrack.flush();
                    audioTrack.release();
                    audioTrack = null;
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Does the same teardown as the pause click, so leaving the screen stops audio. The
        // playing flag and the button icon are left as they were.
        if (playbackThread != null) {
            playbackThread.interrupt();
            playbackThread = null;
        }

        synchronized (this) {
            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.flush();
                audioTrack.release();
                audioTrack = null;
            }
        }
    }

    /**
     * Takes the created buffer and writes to the AudioTrack.
     */
    private final Runnable playbackRunnable = new Runnable() {
        @Override
        public void run() {
            try {

                Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
                // Waits 2.5 s before creating the track, so sound starts only after that delay; an
                // interrupt during the sleep jumps to the catch and logs it.
                Thread.sleep(2500);
                // No track is made once stopped: the interrupt comes before the release above.
                synchronized (AudioGeneratorFragment.this) {
                    if (!Thread.currentThread().isInterrupted()) {
                        createAudioTrack();
                    }
                }
                while (!Thread.currentThread().isInterrupted()) {

                    if (playing) {

                        // Checks the interrupt flag again, so the track is stopped and released on
                        // this thread when an interrupt arrives between the loop test and the
                        // write.
                        if (Thread.currentThread().isInterrupted()) {

                            synchronized (AudioGeneratorFragment.this) {
                                if (audioTrack != null) audioTrack.stop();
                                if (audioTrack != null) audioTrack.flush();
                                if (audioTrack != null) {
                                    audioTrack.release();
                                    audioTrack = null;
                                }
                            }
                            break;
                        }

                        // Build the sample toneData
                        if (playing) {
                            // A frequency of 0 is raised to 1 Hz before tone generation, and the
                            // shared field stays at 1 afterwards.
                            if (frequency == 0) {
                                frequency = 1;
                            }
                            int toneDuration = 500;
                            short[] generatedSnd = AudioGenerator.generateToneSamples(frequency, toneDuration);
                            synchronized (AudioGeneratorFragment.this) {
                                if (audioTrack != null) {
                                    audioTrack.write(generatedSnd, 0, generatedSnd.length);
                                    // play() is called only after the first chunk is written, so
                                    // streaming starts with data already buffered; later writes
                                    // skip the call.
                                    if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                                        audioTrack.play();
                                    }
                                } else {
                                    // A track released by the other thread ends the loop through a
                                    // self-interrupt instead of a null dereference.
                                    Thread.currentThread().interrupt();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    };

    private void createAudioTrack() {
        bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        int mAudioEncoding = AudioFormat.ENCODING_PCM_16BIT;
        int mStreamType = AudioManager.STREAM_MUSIC;
        // If the minimum-size query fails with ERROR or ERROR_BAD_VALUE, the fallback is
        // sampleRate * 2 = 88200 bytes, one second of 16-bit mono at 44.1 kHz.
        if (bufferSize == AudioTrack.ERROR || bufferSize == AudioTrack.ERROR_BAD_VALUE) {
            bufferSize = sampleRate * 2;
        }
        audioTrack = new AudioTrack(mStreamType, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                mAudioEncoding, bufferSize, AudioTrack.MODE_STREAM);
    }
}
