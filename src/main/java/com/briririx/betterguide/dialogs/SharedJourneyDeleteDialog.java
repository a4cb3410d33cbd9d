/*
 * Asks the user to confirm deleting a shared journey at a given list position, and reports the
 * confirmation through a callback. show() stores the position and listener, builds a dimmed dialog
 * that cannot be cancelled, and makes this object the click handler for both buttons. onClick
 * compares the clicked view with the stored button fields, so show() must have run first. Only the
 * confirm button calls onDelete, and either button closes the dialog.
 */
package com.briririx.betterguide.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.briririx.betterguide.R;

import rmn.androidscreenlibrary.ASSL;

public class SharedJourneyDeleteDialog implements View.OnClickListener {

    private Activity activity;
    private Dialog dialog;
    private Button cancelButton;
    private Button confirmButton;
    private int position;
    /**
     * May be null; confirm then only closes the dialog.
     */
    private SharedJourneyDeleteListener listener;

    public SharedJourneyDeleteDialog() {

    }

    /**
     * Receives the position passed to show(). It is called before the dialog is dismissed.
     */
    public interface SharedJourneyDeleteListener {
        public void onDelete(int position);
    }


    public void show(Activity activity, int position, String title, String message, SharedJourneyDeleteListener listener) {
        this.activity = activity;
        this.position = position;
        this.listener = listener;

        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(R.layout.dialog_delete_shared_journey);

        dialog.getWindow().getAttributes().dimAmount = 0.6f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The back key and outside touches cannot close the dialog, so the two buttons are the
        // only way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView titleView = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView messageView = (TextView) dialog.findViewById(R.id.dialog_message);
        messageView.setMovementMethod(new ScrollingMovementMethod());
        // Caps the message height at 800 times the value ASSL.a() returns, cast to int. The
        // scrolling movement method set above lets longer text scroll within that height.
        messageView.setMaxHeight((int)(800 * ASSL.a()));

        titleView.setText(title);
        messageView.setText(message);

        EditText editText = (EditText) dialog.findViewById(R.id.edittext);

        confirmButton = (Button) dialog.findViewById(R.id.confirm_button);
        cancelButton = (Button) dialog.findViewById(R.id.cancel_button);
        cancelButton.setVisibility(View.VISIBLE);

        Typeface face = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Regular.ttf");
        cancelButton.setTypeface(face);
        confirmButton.setTypeface(face);
        titleView.setTypeface(face);
        messageView.setTypeface(face);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        dialog.show();

    }

    @Override
    public void onClick(View v) {

        if (v == confirmButton) {

            if (listener != null) {

                // Each show() call overwrites the position field, so this is the position from the
                // latest call.
                listener.onDelete(position);

            }
            dialog.dismiss();

        } else if (v == cancelButton) {

            dialog.dismiss();
        }
    }
}
