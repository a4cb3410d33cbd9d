/*
 * Lists a journey's steps in a RecyclerView with alternating row backgrounds, and reports taps to
 * a JourneyStepsRecyclerItemListener. A full bind highlights the row matching the step the
 * BetterGuidePlayer singleton is on, and shows the step's duration from JourneyManager. Later,
 * notifyStepChanged pushes a remaining-time payload that rewrites only that row's duration text
 * and shows its icon.
 */
package com.briririx.betterguide.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briririx.betterguide.R;
import com.briririx.betterguide.helpers.Utils;
import com.briririx.betterguide.interfaces.JourneyStepsRecyclerItemListener;
import com.briririx.betterguide.manager.JourneyManager;
import com.briririx.betterguide.mediaplayer.BetterGuidePlayer;
import com.briririx.betterguide.models.Journey;
import com.briririx.betterguide.models.JourneyStep;

import java.util.ArrayList;
import java.util.List;

import rmn.androidscreenlibrary.ASSL;

public class JourneyStepsAdapter extends RecyclerView.Adapter<JourneyStepsAdapter.PhaseViewHolder> {

    private final Activity activity;
    private final Journey journey;
    private ArrayList<JourneyStep> steps = new ArrayList<>();

    private final JourneyStepsRecyclerItemListener listener;

    public JourneyStepsAdapter(Activity activity, Journey journey, ArrayList<JourneyStep> steps, JourneyStepsRecyclerItemListener listener) {

        this.activity = activity;
        this.journey = journey;
        this.steps = steps;
        this.listener = listener;
    }

    @Override
    public PhaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStepViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final PhaseViewHolder holder, final int position) {

        bindStep(holder, position);
    }

    @Override
    public void onBindViewHolder(final PhaseViewHolder holder, final int position, List<Object> payloads) {
        // Runs for every bind. An empty payload list falls through bindStepChange to the base
        // class, which calls the full two-argument bind.
        bindStepChange(holder, position, payloads);
    }

    public PhaseViewHolder createStepViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.simple_text_selectable_item, parent, false);

        return new PhaseViewHolder(view, listener);
    }

    public void bindStep(final PhaseViewHolder holder, final int position) {

        // A null step leaves the row untouched, so a recycled view keeps its earlier contents.
        final JourneyStep step = steps.get(position);

        if (step != null) {
            if (position % 2 == 0) {
                holder.container.setBackgroundResource(R.drawable.body_selector);
            } else {
                holder.container.setBackgroundResource(R.drawable.puplce_selector);
            }

            // A row lights up when the player's current step has the same name and its order
            // equals this position; a step with order 1, for example, lights only row 1. If the
            // player has neither a step nor a phase, row 0 lights up instead.
            boolean highlighted = (BetterGuidePlayer.getInstance().getStep() != null &&
                    BetterGuidePlayer.getInstance().getStep().getStepName().equals(step.getStepName()) &&
                    BetterGuidePlayer.getInstance().getStep().getOrder() == position) || (BetterGuidePlayer.getInstance().getStep() == null && BetterGuidePlayer.getInstance().getPhase() == null && position == 0);

            // Both branches set the icon visibility and both colours, because recycled holders may
            // arrive in either state.
            if (highlighted) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.subtitle.setTextColor(Color.parseColor("#148080"));
                holder.title.setTextColor(Color.parseColor("#148080"));
            } else {
                holder.icon.setVisibility(View.INVISIBLE);
                holder.subtitle.setTextColor(Color.parseColor("#80000000"));
                holder.title.setTextColor(Color.parseColor("#80000000"));
            }

            // Position 0 gives "01 Step - " followed by the step name. The subtitle below is
            // JourneyManager's duration for the step, formatted by Utils.formatDuration.
            holder.title.setText("0" + (position + 1) + " Step - " + step.getStepName());
            holder.subtitle.setText(Utils.formatDuration(JourneyManager.getInstance().getDuration(step)));
        }
    }

    public void bindStepChange(final PhaseViewHolder holder, final int position, List<Object> payloads) {
        if (!payloads.isEmpty()) {
            final JourneyStep step = steps.get(position);

            if (step != null) {
                // The first payload is cast to Integer, so any other payload type would throw
                // ClassCastException here.
                Integer data = (Integer) payloads.get(0);

                holder.subtitle.setText(Utils.formatDuration(data));
                holder.icon.setVisibility(View.VISIBLE);
            }
        } else {
            // With no payload, the base class runs the full bindStep path through the two-argument
            // onBindViewHolder.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public int getItemCount() {
        return steps.size();
    }

    public ArrayList<JourneyStep> getSteps () {
        // Hands out the adapter's own list, which the click handler also passes to the listener.
        return steps;
    }

    /**
     * The first argument is the adapter position of the row. The second becomes the Integer
     * payload.
     */
    public void notifyStepChanged(int position, int durationLeft) {
        notifyItemChanged(position, durationLeft);
    }

    /**
     * Despite its name, this holder wraps step rows. It is an inner class so it can reach the
     * activity and the steps list.
     */
    public class PhaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final TextView title;

        private final RelativeLayout container;
        public final TextView subtitle;
        public final ImageView icon;
        private final JourneyStepsRecyclerItemListener listener;

        public PhaseViewHolder(View view, JourneyStepsRecyclerItemListener listener) {
            super(view);

            this.listener = listener;

            Typeface face = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Regular.ttf");

            title = (TextView) view.findViewById(R.id.title);
            title.setTypeface(face);

            container = (RelativeLayout) view.findViewById(R.id.container);

            subtitle = (TextView) view.findViewById(R.id.subtitle);

            icon = (ImageView) view.findViewById(R.id.icon);

            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;
            // On displays narrower than 1536 pixels, the container gets full-width, wrap-content
            // params and is passed to ASSL.Init. Wider displays keep the layout's own params.
            if (width < 1536) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                container.setLayoutParams(params);
                ASSL.Init(container);

            }

            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The position comes from getAdapterPosition and is RecyclerView.NO_POSITION if
                // the holder is not bound at tap time.
                listener.onJourneyStepSelected(getSteps(), getAdapterPosition());
            }
        }
    }

}
