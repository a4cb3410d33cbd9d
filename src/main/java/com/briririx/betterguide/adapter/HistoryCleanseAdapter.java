/*
 * Lists HistoryItem entries, each showing play count, journey name, a pluralised step count and
 * the date played, on alternating row backgrounds. One click listener per row handles three
 * actions. Delete, through a confirmation dialog, removes the entry from the shared list and then,
 * on a background thread, deletes it from the Realm store and marks it deleted for Firebase.
 * Tapping the row or the step count opens a dialog of step names. Any other click hands the item
 * to JourneyManager and AppController and, for the two cleanse journey names, opens the journey
 * album. The activity must be a MainActivity.
 */
package com.briririx.betterguide.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briririx.betterguide.R;
import com.briririx.betterguide.activities.MainActivity;
import com.briririx.betterguide.database.HistoryRealmHelper;
import com.briririx.betterguide.dialogs.HistoryConfirmDeleteDialog;
import com.briririx.betterguide.dialogs.HistoryDialog;
import com.briririx.betterguide.manager.AppController;
import com.briririx.betterguide.manager.BetterConstants;
import com.briririx.betterguide.manager.FirebaseManager;
import com.briririx.betterguide.manager.JourneyManager;
import com.briririx.betterguide.models.HistoryChildItem;
import com.briririx.betterguide.models.HistoryItem;
import com.arasthel.asyncjob.AsyncJob;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import rmn.androidscreenlibrary.ASSL;

public class HistoryCleanseAdapter extends RecyclerView.Adapter<HistoryCleanseAdapter.ViewHolder> {


    private final MainActivity activity;
    /**
     * The constructor stores the caller's list object itself; a confirmed delete removes from this
     * same list, so the caller sees the removal too.
     */
    private ArrayList<HistoryItem> items = new ArrayList<>();

    public HistoryCleanseAdapter(Activity activity, ArrayList<HistoryItem> items){
        this.activity = (MainActivity) activity;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_cleanse_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HistoryItem item = items.get(position);
        // A count of 7 is shown as "7x".
        holder.timesPlayedView.setText(item.getTimesPlayed() + "x");
        holder.journeyNameView.setText(item.getJourneyName());
        // The plural resource uses the child count both to choose its plural form and as the
        // format argument; for example, 5 child items select the form for 5, with 5 put into the
        // text.
        holder.stepCountView.setText(activity.getResources().getQuantityString(R.plurals.steps_label,
                item.getChildItems().size(), item.getChildItems().size()));
        // The pattern gives day, abbreviated month and four-digit year, then two spaces and a
        // 12-hour time with an AM/PM marker; a new formatter is made on each bind.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy  hh:mm a");
        holder.datePlayedView.setText(formatter.format(item.getDatePlayed()));

        // Positions start at zero, so the first row is white and every odd position uses row_even;
        // because a delete rebinds every row, the colours still alternate afterwards.
        if(position%2==0) holder.container.setBackgroundResource(R.color.white);
        else holder.container.setBackgroundResource(R.color.row_even);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView timesPlayedView;
        final TextView journeyNameView;
        final TextView stepCountView;
        final TextView datePlayedView;
        final LinearLayout container;

        final Button detailsButton;
        final Button deleteButton;

        public ViewHolder(View view) {
            super(view);

            Typeface openSansLightItalic = Typeface.createFromAsset(activity.getAssets(), "OpenSans-LightItalic.ttf");

            timesPlayedView = (TextView) view.findViewById(R.id.x_7_text);
            journeyNameView = (TextView) view.findViewById(R.id.elevate_purpose_text);
            container = (LinearLayout) view.findViewById(R.id.container);
            stepCountView = (TextView) view.findViewById(R.id.this_journey_contains_five_steps_text);
            datePlayedView = (TextView) view.findViewById(R.id.html_format_text);

            Typeface openSansRegular = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Regular.ttf");

            detailsButton = (Button) view.findViewById(R.id.detailsButton);
            deleteButton = (Button) view.findViewById(R.id.deleteButton);

            timesPlayedView.setTypeface(openSansRegular);
            datePlayedView.setTypeface(openSansLightItalic);
            journeyNameView.setTypeface(openSansRegular);

            // Unlike the width check in the other adapters, this layout change and the ASSL.a call
            // run on every holder.
            container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ASSL.a(container);

            // All four views share this holder as their listener, and onClick tells them apart by
            // identity.
            detailsButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            container.setOnClickListener(this);
            stepCountView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The item is fetched when the tap happens and captured as final, so the delete steps
            // below act on this item even after the list has changed.
            final HistoryItem item = items.get(getAdapterPosition());
            if(v == deleteButton) {
                // The lambda holds the delete steps and is given to the dialog, which decides when
                // it runs.
                final HistoryConfirmDeleteDialog dialog = new HistoryConfirmDeleteDialog(() -> {
                    // The position is read again when the callback runs, not when the row was
                    // tapped; notifyDataSetChanged then rebinds every row, so later rows move up
                    // and their backgrounds are recomputed.
                    items.remove(getAdapterPosition());
                    notifyDataSetChanged();
                    // Remove the entry locally and mark it deleted remotely off the main thread
                    AsyncJob.doInBackground(() -> {
                        HistoryRealmHelper.deleteHistory(item.getHistoryId());
                        // The deleted flag is set before the item goes to FirebaseManager, so
                        // retryHistoryItem receives it already marked deleted.
                        item.setDeleted(true);
                        FirebaseManager.getInstance().retryHistoryItem(item);
                    });
                });
                dialog.show(activity, "Confirm Delete", "Are you sure you want to delete this journey from your history?");
            }
            else {
                if(v == container || v == stepCountView) {
                    ArrayList<String> stepNames = new ArrayList<>();
                    // Step names keep the order of the item's child items.
                    for (HistoryChildItem childItem : item.getChildItems()) {
                        stepNames.add(childItem.getStepName());
                    }
                    HistoryDialog dialog = new HistoryDialog();
                    dialog.show(activity, item.getJourneyName(), stepNames);
                } else {
                    // This branch is reached only by detailsButton, the one listened-to view not
                    // handled above.
                    if (item != null) {
                        JourneyManager.getInstance().setHistoryItem(item);
                        // Syncing is switched on when the item has extra deeps and off otherwise.
                        AppController.getInstance().setSyncing(item.isHasExtraDeeps());
                        String journeyName = item.getJourneyName();

                        // The names must match exactly, case included; any other journey name
                        // still updates JourneyManager and AppController but opens nothing.
                        if(journeyName.equals("Cleanse Smart Journey"))
                            activity.openJourneyAlbum(item.getJourney(), BetterConstants.journeys.CLEANSE_SMART.name());

                        else if(journeyName.equals("Cleanse Album"))
                            activity.openJourneyAlbum(item.getJourney(), BetterConstants.journeys.CLEANSE_ALBUM.name());

                    }
                }
            }
        }
    }
}
