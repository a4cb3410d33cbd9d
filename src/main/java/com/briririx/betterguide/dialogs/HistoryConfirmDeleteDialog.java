/*
 * Asks the user to confirm a history delete and reports a yes through the HistoryConfirmDelete
 * callback given to the constructor. show builds the dialog and wires both buttons to onClick.
 * Confirm calls back and closes; any other tap just closes.
 */
package com.briririx.betterguide.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import rmn.androidscreenlibrary.ASSL;

public class HistoryConfirmDeleteDialog implements View.OnClickListener {

    private Dialog dialog;
    private Button confirmButton, cancelButton;
    /**
     * Fixed at construction and may be null, in which case confirm only closes the dialog.
     */
    private final HistoryConfirmDelete callback;

    public HistoryConfirmDeleteDialog(HistoryConfirmDelete callback) {
        this.callback = callback;
    }



    public void show(final Activity activity, String title, String message) {
        try {
            dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.getWindow().getAttributes().windowAnimations = 2131493325;
            dialog.setContentView(2130968657);

            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.dimAmount = 0.60f;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            TextView titleText = (TextView) dialog.findViewById(2131755428);
            TextView descriptionText = (TextView) dialog.findViewById(2131755429);
            // The message scrolls within a capped height instead of growing the dialog without
            // limit.
            descriptionText.setMovementMethod(new ScrollingMovementMethod());
            descriptionText.setMaxHeight((int) (800*ASSL.a()));

            titleText.setText(title);
            descriptionText.setText(message);
            confirmButton = (Button) dialog.findViewById(2131755431);
            cancelButton = (Button) dialog.findViewById(2131755432);

            // The font is loaded from assets on each show and applied to all four text views.
            Typeface font = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Regular.ttf");
            cancelButton.setTypeface(font);
            confirmButton.setTypeface(font);
            titleText.setTypeface(font);
            descriptionText.setTypeface(font);
            confirmButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onClick(View view) {
        if (view == confirmButton) {
            // onConfirm runs before dismiss, so the dialog is still showing while the callback
            // works.
            if (callback != null) {
                callback.onConfirm();
            }
            dialog.dismiss();
        } else {
            dialog.dismiss();
        }
    }

    public interface HistoryConfirmDelete {
        void onConfirm();
    }
}
