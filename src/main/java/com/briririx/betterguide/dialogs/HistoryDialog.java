/*
 * Shows a read-only modal list of result strings under a title, closed only by its OK button. The
 * caller's list feeds an ArrayAdapter that draws one row per string.
 */
package com.briririx.betterguide.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import rmn.androidscreenlibrary.ASSL;

public class HistoryDialog {
    private Activity activity;
    private ArrayAdapter<String> adapter;

    public void show(Activity activity, String title, ArrayList<String> results) {
        try {
            // An empty title becomes "Alert"; a null title stays null.
            if ("".equalsIgnoreCase(title)) {
                title = "Alert";
            }
            final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.getWindow().getAttributes().windowAnimations = 2131493325;
            dialog.setContentView(2130968656);

            /**For scalable size*/
            FrameLayout rootLayout = (FrameLayout) dialog.findViewById(2131755426);
            new ASSL(activity, rootLayout, 1134, 720, true);

            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.dimAmount = 0.60f;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // The dialog cannot be cancelled or closed by an outside tap, so OK is the only way
            // out.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            TextView titleText = (TextView) dialog.findViewById(2131755428);
            ListView listView = (ListView) dialog.findViewById(2131755492);

            // One row per entry of results, in the caller's order; an empty list shows no rows.
            adapter = new ArrayAdapter<String>(activity, 2130968866, results);
            listView.setAdapter(adapter);


            this.activity = activity;
            titleText.setText(title);

            Button okButton = (Button) dialog.findViewById(2131755431);
            okButton.setOnClickListener(new View.OnClickListener() {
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
