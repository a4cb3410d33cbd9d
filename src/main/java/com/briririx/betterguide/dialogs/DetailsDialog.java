/*
 * Shows a one-off modal alert with a title, a message, a voice result line, an OK button and an
 * optional cancel button. show builds and shows the whole dialog in one call; any exception during
 * setup is printed and no dialog appears.
 */
package com.briririx.betterguide.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import rmn.androidscreenlibrary.ASSL;

public class DetailsDialog {
    private Activity activity;
    private int type = 0;

    public void show(Activity activity, String title, String message, boolean secondButton, final boolean finishActivityOnClick, int type, String voiceVal) {
        try {
            // Only an empty title is replaced by "Alert"; a null title stays null, because
            // equalsIgnoreCase(null) returns false.
            if ("".equalsIgnoreCase(title)) {
                title = "Alert";
            }
            final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.getWindow().getAttributes().windowAnimations = 2131493325;
            dialog.setContentView(2130968629);

            /**For scalable size*/
            FrameLayout rootLayout = (FrameLayout) dialog.findViewById(2131755426);
            new ASSL(activity, rootLayout, 1134, 720, true);

            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.dimAmount = 0.60f;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            TextView titleText = (TextView) dialog.findViewById(2131755428);
            TextView descriptionText = (TextView) dialog.findViewById(2131755429);
            TextView scanResultText = (TextView) dialog.findViewById(2131755430);
            // Stored in a field so the OK listener can reach the activity to finish it.
            this.activity = activity;

            if (this.type == 5) {
                titleText.setText("Call");
            } else {
                titleText.setText(title);
            }

            descriptionText.setText(message);
            // String concatenation turns a null voiceVal into the text "null".
            scanResultText.setText("Voice result: " + voiceVal);
            Button okButton = (Button) dialog.findViewById(2131755431);
            Button cancelButton = (Button) dialog.findViewById(2131755432);
            // secondButton only controls whether cancel is visible; when shown, cancel just
            // dismisses.
            if (!secondButton) {
                cancelButton.setVisibility(View.GONE);
            } else {
                cancelButton.setVisibility(View.VISIBLE);
            }
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With finishActivityOnClick the activity is finished instead of the dialog
                    // being dismissed directly.
                    if (finishActivityOnClick) {
                        DetailsDialog.this.activity.finish();
                    } else {
                        dialog.dismiss();
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
