/*
 * Lists deep cleanse phases in a RecyclerView through a DeepAdapter, with this dialog as the
 * adapter's listener. As checks change, onPhaseSelected shows or hides the over-limit warning with
 * the current count. Confirm rechecks the count itself; over the limit it only shows the warning
 * and keeps the dialog open. Otherwise it rebuilds the player's voice scan list, notifies the
 * listener and closes. show must be called before any click, since it sets every field the
 * handlers use.
 */
package com.briririx.betterguide.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briririx.betterguide.R;
import com.briririx.betterguide.adapter.DeepAdapter;
import com.briririx.betterguide.interfaces.DeepAdapterListener;
import com.briririx.betterguide.manager.JourneyManager;
import com.briririx.betterguide.mediaplayer.BetterGuidePlayer;
import com.briririx.betterguide.models.VoiceScanPhase;

import java.util.ArrayList;

import rmn.androidscreenlibrary.ASSL;

/**
 * Sibling of DeepSelectInitialDialog for an album already open: the deep cleanse items passed in
 * are listed with their checks, at most five may stay checked, and confirm replaces the player's
 * voice scan phases with them before telling the listener.
 */
public class DeepSelectDialog implements View.OnClickListener, DeepAdapterListener {
    private Dialog dialog;
    private Activity activity;
    private Button confirmButton;
    private TextView limitText;
    private DeepAdapter adapter;
    /**
     * May be null; onClick checks before calling it.
     */
    private DeepsSelectedListener selectedListener;

    public void show(final Activity activity, ArrayList<VoiceScanPhase> phases, DeepsSelectedListener selectedListener) {
        this.activity = activity;
        this.selectedListener = selectedListener;

        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.setContentView(R.layout.dialog_deep_select);

        FrameLayout rootLayout = (FrameLayout) dialog.findViewById(R.id.deep_select_root);
        new ASSL(activity, rootLayout, 1134, 720, true);

        dialog.getWindow().getAttributes().dimAmount = 0.6f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView titleText = (TextView) dialog.findViewById(R.id.deep_select_title);
        limitText = (TextView) dialog.findViewById(R.id.deep_select_limit);
        confirmButton = (Button) dialog.findViewById(R.id.deep_select_confirm);
        titleText.setText("Select your deep cleanse items");

        Typeface font = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Regular.ttf");
        titleText.setTypeface(font);
        limitText.setTypeface(font);
        confirmButton.setTypeface(font);

        adapter = new DeepAdapter(activity, phases, this);
        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.deep_select_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setScrollbarFadingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        adapter.sortByVaIndex();

        confirmButton.setOnClickListener(this);
        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // Only more than five is refused; exactly five passes. On refusal the player's list is
        // left untouched.
        if (adapter.countChecked() > 5) {
            limitText.setVisibility(View.VISIBLE);
            limitText.setText(activity.getString(2131296542, adapter.countChecked()));
            return;
        }
        // Clearing first makes the player's list hold exactly what the loop adds, without phases
        // from an earlier pick.
        BetterGuidePlayer.getInstance().getVoiceScanPhases().clear();
        for (VoiceScanPhase phase : adapter.getPhases()) {
            // Each phase gets the same session duration from JourneyManager, replacing whatever
            // duration it had before.
            phase.setDuration(JourneyManager.getInstance().getSessionDurationMs());
            BetterGuidePlayer.getInstance().addVoiceScanPhase(phase);
        }
        // Called after the player's list is rebuilt, so the listener sees the new phases.
        if (selectedListener != null) {
            selectedListener.onPhasesSelected();
        }
        dialog.dismiss();
    }

    @Override
    public void onPhaseSelected(ArrayList<VoiceScanPhase> selectedPhases, int sum) {
        // INVISIBLE keeps the warning's space in the layout, so the list does not shift as the
        // count crosses five. The text is updated even while hidden.
        limitText.setVisibility(sum > 5 ? View.VISIBLE : View.INVISIBLE);
        limitText.setText(activity.getString(2131296542, sum));
    }

    /**
     * Fired only from a confirm that passes the five-item limit.
     */
    public interface DeepsSelectedListener {
        void onPhasesSelected();
    }
}
