/*
 * Lets the user hear back a saved voice recording, then continue to the next step or return to the
 * menu. The listen button toggles between two stages: stage 0 starts a PlayAudio task that streams
 * recording.pcm from external storage through an AudioTrack and a linked VisualizerView, and stage
 * 1 stops it and restores the idle screen. Reading the file needs storage permission, so the first
 * tap may only request it, and the permission result then repeats the toggle. The background task
 * and the UI share the isPlaying flag and the audioTrack field; onPause and the stop branch cancel
 * the task and halt the track, while a natural end resets the screen in onPostExecute.
 */
package com.briririx.betterguide.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briririx.betterguide.R;
import com.briririx.betterguide.activities.MainActivity;
import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.manager.BetterConstants;
import com.briririx.betterguide.voiceAnalysis.Signal.VoiceFreq;
import com.briririx.betterguide.voiceAnalysis.visualizer.VisualizerView;
import com.briririx.betterguide.voiceAnalysis.visualizer.renderer.LineRenderer;
import com.arasthel.asyncjob.AsyncJob;
import com.crashlytics.android.Crashlytics;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

import rmn.androidscreenlibrary.ASSL;

public class ListenRecording extends Fragment implements View.OnClickListener{

    /**
     * The file is read with these three settings, mono 16-bit PCM at 11025 samples per second, so
     * audio saved in another format plays at the wrong pitch or as noise.
     */
    private final int sampleRate = 11025;
    private final int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
    private final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private TextView titleText, subtitleText, listenLabel, hintText;
    private VisualizerView visualizer;
    private LinearLayout instructionsLayout, mainMenuButton;
    private RelativeLayout listenButtonLayout;
    private ImageView listenIcon;
    private File recordingFile;
    private boolean hasPermission = false;
    private Button nextButton;
    private long delayMillis = 10;
    private AudioTrack audioTrack;
    /**
     * The running playback task, or null before the first start and after a stop.
     */
    private PlayAudio playTask;
    /**
     * 0 means idle, so the next tap starts playback; 1 means playing, so the next tap stops it. A
     * stop and onPostExecute both reset it to 0.
     */
    private int playStage = 0;
    /**
     * The background loop checks it before each chunk; clearing it ends playback after the chunk
     * being written.
     */
    private boolean isPlaying = false;

    /**
     * Sets hasPermission at once when read access is already granted. Otherwise it clears the flag
     * and asks with request code 2, so the tap that triggered it does nothing more and the toggle
     * runs later from onRequestPermissionsResult.
     */
    private void requestStoragePermission(){
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            this.hasPermission = false;
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    2);

        } else {
            this.hasPermission = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // A denied or empty result leaves the screen unchanged. On grant, the block below
                // repeats the listen toggle from onClick so the tap that asked for permission
                // still takes effect; a change to one copy needs the same change in the other.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    this.hasPermission = true;

                    if(this.playStage == 0){
                        listenIcon.setImageResource(R.drawable.ic_stop);
                        listenLabel.setText("STOP");
                        hintText.setText("Do you sound loud and clear?");
                        instructionsLayout.setVisibility(View.GONE);
                        visualizer.setVisibility(View.VISIBLE);

                        Prefs.getInstance(getActivity()).putLong("totalTimePending", 0L);
                        Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
                        playTask = new PlayAudio();
                        playTask.execute();
                        playStage++;
                        titleText.setText("Listening to playback...");
                        subtitleText.setText("Make sure device volume is turned on.");

                    } else{
                        titleText.setText("You did it!");
                        subtitleText.setText("Should we use this recording?");
                        isPlaying = false;
                        playStage = 0;
                        instructionsLayout.setVisibility(View.VISIBLE);
                        visualizer.release();
                        visualizer.setVisibility(View.GONE);

                        try {
                            playTask.cancel(true);
                            playTask = null;
                            if(audioTrack != null){
                                audioTrack.pause();
                                audioTrack.flush();
                                audioTrack.stop();
                            }
                        } catch (Exception e){
                            if(playTask != null) {
                                playTask.cancel(true);
                                playTask = null;
                            }
                        }

                        listenIcon.setImageResource(R.drawable.ic_listen);
                        listenLabel.setText("LISTEN");
                        hintText.setText("Tap button to hear recording...");
                    }

                } else {
                    // Permission denied.
                    this.hasPermission = false;
                }
                return;
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.step_2a, container, false);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // The same ASSL rescaling as in other screens, applied only below 1536 pixels of width.
        if(width < 1536){
            RelativeLayout containerLayout = (RelativeLayout)v.findViewById(R.id.container);
            ASSL assl = new ASSL(getActivity(), containerLayout, 1134, 720, false);
        }

        bindViews(v);

        // The file is opened only when playback starts, so a missing file shows up there as a
        // logged failure.
        File wavFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/recording" );
        this.recordingFile = new File(wavFolder, "recording.pcm");

        // Each time the view is created, the stored nameCleanse preference is overwritten with an
        // empty string.
        Prefs.getInstance(getActivity()).putString("nameCleanse", "");
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stops playback whenever the fragment pauses. If nothing was started, playTask is null, the
     * cancel call throws, and the catch finds no task, leaving audioTrack untouched.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            playTask.cancel(true);
            playTask = null;
            if(audioTrack != null){
                audioTrack.pause();
                audioTrack.flush();
                audioTrack.stop();
            }
        } catch (Exception e){
            if(playTask != null) {
                playTask.cancel(true);
                playTask = null;
            }
        }
    }

    private void bindViews(View v){
        titleText = (TextView)v.findViewById(R.id.titleText);
        subtitleText = (TextView)v.findViewById(R.id.subtitleText);
        visualizer = (VisualizerView)v.findViewById(R.id.visualizer);
        instructionsLayout = (LinearLayout)v.findViewById(R.id.instructionsLayout);

        listenButtonLayout = (RelativeLayout)v.findViewById(R.id.listenButtonLayout);
        nextButton = (Button)v.findViewById(R.id.nextButton);
        mainMenuButton = (LinearLayout)v.findViewById(R.id.mainMenuButton);
        listenIcon = (ImageView)v.findViewById(R.id.listenIcon);
        listenLabel = (TextView)v.findViewById(R.id.listenLabel);
        hintText = (TextView)v.findViewById(R.id.hintText);

        listenButtonLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        mainMenuButton.setOnClickListener(this);

        Button backMenuButton = (Button)v.findViewById(R.id.backMenuButton);

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
        nextButton.setTypeface(tf);
        backMenuButton.setTypeface(tf);
        subtitleText.setTypeface(tf);
        hintText.setTypeface(tf);
        titleText.setTypeface(tf);

        setupVisualizer();
    }

    /**
     * Sets up one line renderer: a 1.5-pixel blue foreground stroke and a 2-pixel red fade stroke,
     * both anti-aliased.
     */
    private void setupVisualizer(){
        // Create the line and fade paints for the renderer
        Paint mForePaint = new Paint();
        mForePaint.setStrokeWidth(1.5f);
        mForePaint.setAntiAlias(true);
        mForePaint.setColor(Color.parseColor("#236699"));

        Paint mFadePaint = new Paint();
        mFadePaint.setStrokeWidth(2f);
        mFadePaint.setAntiAlias(true);
        mFadePaint.setColor(Color.RED);

        LineRenderer mLineRenderer = new LineRenderer(mForePaint, mFadePaint, false);
        this.visualizer.addRenderer(mLineRenderer);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.listenButtonLayout:
                // Runs on every tap; while permission is missing the tap ends here and the result
                // callback takes over.
                requestStoragePermission();
                if(this.hasPermission){
                    if(this.playStage == 0){
                        listenIcon.setImageResource(R.drawable.ic_stop);
                        listenLabel.setText("STOP");
                        hintText.setText("Do you sound loud and clear?");
                        instructionsLayout.setVisibility(View.GONE);
                        visualizer.setVisibility(View.VISIBLE);

                        // Each playback start writes 0 under totalTimePending.
                        Prefs.getInstance(getActivity()).putLong("totalTimePending", 0L);
                        Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
                        // A new task is built per start, because an AsyncTask instance can be
                        // executed only once.
                        playTask = new PlayAudio();
                        playTask.execute();
                        playStage++;
                        titleText.setText("Listening to playback...");
                        subtitleText.setText("Make sure device volume is turned on.");

                    } else{
                        // The stop branch resets the screen itself because a task cancelled with
                        // cancel(true) never reaches onPostExecute.
                        titleText.setText("You did it!");
                        subtitleText.setText("Should we use this recording?");
                        isPlaying = false;
                        playStage = 0;
                        instructionsLayout.setVisibility(View.VISIBLE);
                        visualizer.release();
                        visualizer.setVisibility(View.GONE);

                        try {
                            // Clearing isPlaying only ends the loop after its current chunk;
                            // cancelling the task and pausing, flushing and stopping the track
                            // silences it at once and discards queued audio.
                            playTask.cancel(true);
                            playTask = null;
                            if(audioTrack != null){
                                audioTrack.pause();
                                audioTrack.flush();
                                audioTrack.stop();
                            }
                        } catch (Exception e){
                            if(playTask != null) {
                                playTask.cancel(true);
                                playTask = null;
                            }
                        }

                        listenIcon.setImageResource(R.drawable.ic_listen);
                        listenLabel.setText("LISTEN");
                        hintText.setText("Tap button to hear recording...");
                    }
                }

                break;

            case R.id.nextButton:
                // Replaces this screen in fragmentContainer with Step1Fragment under the STEP1
                // tag, sliding it in from below while this one fades out; no back-stack entry is
                // added.
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_below, R.anim.fade_out);
                fragmentTransaction.replace(R.id.fragmentContainer, new Step1Fragment(),
                        BetterConstants.journeys.STEP1.name());
                fragmentTransaction.commit();
                break;

            case R.id.mainMenuButton:
                ((MainActivity)getActivity()).openBioFeedback();
                break;
        }
    }

    private class PlayAudio extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... params) {
            isPlaying = true;

            // getMinBufferSize returns bytes and each short is 2 bytes, so dividing by 4 makes
            // each chunk half the minimum buffer. Example: a 1024-byte minimum gives 256 samples,
            // or 512 bytes per write.
            int bufferSize = AudioTrack.getMinBufferSize(sampleRate,
                    channelConfig, audioFormat);
            short[] audioData = new short[bufferSize / 4];

            try {
                // readShort takes two bytes per sample in big-endian order, so the file's samples
                // must be stored in that byte order.
                DataInputStream dis = new DataInputStream(
                        new BufferedInputStream(new FileInputStream(recordingFile)));

                // Kept in the field so the UI thread can pause, flush and stop it from onPause or
                // the stop branch.
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                        sampleRate, channelConfig,
                        audioFormat, bufferSize,
                        AudioTrack.MODE_STREAM);

                audioTrack.play();

                // The visualizer is a view, so linking it to the track is posted to the main
                // thread.
                AsyncJob.doOnMainThread(() -> visualizer.link(audioTrack));

                // Ends when the file runs out or isPlaying is cleared. Each pass reads until the
                // chunk is full or the file is exhausted, then writes it; in stream mode write
                // blocks until the track has room, which paces the loop to playback speed.
                while (isPlaying && dis.available() > 0) {
                    int i = 0;
                    while (dis.available() > 0 && i < audioData.length) {
                        audioData[i] = dis.readShort();
                        i++;
                    }

                    audioTrack.write(audioData, 0, audioData.length);
                }

                isPlaying = false;
                dis.close();
            } catch (Throwable t) {
                Log.e("AudioTrack", "Playback Failed");
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            isPlaying = false;
            playStage = 0;
            instructionsLayout.setVisibility(View.VISIBLE);
            visualizer.release();
            visualizer.setVisibility(View.GONE);

            try {
                // A failure to release VoiceFreq is reported to Crashlytics instead of stopping
                // the reset of the screen.
                VoiceFreq.release();
            } catch (Exception e){
                Crashlytics.logException(e);
            }

            listenIcon.setImageResource(R.drawable.ic_listen);
            listenLabel.setText("LISTEN");
            hintText.setText("Tap button to hear recording...");
            titleText.setText("You did it!");
            subtitleText.setText("Should we use this recording?");
        }
    }
}
