/*
 * Before a journey starts, decides whether to ask the user for a preset playback volume, then sets
 * the music stream volume and continues to the journey countdown. The first constructor is for a
 * check driven by settings. The other two carry the journey, its name and index, plus either a
 * phase list or a single step, and that choice later selects the CountdownDialog overload. start()
 * applies the sound-mode and free-journey rules and either shows the volume dialog or goes
 * straight to the countdown. onClick sets the volume from the chosen preset and may then start the
 * countdown; it relies on fields that only showVolumeSelect() sets.
 */
package com.briririx.betterguide.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briririx.betterguide.R;
import com.briririx.betterguide.manager.AppController;
import com.briririx.betterguide.manager.SettingsManager;
import com.briririx.betterguide.models.Journey;
import com.briririx.betterguide.models.JourneyPhase;
import com.briririx.betterguide.models.JourneyStep;

import java.util.ArrayList;

import rmn.androidscreenlibrary.ASSL;

public class VolumeSelectDialog implements View.OnClickListener{
    private Activity activity;
    private Dialog dialog;
    private Button highButton;
    private Button mediumButton;
    private Button lowButton;
    private Button muteButton;
    private FrameLayout layout;
    private AudioManager audioManager;

    private String journeyName;
    private Journey journey;
    private ArrayList<JourneyPhase> phases;
    private JourneyStep step;
    /**
     * Passed to CountdownDialog as it is.
     */
    private int index;

    private CountdownDialog countdownDialog;
    /**
     * Set only by the first constructor. The other two leave it false, so start() takes its second
     * branch for them.
     */
    private boolean checkSettings;


    public VolumeSelectDialog(Activity activity, boolean checkSettings) {
        this.activity = activity;
        this.checkSettings = checkSettings;
    }

    public VolumeSelectDialog(Activity activity, String journeyName, Journey journey, ArrayList<JourneyPhase> phases, int index) {
        this.activity = activity;
        this.journeyName = journeyName;
        this.journey = journey;
        this.phases = phases;
        this.index = index;
    }

    public VolumeSelectDialog(Activity activity, String journeyName, Journey journey, JourneyStep step, int index) {
        this.activity = activity;
        this.journeyName = journeyName;
        this.journey = journey;
        this.step = step;
        this.index = index;
    }

    public void start() {
        if (checkSettings) {
            // a sound mode of 1 skips the volume selection
            boolean showVolumeSelect = false;
            if (SettingsManager.getInstance().getSoundMode() != 1) {
                showVolumeSelect = true;
                // only show if the journey is free
                if (this.journey != null) {
                    // A null journey counts as free. With the first constructor, which sets no
                    // journey, the prompt therefore depends on the sound mode alone.
                    if (this.journey.isProtected() || this.journey.isBeta()) {
                        showVolumeSelect = false;
                    }
                }
            }

            // This branch ignores the app-wide sound switch. When the prompt is skipped here,
            // start() returns without starting the countdown.
            if (showVolumeSelect) {
                showVolumeSelect();
            }

        } else {
            // show only if sound is on and the journey is free, otherwise go straight to the countdown
            boolean showVolumeSelect = true;
            boolean soundOn = true;
            boolean journeyIsFree = false;
            if (SettingsManager.getInstance().getSoundMode() == 1) {
                soundOn = false;
            } else {
                soundOn = true;
            }
            // The app-wide sound switch overrides the setting: a sound mode other than 1 with
            // sound disabled still counts as off.
            if (!AppController.getInstance().isSoundEnabled()) {
                soundOn = false;
            }

            if (this.journey != null
                    && (this.journey.isProtected()
                    || this.journey.isBeta()
            )) {
                journeyIsFree = false;
            } else {
                journeyIsFree = true;
            }

            // Example: a sound mode other than 1, sound enabled, and a journey that is neither
            // protected nor beta give true && true, so the prompt shows. A beta journey gives
            // false, and the countdown starts at once.
            showVolumeSelect = soundOn && journeyIsFree;
            if (showVolumeSelect) {
                showVolumeSelect();
            } else {
                startCountdown();
            }
        }
    }

    private void startCountdown() {
        // A null step means a phase-list constructor was used, so the phases overload is chosen.
        // Each call replaces the stored countdownDialog with a new one.
        if (this.step == null) {
            countdownDialog = new CountdownDialog(activity, journeyName, journey, phases, index);
            countdownDialog.show();
        } else {
            countdownDialog = new CountdownDialog(activity, journeyName, journey, step, index);
            countdownDialog.show();
        }
    }

    private void showVolumeSelect() {
        // Each call builds a new Dialog and rebinds the button fields, so any previous dialog is
        // closed first to keep only one on screen.
        if(dialog != null)
            dialog.dismiss();

        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(R.layout.dialog_volume_select);


        layout = (FrameLayout) dialog.findViewById(R.id.parent_layout);
        new ASSL(activity, layout, 1134, 720, true);

        dialog.getWindow().getAttributes().dimAmount = 0.6f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);


        TextView titleView = (TextView) dialog.findViewById(R.id.dialog_title);
        titleView.setText("Choose your preset volume");

        highButton = (Button) dialog.findViewById(R.id.high_button);
        mediumButton = (Button) dialog.findViewById(R.id.medium_button);
        lowButton = (Button) dialog.findViewById(R.id.low_button);
        muteButton = (Button) dialog.findViewById(R.id.mute_button);

        Typeface face = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Regular.ttf");
        highButton.setTypeface(face);
        mediumButton.setTypeface(face);
        highButton.setTypeface(face);
        lowButton.setTypeface(face);
        muteButton.setTypeface(face);

        highButton.setOnClickListener(this);
        mediumButton.setOnClickListener(this);
        lowButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        // A touch on the background layout closes the dialog without changing the volume, but it
        // still reaches the countdown check in onClick.
        layout.setOnClickListener(this);

        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v == highButton) {
            // The target is the stream maximum times the configured percent, using integer
            // division. With a maximum of 15 and a preset of 80, 15 * 80 / 100 = 12. Multiplying
            // first keeps 80 / 100 from truncating to 0.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * AppController.getInstance().getConfig().getHighVolumeAsInt() / 100, AudioManager.FLAG_SHOW_UI);
            dialog.dismiss();
        } else if (v == mediumButton) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * AppController.getInstance().getConfig().getMediumVolumeAsInt() / 100, AudioManager.FLAG_SHOW_UI);
            dialog.dismiss();
        } else if (v == lowButton) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * AppController.getInstance().getConfig().getLowVolumeAsInt() / 100, AudioManager.FLAG_SHOW_UI);
            dialog.dismiss();
        } else if (v == muteButton) {
            // Mute sets the stream to 0 and still shows the system volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
            dialog.dismiss();
        } else if (v == layout) {
            dialog.dismiss();
        }

        // Runs after every click routed here, including a background touch. A null or protected
        // journey stops here, so a dialog built with the first constructor only sets the volume.
        if (journey != null && !journey.isProtected()) {
            startCountdown();
        }
    }
}
