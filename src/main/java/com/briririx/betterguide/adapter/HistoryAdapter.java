/*
 * Shows a list of History records in a RecyclerView, one inflated history_row per entry, filling
 * its date, time, name and value texts from the record at that position. Each view holder sets
 * fonts on the time and date views, adjusts the row container on displays narrower than 1536
 * pixels, and listens on the row's button. Tapping that button builds a ParticularHistory fragment
 * carrying the entry's name and swaps it into the activity's coordinator container with a slide
 * animation. The hosting activity must be a MainActivity, because the constructor casts it.
 */
package com.briririx.betterguide.adapter;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briririx.betterguide.R;
import com.briririx.betterguide.activities.MainActivity;
import com.briririx.betterguide.fragments.ParticularHistory;
import com.briririx.betterguide.models.History;

import java.util.ArrayList;

import rmn.androidscreenlibrary.ASSL;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

    /**
     * Typed as MainActivity so the view holders can reach assets, the window manager and the
     * support fragment manager; passing another Activity subclass fails the cast with a
     * ClassCastException.
     */
    private MainActivity activity;
    /**
     * The constructor replaces this empty list with the caller's list object itself, so the
     * adapter and the caller share the same entries.
     */
    private ArrayList<History> histories = new ArrayList<>();

    public HistoryAdapter(Activity activity, ArrayList<History> histories){
        this.activity = (MainActivity) activity;
        this.histories = histories;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Every text is read from the list at bind time, so a recycled holder shows the entry now
        // at its new position.
        holder.dateView.setText(histories.get(position).getDate());
        holder.timeView.setText(histories.get(position).getTime());
        holder.nameView.setText(histories.get(position).getName());
        holder.valueView.setText(histories.get(position).getValue());
    }

    @Override
    public int getItemCount() {
        return histories.size();
    }



    /**
     * One holder is built per inflated row and reused across positions, so the font, layout and
     * listener setup below runs once per holder, not on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView dateView, timeView, nameView, valueView;
        private RelativeLayout container;
        public Button button;

        public ViewHolder(View itemView) {
            super(itemView);
            // This typeface and the first one held in face are loaded but never applied to a view;
            // only the two later loads into face are set on timeView and dateView.
            Typeface openSansLightItalic = Typeface.createFromAsset(activity.getAssets(), "OpenSans-LightItalic.ttf");
            button = (Button) itemView.findViewById(R.id.viewButton);
            nameView = (TextView) itemView.findViewById(R.id.journeyText);
            valueView = (TextView) itemView.findViewById(R.id.hzText);
            container = (RelativeLayout) itemView.findViewById(R.id.container);
            dateView = (TextView) itemView.findViewById(R.id.dateText);
            timeView = (TextView) itemView.findViewById(R.id.timeText);
            Typeface face = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Regular.ttf");
            face = Typeface.createFromAsset(activity.getAssets(), "Arial Italic.ttf");
            timeView.setTypeface(face);
            face = Typeface.createFromAsset(activity.getAssets(), "Arial.ttf");
            dateView.setTypeface(face);

            // The display width in pixels picks the branch below; for example, a 1080-wide display
            // takes it, while a 1536-wide one keeps the layout from the XML.
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            // Rescale the row layout on narrower screens
            if(width < 1536) {
                // The container gets full width and content height before ASSL.a is called on it.
                container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ASSL.a(container);
            }

            // Only the button opens the detail screen, not a tap on the rest of the row.
            button.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {

            // The entry is looked up from the holder's position at click time, and its name is
            // passed under the "name" key.
            ParticularHistory fragment = new ParticularHistory();
            Bundle args = new Bundle();
            args.putString("name", histories.get(getPosition()).getName());
            fragment.setArguments(args);

            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            // Animations apply only to operations added after this call, so it must come before
            // replace.
            transaction.setCustomAnimations(R.anim.pull_in_from_right, R.anim.push_out_to_left);
            // Replace removes whatever fragment sits in the coordinator container and tags the new
            // one "particularHistory" so it can be found by that tag; commit schedules the
            // transaction rather than running it at once.
            transaction.replace(R.id.coordinator, fragment, "particularHistory");
            transaction.commit();

        }
    }
}
