/*
 * Shows a scrollable message about the new version that cannot be cancelled. Text matching the
 * update checker's link becomes a tappable web link, and the OK button only closes the dialog. Any
 * failure while building it is printed and logged to Crashlytics instead of being thrown.
 */
package com.briririx.betterguide.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.briririx.betterguide.R;
import com.briririx.betterguide.manager.AppController;
import com.crashlytics.android.Crashlytics;

import java.util.regex.Pattern;

import rmn.androidscreenlibrary.ASSL;

public class WhatsNewDialog {
    private static final String TAG = WhatsNewDialog.class.getSimpleName();

    /**
     * Each show() call overwrites these fields with the views of the new dialog.
     */
    private TextView titleView, messageView;
    private Button okButton;

    public WhatsNewDialog(){
    }

    public void show(Activity activity, String message){
        try {
            Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            dialog.setContentView(R.layout.dialog_whats_new);

            dialog.getWindow().getAttributes().dimAmount = 0.6f;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            titleView = (TextView) dialog.findViewById(R.id.dialog_title);
            messageView = (TextView) dialog.findViewById(R.id.dialog_message);

            messageView.setMovementMethod(new ScrollingMovementMethod());
            // Height cap of 800 times ASSL.a(), cast to int; longer text scrolls.
            messageView.setMaxHeight((int)(800 * ASSL.a()));
            messageView.setText(message);

            Pattern pattern = Pattern.compile(AppController.getInstance().getUpdateChecker().getUpdateLink());
            Linkify.addLinks(messageView, pattern, "http://");

            okButton = (Button) dialog.findViewById(R.id.ok_button);

            Typeface face = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Regular.ttf");
            okButton.setTypeface(face);
            titleView.setTypeface(face);
            messageView.setTypeface(face);

            okButton.setOnClickListener(v -> {
                dialog.dismiss();
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }
}
