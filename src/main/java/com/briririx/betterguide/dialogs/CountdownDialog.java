/*
 * Shows a dimmed dialog that the user cannot cancel, with a number counting down. show() builds it
 * and posts tick on the handler, and tick either reposts itself or closes the dialog and hands
 * playback to the BetterGuidePlayer singleton. The constructor used decides the playback call: the
 * phases constructor leaves step null, and the step constructor leaves phases null. show must run
 * before the first tick, because tick uses the dialog and countdownText that show assigns.
 */
package com.briririx.betterguide.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briririx.betterguide.R;
import com.briririx.betterguide.mediaplayer.BetterGuidePlayer;
import com.briririx.betterguide.models.Journey;
import com.briririx.betterguide.models.JourneyPhase;
import com.briririx.betterguide.models.JourneyStep;

import java.util.ArrayList;

import rmn.androidscreenlibrary.ASSL;

/**
 * Counts down 3, 2, 1 a second apart, then closes and starts on the player what VolumeSelectDialog
 * handed over: the phase list from index, or the step's phases from index when a step is given.
 */
public class CountdownDialog {
    private final Activity activity;
    private final String journeyName;
    private final Journey journey;
    /**
     * Assigned only by the first constructor; it stays null when a step is given.
     */
    private ArrayList<JourneyPhase> phases;
    /**
     * A null step is what makes tick call playJourney instead of playStep.
     */
    private JourneyStep step;
    private final int index;

    /**
     * A Handler created without a looper binds to the constructing thread's looper, so the dialog
     * must be built on a looper thread such as the main thread, where tick can touch the views.
     */
    private final Handler handler = new Handler();
    private Dialog dialog;
    private TextView countdownText;
    /**
     * With 3, show displays 3 at once, ticks at one and two seconds display 2 and 1, and the third
     * tick reaches 0, so playback starts about three seconds after show.
     */
    private int seconds = 3;

    public CountdownDialog(Activity activity, String journeyName, Journey journey, ArrayList<JourneyPhase> phases, int index) {
        this.activity = activity;
        this.journeyName = journeyName;
        this.journey = journey;
        this.phases = phases;
        this.index = index;
    }

    public CountdownDialog(Activity activity, String journeyName, Journey journey, JourneyStep step, int index) {
        this.activity = activity;
        this.journeyName = journeyName;
        this.journey = journey;
        this.step = step;
        this.index = index;
    }

    public void show() {
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(R.layout.dialog_countdown);

        FrameLayout rootLayout = (FrameLayout) dialog.findViewById(R.id.countdown_root);
        new ASSL(activity, rootLayout, 1134, 720, true);

        dialog.getWindow().getAttributes().dimAmount = 0.6f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView titleText = (TextView) dialog.findViewById(R.id.countdown_title);
        countdownText = (TextView) dialog.findViewById(R.id.countdown_text);
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Regular.ttf");
        titleText.setTypeface(font);
        countdownText.setTypeface(font);
        // When no Journey object is passed, the plain journeyName is shown as the title.
        titleText.setText(journey != null ? journey.getJourneyName() : journeyName);
        countdownText.setText(String.valueOf(seconds));

        dialog.show();
        // Nothing stops these posts once started; because the dialog cannot be cancelled, the
        // countdown always runs to playback.
        handler.postDelayed(this::tick, 1000L);
    }

    private void tick() {
        seconds--;
        // The count is checked after the decrement, so 0 is never displayed.
        if (seconds > 0) {
            countdownText.setText(String.valueOf(seconds));
            handler.postDelayed(this::tick, 1000L);
            return;
        }
        dialog.dismiss();
        if (step == null) {
            BetterGuidePlayer.getInstance().playJourney(journeyName, journey, phases, index);
        } else {
            BetterGuidePlayer.getInstance().playStep(journeyName, journey, step, index);
        }
    }
}
