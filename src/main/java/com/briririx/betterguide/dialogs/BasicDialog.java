package com.briririx.betterguide.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briririx.betterguide.R;
import com.briririx.betterguide.activities.AwaitActivationActivity;
import com.briririx.betterguide.activities.MainActivity;
import com.briririx.betterguide.activities.ProfileActivity;
import com.briririx.betterguide.activities.SignIn;
import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.manager.FirebaseManager;

import io.intercom.android.sdk.Intercom;

import rmn.androidscreenlibrary.ASSL;

/**
 * The app's message dialog. OK runs the action of the code passed to showDialog and closes the
 * dialog; Cancel, shown only when asked for, just closes it.
 * Codes: 0 close, 1 voice recorded (listen to it), 1234 recording incomplete (OK goes on as 1,
 * Cancel stays to record again), 6 logged in with a key (profiles), 999 logged in without a key
 * (awaiting activation), 7 log out, 8 back to the profiles, 110 profile added (profiles), 112
 * import the journey picked in search, 987 custom journey saved, updated or deleted (Discover).
 */
public class BasicDialog implements View.OnClickListener {

    /**
     * One instance serves one dialog at a time. Each showDialog call overwrites these fields, so a
     * second call before a button is tapped replaces the pending action.
     */
    private Dialog dialog;
    private Activity activity;
    private Button okButton, cancelButton;
    private boolean exitApp;
    private int actionCode;

    /**
     * With exitApp set, OK closes the whole app whatever the code.
     */
    public void showDialog(Activity activity, String title, String message, boolean showCancel, boolean exitApp, int actionCode) {
        this.activity = activity;
        this.exitApp = exitApp;
        this.actionCode = actionCode;

        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(R.layout.dialog_basic);

        FrameLayout rootLayout = (FrameLayout) dialog.findViewById(R.id.basic_root);
        new ASSL(activity, rootLayout, 1134, 720, true);

        dialog.getWindow().getAttributes().dimAmount = 0.6f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Back and outside touches cannot close it. OK or Cancel is the only way out, and the
        // code's action is reached only through OK.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView titleText = (TextView) dialog.findViewById(R.id.basic_title);
        TextView messageText = (TextView) dialog.findViewById(R.id.basic_message);
        messageText.setMovementMethod(new ScrollingMovementMethod());
        titleText.setText(title);
        messageText.setText(message);

        okButton = (Button) dialog.findViewById(R.id.basic_ok);
        cancelButton = (Button) dialog.findViewById(R.id.basic_cancel);
        // GONE rather than INVISIBLE, so the hidden button takes no room in the layout.
        cancelButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);

        Typeface font = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Regular.ttf");
        titleText.setTypeface(font);
        messageText.setTypeface(font);
        okButton.setTypeface(font);
        cancelButton.setTypeface(font);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // Either button dismisses the dialog first, so it is closed before the activity finishes
        // or a new screen opens. Any view other than OK stops here.
        dialog.dismiss();
        if (view != okButton) {
            return;
        }
        if (exitApp) {
            // finishAffinity closes this activity and those below it of the same affinity in the
            // task.
            activity.finishAffinity();
            return;
        }
        // Code 0 and any code not listed only close the dialog.
        switch (actionCode) {
            // These cases, and 112 and 987, cast to MainActivity. The dialog must have been shown
            // from it, or the cast throws.
            case 1:
            case 1234:
                // The recording is kept: the next screen plays it back to the user.
                ((MainActivity) activity).openListenRecording();
                break;
            case 6:
                // As Splash does for a stored login: the profile list is opened fresh.
                Prefs.getInstance(activity).putString("isProfleChoose", "no");
                activity.startActivity(new Intent(activity, ProfileActivity.class));
                // This screen is finished, so back from the profile list does not return to it.
                activity.finish();
                break;
            case 999:
                activity.startActivity(new Intent(activity, AwaitActivationActivity.class));
                activity.finish();
                break;
            case 7:
                logout();
                break;
            case 8:
                // As back from the voice-analysis screen: the profile list returns here on a pick.
                Prefs.getInstance(activity).putString("isProfleChoose", "yes");
                // Unlike 6 and 110, this screen is not finished, so it stays below the profile
                // list.
                activity.startActivity(new Intent(activity, ProfileActivity.class));
                activity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                break;
            case 110:
                activity.startActivity(new Intent(activity, ProfileActivity.class));
                activity.finish();
                break;
            case 112:
                ((MainActivity) activity).importJourney();
                break;
            case 987:
                ((MainActivity) activity).openDiscover();
                break;
            default:
                break;
        }
    }

    /**
     * Clears the stored login and every other key of the Prefs file, ends the account's Firebase
     * listeners and Intercom session, and restarts at sign-in with nothing behind it.
     */
    private void logout() {
        // Prefs are cleared before SignIn starts, so the new screen finds no stored login.
        Prefs.getInstance(activity).clearAll();
        FirebaseManager.getInstance().removeListeners();
        Intercom.client().logout();
        Intent intent = new Intent(activity, SignIn.class);
        // CLEAR_TASK only takes effect together with NEW_TASK. With both, every activity of the
        // task is dropped, and back from sign-in leaves the app.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
