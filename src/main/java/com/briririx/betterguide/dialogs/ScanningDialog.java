/*
 * Shows a dimmed wait dialog that cannot be cancelled by the user and stays until dismiss is
 * called.
 */
package com.briririx.betterguide.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.WindowManager;
import android.widget.FrameLayout;

import rmn.androidscreenlibrary.ASSL;

public class ScanningDialog {
    private Dialog dialog;

    /**
     * Needs an earlier show, since before it the field is null and this throws. Each show replaces
     * the field, so only the latest dialog is closed.
     */
    public void dismiss() {
        this.dialog.dismiss();
    }

    public void show(Activity activity) {
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().getAttributes().windowAnimations = 2131493325;
        dialog.setContentView(2130968854);

        /**For scalable size*/
        FrameLayout rootLayout = (FrameLayout) dialog.findViewById(2131755426);
        new ASSL(activity, rootLayout, 1134, 720, true);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.dimAmount = 0.60f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
