/*
 * Shows a modal list of voice-scan phases where the user checks up to five items for a deep
 * cleanse. On confirm it copies the list into the shared BetterGuidePlayer and reports back
 * through DeepsSelectedListener. show builds the dialog and a DeepAdapter over shownPhases. The
 * normal and deep tabs rebuild shownPhases from allPhases and swap in a new adapter; the deep tab
 * also appends extra deep phases. The icon switch and radio group change the sort order and the
 * player's deep length while the dialog is open, and confirm writes the result to the player and
 * AppController before dismissing.
 */
package com.briririx.betterguide.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.briririx.betterguide.adapter.DeepAdapter;
import com.briririx.betterguide.database.JourneyRealmHelper;
import com.briririx.betterguide.interfaces.DeepAdapterListener;
import com.briririx.betterguide.manager.AppController;
import com.briririx.betterguide.manager.BetterConstants;
import com.briririx.betterguide.manager.JourneyManager;
import com.briririx.betterguide.mediaplayer.BetterGuidePlayer;
import com.briririx.betterguide.models.JourneyPhase;
import com.briririx.betterguide.models.VoiceScanPhase;
import com.briririx.betterguide.R;
import com.polyak.iconswitch.IconSwitch;

import java.util.ArrayList;

import rmn.androidscreenlibrary.ASSL;

/**
 * Serves as the click, radio and adapter listener for its own views, so all dialog state lives in
 * the fields below.
 */
public class DeepSelectInitialDialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, DeepAdapterListener {
    private Dialog dialog;
    private Button confirmButton;
    private IconSwitch iconSwitch;
    private TextView limitText;
    private Activity activity;
    private DeepAdapter adapter;
    private Button normalButton;
    private Button deepButton;
    private RecyclerView recyclerView;
    /**
     * False until the deep tab is tapped; it picks which tab is styled as chosen and is passed to
     * AppController.setSyncing on confirm.
     */
    private boolean deepMode;
    private DeepsSelectedListener selectedListener;

    /**
     * The caller's phases, kept so shownPhases can be rebuilt on each tab switch. It holds the
     * same objects, not copies, so checks cleared through shownPhases are cleared here and in the
     * caller's list too.
     */
    private ArrayList<VoiceScanPhase> allPhases = new ArrayList<>();
    /**
     * The list the current adapter shows; it is cleared and refilled in place on every tab switch.
     */
    private ArrayList<VoiceScanPhase> shownPhases = new ArrayList<>();

    /**
     * Meant for one call per instance: both lists are appended to, not cleared, so a second call
     * would list every phase twice.
     */
    public void show(final Activity activity, ArrayList<VoiceScanPhase> selectedPhases, DeepsSelectedListener selectedListener) {
        this.activity = activity;
        this.allPhases.addAll(selectedPhases);
        this.shownPhases.addAll(selectedPhases);

        this.selectedListener = selectedListener;

        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().getAttributes().windowAnimations = 2131493325;
        dialog.setContentView(2130968660);

        /**For scalable size*/
        FrameLayout rootLayout = (FrameLayout) dialog.findViewById(2131755426);
        new ASSL(activity, rootLayout, 1134, 720, true);

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.dimAmount = 0.60f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        recyclerView = (RecyclerView) dialog.findViewById(2131755417);
        normalButton = (Button) dialog.findViewById(2131755501);
        deepButton = (Button) dialog.findViewById(2131755502);
        iconSwitch = (IconSwitch) dialog.findViewById(2131755440);
        // The listener reads the adapter field at each change, so it acts on whatever adapter a
        // tab switch last created. The isNumericSort checks skip a resort when the list is already
        // in the requested order.
        iconSwitch.setCheckedChangeListener(new IconSwitch.CheckedChangeListener() {
            @Override
            public void onCheckChanged(IconSwitch.Checked current) {
                switch (current) {
                    case RIGHT:
                        if (!adapter.isNumericSort()) {
                            adapter.sortByNumber();
                        }
                        break;
                    case LEFT:
                        if (adapter.isNumericSort()) {
                            adapter.sortByVaIndex();
                        }
                        break;
                }
            }
        });

        normalButton.setOnClickListener(this);
        deepButton.setOnClickListener(this);

        limitText = (TextView) dialog.findViewById(2131755494);
        confirmButton = (Button) dialog.findViewById(2131755431);

        // The adapter gets this object as its listener, so checking an item calls back into
        // onPhaseSelected.
        adapter = new DeepAdapter(activity, shownPhases, this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setScrollbarFadingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        // The dialog opens on the normal tab in VA index order, since deepMode is still false
        // here.
        adapter.sortByVaIndex();
        updateTabStyles(deepMode);


        RadioGroup radioGroup = (RadioGroup) dialog.findViewById(2131755496);
        radioGroup.setVisibility(View.VISIBLE);
        // Sets the player's deep length to mediumDeep on open, so confirming without touching the
        // radio group keeps that value.
        BetterGuidePlayer.getInstance().setDeepLength(BetterConstants.deepLength.mediumDeep);
        TextView deepRepeatText = (TextView) dialog.findViewById(2131755495);
        deepRepeatText.setVisibility(View.VISIBLE);
        radioGroup.setOnCheckedChangeListener(this);
        LinearLayout deepInfoLayout = (LinearLayout) dialog.findViewById(2131755504);
        deepInfoLayout.setVisibility(View.VISIBLE);
        TextView infoText = (TextView) dialog.findViewById(2131755429);
        TextView detailText = (TextView) dialog.findViewById(2131755503);
        detailText.setVisibility(View.VISIBLE);
        infoText.setGravity(Gravity.CENTER_VERTICAL);
        infoText.setText("Top Hit stress priorities are listed in order from your voice analysis results. Tap to select deep cleanse items for your cleanse then select 7 or 17 minutes. Or make your selection(s) of known or diagnosed items from the A-Z Library.\n\nSelect ONE formula below:\n" +
                "1 item / 17 min / Repeat 4xs within 10 days\n" +
                "2 items / 7 min / Repeat 6xs within 20 days\n" +
                "5 items / 7 min / Repeat 10 xs within 10-25 days\n\n" +
                "Important: ALWAYS complete the recommended repetitions within a formula BEFORE moving on to new deep cleanse items. One cleanse journey per day MAX. Always coil as tolerated make sure to take rest days.");
        confirmButton.setOnClickListener(this);


        dialog.show();


    }

    @Override
    public void onClick(View view) {
        if (view == confirmButton) {
            // More than five checked items blocks confirm: the limit message shows the count and
            // the dialog stays open with the player untouched. Six checks show the message; five
            // go on.
            if (adapter.countChecked() > 5) {
                limitText.setVisibility(View.VISIBLE);
                limitText.setText(activity.getString(2131296542, adapter.countChecked()));
            } else {
                // The player's list is cleared first so phases from an earlier confirm are not
                // kept, and each phase added gets the session duration from JourneyManager.
                BetterGuidePlayer.getInstance().getVoiceScanPhases().clear();
                for (VoiceScanPhase phase : adapter.getPhases()) {
                    phase.setDuration(JourneyManager.getInstance().getSessionDurationMs());
                    BetterGuidePlayer.getInstance().addVoiceScanPhase(phase);
                }
                // With nothing checked, the player is also set to the "None selected" phase.
                if(adapter.countChecked()==0){
                    BetterGuidePlayer.getInstance().setPhase(JourneyManager.getInstance().createNoneJourneyPhase());
                }
                // The listener runs after the player has been filled, so it can read the new
                // phases; setSyncing then records whether the deep tab was active.
                if (selectedListener != null) {
                    selectedListener.onSelected();
                }
                AppController.getInstance().setSyncing(deepMode);
                dialog.dismiss();
            }
        } else if (view == normalButton) {
            // Rebuilds the list from allPhases with every check cleared and a fresh adapter, so
            // choices made on the other tab are dropped.
            deepMode = false;
            shownPhases.clear();
            shownPhases.addAll(allPhases);
            for (int i = 0; i <= shownPhases.size() - 1; i++) {
                shownPhases.get(i).setChecked(false);
            }
            adapter = new DeepAdapter(activity, shownPhases, this);
            recyclerView = (RecyclerView) dialog.findViewById(2131755417);
            recyclerView.setHasFixedSize(true);
            recyclerView.setScrollbarFadingEnabled(false);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setAdapter(adapter);
            adapter.sortByVaIndex();

            updateTabStyles(deepMode);
        } else if (view == deepButton) {
            deepMode = true;
            shownPhases.clear();
            shownPhases.addAll(allPhases);
            for (int i = 0; i <= shownPhases.size() - 1; i++) {
                shownPhases.get(i).setChecked(false);
            }

            // Each extra deep phase from the database is wrapped in a new VoiceScanPhase built
            // from its name and its position i, passed twice; three extra phases get positions 0,
            // 1 and 2. They are new objects on every tap, so their checks never survive a tab
            // switch.
            ArrayList<JourneyPhase> deepPhases = new ArrayList<>();
            ArrayList<VoiceScanPhase> voiceScanPhases = new ArrayList<>();
            deepPhases.addAll(JourneyRealmHelper.getExtraDeepPhases());
            for (int i = 0; i < deepPhases.size(); i++) {
                voiceScanPhases.add(new VoiceScanPhase(deepPhases.get(i).getPhaseName(), i, i));
            }

            shownPhases.addAll(voiceScanPhases);

            adapter = new DeepAdapter(activity, shownPhases, this);
            recyclerView = (RecyclerView) dialog.findViewById(2131755417);
            recyclerView.setHasFixedSize(true);
            recyclerView.setScrollbarFadingEnabled(false);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setAdapter(adapter);
            // The deep tab opens in numeric order, unlike the normal tab.
            adapter.sortByNumber();

            updateTabStyles(deepMode);
        }
    }

    /**
     * The chosen tab gets the filled colour with white text, and the other gets a white fill with
     * that colour as its text, each with its own left icon.
     */
    private void updateTabStyles(boolean deep) {
        if (!deep) {
            normalButton.setBackgroundColor(ContextCompat.getColor(activity, 2131623962));
            normalButton.setCompoundDrawablesWithIntrinsicBounds(2130837742, 0, 0, 0);
            normalButton.setTextColor(ContextCompat.getColor(activity, R.color.white));
            deepButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            deepButton.setCompoundDrawablesWithIntrinsicBounds(2130837740, 0, 0, 0);
            deepButton.setTextColor(ContextCompat.getColor(activity, 2131623962));
        } else {
            normalButton.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            normalButton.setCompoundDrawablesWithIntrinsicBounds(2130837738, 0, 0, 0);
            normalButton.setTextColor(ContextCompat.getColor(activity, 2131623962));
            deepButton.setBackgroundColor(ContextCompat.getColor(activity, 2131623962));
            deepButton.setCompoundDrawablesWithIntrinsicBounds(2130837741, 0, 0, 0);
            deepButton.setTextColor(ContextCompat.getColor(activity, R.color.white));
        }
    }

    @Override
    public void onPhaseSelected(ArrayList<VoiceScanPhase> selectedPhases, int sum) {
        // The message fills in adapter.countChecked() rather than sum. INVISIBLE, not GONE, keeps
        // the text's space in the layout.
        if (sum > 5) {
            limitText.setVisibility(View.VISIBLE);
            limitText.setText(activity.getString(2131296542, adapter.countChecked()));
        } else {
            limitText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called once on a successful confirm, after the player has its new phases and before the
     * dialog closes.
     */
    public interface DeepsSelectedListener {
        void onSelected();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Only the two known radio ids change the deep length; any other id leaves it as it was.
        switch (checkedId) {
            case 2131755497:
                BetterGuidePlayer.getInstance().setDeepLength(BetterConstants.deepLength.mediumDeep);
                break;
            case 2131755498:
                BetterGuidePlayer.getInstance().setDeepLength(BetterConstants.deepLength.longDeep);
                break;
        }
    }
}
