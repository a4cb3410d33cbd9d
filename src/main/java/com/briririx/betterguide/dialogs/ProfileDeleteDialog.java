/*
 * Asks the user to confirm deleting one profile and hands its id back through
 * ProfileDeleteListener. show stores the activity, id and listener in fields and shows the dialog.
 * onClick then reads those fields when delete or cancel is tapped.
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

import rmn.androidscreenlibrary.ASSL;

public class ProfileDeleteDialog implements View.OnClickListener {

    private Dialog dialog;
    private Button deleteButton, cancelButton;
    /**
     * Held from show until delete is tapped, then passed unchanged to the listener.
     */
    private int profileId;
    private Activity activity;
    private ProfileDeleteListener listener;

    /**
     * Each call replaces the stored id, listener and dialog, so taps are reported with the latest
     * call's values.
     */
    public void show(final Activity activity, int profileId, String title, String message, ProfileDeleteListener listener) {
        this.activity = activity;
        this.profileId = profileId;
        this.listener = listener;
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().getAttributes().windowAnimations = 2131493325;
        dialog.setContentView(2130968631);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.dimAmount = 0.60f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView titleText = (TextView) dialog.findViewById(2131755428);
        TextView descriptionText = (TextView) dialog.findViewById(2131755429);
        descriptionText.setMovementMethod(new ScrollingMovementMethod());
        // Long messages scroll inside a capped height.
        descriptionText.setMaxHeight((int) (800*ASSL.a()));

        final EditText emailText = (EditText) dialog.findViewById(2131755465);


        titleText.setText(title);
        descriptionText.setText(message);
        deleteButton = (Button) dialog.findViewById(2131755431);
        cancelButton = (Button) dialog.findViewById(2131755432);
        // Cancel is forced visible, so this dialog always offers both choices.
        cancelButton.setVisibility(View.VISIBLE);

        Typeface font = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Regular.ttf");
        cancelButton.setTypeface(font);
        deleteButton.setTypeface(font);
        titleText.setTypeface(font);
        descriptionText.setTypeface(font);
        cancelButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        dialog.show();
    }

    @Override
    public void onClick(View view) {
        if (view == deleteButton) {
            // With a null listener, delete only closes the dialog; otherwise the listener runs
            // before dismiss.
            if (listener != null) {
                listener.onDelete(profileId);
            }
            dialog.dismiss();
        } else if (view == cancelButton) {
            dialog.dismiss();
        }
    }

    public interface ProfileDeleteListener {
        void onDelete(int profileId);
    }
}
