package com.briririx.betterguide.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.briririx.betterguide.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;
import fr.castorflex.android.circularprogressbar.CircularProgressDrawable;

import rmn.androidscreenlibrary.ASSL;

/**
 * A single progress dialog shared by the whole app through static fields, so only one can be
 * showing at a time.
 */
public class ProgressBarDialog {
    private static Dialog dialog;
    private static CircularProgressBar progressBar;

    /**
     * Shows a progress bar dialog unless one is already showing.
     *
     * @param activity the parent activity
     * @param title    not displayed
     */
    public static void show(Activity activity, String title) {
        // A new dialog is created only when none exists or the last one is no longer showing, so
        // repeated calls do not stack dialogs.
        if (dialog == null || !dialog.isShowing()) {
            try {
                dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                dialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialog_AppCompat;
                dialog.setContentView(2130968658);

				/**For scalable size*/
                FrameLayout rootLayout = (FrameLayout) dialog
                        .findViewById(2131755426);
                new ASSL(activity, rootLayout, 1134, 720, true);

                WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                layoutParams.dimAmount = 0.60f;
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                progressBar = (CircularProgressBar) dialog.findViewById(2131755493);
                configureProgressBar(activity);

                ((CircularProgressDrawable) progressBar.getIndeterminateDrawable()).start();
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    private static void configureProgressBar(Activity activity) {
        CircularProgressDrawable circularProgressDrawable =
                new CircularProgressDrawable.Builder(activity)
                        .style(CircularProgressDrawable.STYLE_ROUNDED)
                        .build();

        progressBar.setIndeterminateDrawable(circularProgressDrawable);
        // The bounds use the bar's current size, which can be 0 by 0 before layout.
        circularProgressDrawable.setBounds(0, 0, progressBar.getWidth(), progressBar.getHeight());
        // Setting the visibility to INVISIBLE and then VISIBLE forces the new drawable to be
        // redrawn.
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * On API 17 and above the check is isDestroyed; on older versions it is isFinishing. A dialog
     * whose activity is gone went with its window: it is dropped, so the next show() makes a new
     * one. Before any show(), or after such a drop, there is no dialog to dismiss.
     */
    public static void dismiss(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (!activity.isDestroyed()) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            else dialog = null;
        } else {
            if (!activity.isFinishing()) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            else dialog = null;
        }
    }
}
