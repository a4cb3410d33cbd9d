/*
 * Shows a list of history readings, each with a date, time, name and numeric value, plus a
 * progress bar placed according to that value. Rows are bound straight from the ParticularItem
 * list given to the constructor. The value string is both displayed as text and parsed to drive
 * the bar through computeProgress.
 */
package com.briririx.betterguide.adapter;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briririx.betterguide.R;
import com.briririx.betterguide.models.ParticularItem;

import java.util.ArrayList;
import java.util.List;

import rmn.androidscreenlibrary.ASSL;

public class ParticularHistoryAdapter extends RecyclerView.Adapter<ParticularHistoryAdapter.ViewHolder> {

    private Activity activity;
    /**
     * The constructor replaces this with the caller's list.
     */
    private List<ParticularItem> items = new ArrayList<ParticularItem>();


    public ParticularHistoryAdapter(Activity activity, ArrayList<ParticularItem> items) {

        this.activity = activity;
        this.items = items;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        bindItem(holder, position);
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_particular_history, parent, false);

        return new ViewHolder(view);
    }

    public void bindItem(final ViewHolder holder, final int position) {

        // Each row reads its item by position again for every field.
        holder.dateText.setText(items.get(position).getDate());
        holder.timeText.setText(items.get(position).getTime());
        holder.nameText.setText(items.get(position).getName());
        holder.valueText.setText(items.get(position).getValue());
        // The value must parse as a double: Double.parseDouble throws NumberFormatException on
        // other text and NullPointerException on null.
        holder.progressBar.setProgress(computeProgress(Double.parseDouble(items.get(position).getValue())));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView timeText;
        public TextView dateText;
        public TextView nameText;
        public ProgressBar progressBar;
        public TextView valueText;
        private RelativeLayout container;


        /**
         * Fonts are read from assets every time a holder is created. Time, name and date each get
         * their own face, and the value text keeps the face set by the layout.
         */
        public ViewHolder(View view) {
            super(view);

            Typeface openSansLightItalic = Typeface.createFromAsset(activity.getAssets(), "OpenSans-LightItalic.ttf");

            progressBar = (ProgressBar) view.findViewById(R.id.percentageBar);

            nameText = (TextView) view.findViewById(R.id.percentageName);
            valueText = (TextView) view.findViewById(R.id.percentageValue);
            container = (RelativeLayout) view.findViewById(R.id.container);
            dateText = (TextView) view.findViewById(R.id.dateTxt);
            timeText = (TextView) view.findViewById(R.id.timeTxt);

            Typeface openSansRegular = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Regular.ttf");
            Typeface arialItalic = Typeface.createFromAsset(activity.getAssets(), "Arial Italic.ttf");

            timeText.setTypeface(arialItalic);
            nameText.setTypeface(openSansRegular);

            Typeface arial = Typeface.createFromAsset(activity.getAssets(), "Arial.ttf");

            dateText.setTypeface(arial);

            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            // On displays narrower than 1536 pixels, the container gets full-width, wrap-content
            // params and is passed to ASSL.Init.
            if(width <1536)
            {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                container.setLayoutParams(params);
                ASSL.Init(container);

            }


        }
    }

    // Maps a value in the range -3..3 to a 0..100 progress
    private int computeProgress(double value) {

        // Shifts the range to 0..6 before scaling: -3 gives 0, 0 gives 50, 1.5 gives (4.5 × 100) /
        // 6 = 75 and 3 gives 100. The cast truncates, and values outside -3..3 give results
        // outside 0..100.
        double actual = (3.0 + value) * 100.0;
        return (int) (actual / 6.0);
    }

}
