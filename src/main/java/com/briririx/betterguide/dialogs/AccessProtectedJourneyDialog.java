/*
 * show builds a full-window translucent Dialog from dialog_access_protected_journey and hands its
 * root layout to ASSL. It then dims what lies behind, sets one asset font on every text and hooks
 * both buttons to this class. onClick closes the dialog first. Then, for OK only, it compares the
 * entry with the journey's password and calls the listener.
 */
package com.briririx.betterguide.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briririx.betterguide.R;
import com.briririx.betterguide.manager.PrefsManager;
import com.briririx.betterguide.models.Journey;

import rmn.androidscreenlibrary.ASSL;

/**
 * Asks for the password of a protected journey. A match with the journey's own password records
 * the protected access and grants it; any other entry is denied. Cancel just closes.
 */
public class AccessProtectedJourneyDialog implements View.OnClickListener {
    private final Activity activity;
    private final Journey journey;
    private final ProtectedJourneyDialogListener listener;
    /**
     * Created anew on each call to show; onClick always acts on the latest one.
     */
    private Dialog dialog;
    private EditText passwordInput;
    private Button okButton, cancelButton;

    public AccessProtectedJourneyDialog(Activity activity, Journey journey, ProtectedJourneyDialogListener listener) {
        this.activity = activity;
        this.journey = journey;
        this.listener = listener;
    }

    public void show() {
        // The theme gives no title bar and a see-through window, so the layout and the dim make up
        // the whole look.
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(R.layout.dialog_access_protected_journey);

        FrameLayout rootLayout = (FrameLayout) dialog.findViewById(R.id.access_root);
        new ASSL(activity, rootLayout, 1134, 720, true);

        dialog.getWindow().getAttributes().dimAmount = 0.6f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Back and outside taps cannot close it, so only the two buttons do. Cancel closes it with
        // no listener call.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView titleText = (TextView) dialog.findViewById(R.id.access_title);
        TextView messageText = (TextView) dialog.findViewById(R.id.access_message);
        passwordInput = (EditText) dialog.findViewById(R.id.access_password);
        okButton = (Button) dialog.findViewById(R.id.access_ok);
        cancelButton = (Button) dialog.findViewById(R.id.access_cancel);
        titleText.setText(journey.getJourneyName());
        messageText.setText("This journey is protected. Please enter its password.");

        Typeface font = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Regular.ttf");
        titleText.setTypeface(font);
        messageText.setTypeface(font);
        passwordInput.setTypeface(font);
        okButton.setTypeface(font);
        cancelButton.setTypeface(font);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // Dismissed before the check, so a wrong password also closes the dialog and the listener
        // decides what follows.
        dialog.dismiss();
        if (view != okButton) {
            return;
        }
        // An exact, case-sensitive match. A journey whose password is null never matches, because
        // String.equals(null) is false.
        if (passwordInput.getText().toString().equals(journey.getPassword())) {
            // The preference is written before onAccessGranted, so the listener already sees it.
            PrefsManager.getInstance().setProtected(true);
            listener.onAccessGranted(journey);
        } else {
            listener.onAccessDenied(journey);
        }
    }

    public interface ProtectedJourneyDialogListener {
        void onAccessGranted(Journey journey);

        void onAccessDenied(Journey journey);
    }
}
