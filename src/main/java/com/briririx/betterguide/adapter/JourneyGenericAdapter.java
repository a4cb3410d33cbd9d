/*
 * Shows a journey's phases as a RecyclerView list with one selectable row per phase, and passes
 * taps to a JourneyRecyclerItemListener. A full bind picks an alternating background and asks the
 * shared BetterGuidePlayer singleton whether this row is the one playing. It then builds the title
 * and duration text. Partial binds started by notifyPhaseChanged carry a remaining-time payload
 * and rewrite only the duration text. The adapter keeps the phase list by reference, and on a tap
 * getPhases hands that same list to the listener.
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
import com.briririx.betterguide.interfaces.JourneyRecyclerItemListener;
import com.briririx.betterguide.manager.BetterConstants;
import com.briririx.betterguide.manager.JourneyManager;
import com.briririx.betterguide.mediaplayer.BetterGuidePlayer;
import com.briririx.betterguide.models.Journey;
import com.briririx.betterguide.models.JourneyPhase;

import java.util.ArrayList;
import java.util.List;

import rmn.androidscreenlibrary.ASSL;

public class JourneyGenericAdapter extends RecyclerView.Adapter<JourneyGenericAdapter.PhaseViewHolder> {

    private final Activity activity;
    private final Journey journey;
    /**
     * Both constructors overwrite this, so the initial empty list is not what rows are bound from.
     */
    private ArrayList<JourneyPhase> phases = new ArrayList<>();

    private final JourneyRecyclerItemListener listener;

    public JourneyGenericAdapter(Activity activity, Journey journey, JourneyRecyclerItemListener listener) {

        this.activity = activity;
        this.journey = journey;
        // Uses whatever list the journey returns; the four-argument constructor lets a caller
        // supply a different phase list for the same journey.
        this.phases = journey.getPhases();
        this.listener = listener;
    }

    public JourneyGenericAdapter(Activity activity, Journey journey, ArrayList<JourneyPhase> phases, JourneyRecyclerItemListener listener) {

        this.activity = activity;
        this.journey = journey;
        this.phases = phases;
        this.listener = listener;
    }

    @Override
    public PhaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPhaseViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final PhaseViewHolder holder, final int position) {

        bindPhase(holder, position);
    }

    @Override
    public void onBindViewHolder(final PhaseViewHolder holder, final int position, List<Object> payloads) {
        // RecyclerView calls this overload for every bind. When the payload list is empty,
        // bindPhaseChange hands off to the base class, which runs the full two-argument bind.
        bindPhaseChange(holder, position, payloads);
    }

    public PhaseViewHolder createPhaseViewHolder(ViewGroup parent, int viewType) {

        // Every row inflates the same selectable layout. attachToRoot is false because
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.simple_text_selectable_item, parent, false);

        return new PhaseViewHolder(view, listener);
    }

    public void bindPhase(final PhaseViewHolder holder, final int position) {

        // A null entry leaves the row untouched, so a recycled view keeps whatever it showed
        // before.
        final JourneyPhase phase = phases.get(position);

        if (phase != null){
            // Rows 0, 2, 4 share one selector drawable and rows 1, 3, 5 share the other.
            if (position % 2 == 0) {
                holder.container.setBackgroundResource(R.drawable.body_selector);
            } else {
                holder.container.setBackgroundResource(R.drawable.puplce_selector);
            }

            // A custom-length phase of a playing smart journey is only highlighted for its matching album;
            // otherwise the phase that is currently playing (or the first one) is highlighted
            boolean highlighted = (phase.getLengthSecondsTotal() == -1 && BetterGuidePlayer.getInstance().isSmartJourney() && BetterGuidePlayer.getInstance().getJourneyName() != null)
                    ? ((journey.getJourneyId().equals(BetterConstants.journeys.ORGANS.name()) && BetterGuidePlayer.getInstance().getJourneyName().equalsIgnoreCase(BetterConstants.journeys.ORGANS_SMART.name()))
                            || (journey.getJourneyId().equals(BetterConstants.journeys.NUTRITION.name()) && BetterGuidePlayer.getInstance().getJourneyName().equalsIgnoreCase(BetterConstants.journeys.NUTRITION_SMART.name()))
                            || (journey.getJourneyId().equals(BetterConstants.journeys.CLEANSE.name()) && BetterGuidePlayer.getInstance().getJourneyName().equalsIgnoreCase(BetterConstants.journeys.CLEANSE_ALBUM.name())))
                    : ((phase.getPhaseName().equalsIgnoreCase("Cleanse *Smart Journey") && BetterGuidePlayer.getInstance().getJourneyName() != null && BetterGuidePlayer.getInstance().getJourneyName().equalsIgnoreCase(BetterConstants.journeys.CLEANSE.name()))
                            || (journey.getJourneyId().equals(BetterConstants.journeys.GENERALDETOX.name()) &&
                            BetterGuidePlayer.getInstance().getPhase() != null && BetterGuidePlayer.getInstance().getPhase().getPhaseName().equalsIgnoreCase(phase.getPhaseName()) && BetterGuidePlayer.getInstance().getPhaseIndex() == position)
                            || (BetterGuidePlayer.getInstance().getPhase() != null && BetterGuidePlayer.getInstance().getPhase().getPhaseName().equals(phase.getPhaseName()))
                            || (BetterGuidePlayer.getInstance().getPhase() == null && position == 0));

            // Outside the custom-length smart-journey case, a row lights up in four cases. One is
            // when the phase is named "Cleanse *Smart Journey" and the player's journey is
            // CLEANSE. Another is for GENERALDETOX, when the player's phase name matches and its
            // phase index equals this position. A third is for any journey, when the player's
            // phase name matches exactly. The last is row 0, when the player has no phase.
            if (highlighted) {
                // Both branches set the icon visibility and both text colours, because a recycled
                // holder may still carry the opposite state.
                holder.icon.setVisibility(View.VISIBLE);
                holder.subtitle.setTextColor(Color.parseColor("#148080"));
                holder.title.setTextColor(Color.parseColor("#148080"));

            } else {
                holder.icon.setVisibility(View.INVISIBLE);
                holder.subtitle.setTextColor(Color.parseColor("#80000000"));
                holder.title.setTextColor(Color.parseColor("#80000000"));
            }

            // Titles begin with "0" plus the one-based index, so position 2 gives "03". Unshared
            // custom journeys show the Hz string with commas turned into dashes; for example,
            // "10,20" at position 0 becomes "01 Hz - 10 - 20". Shared custom and protected
            // journeys show only "Phase N", and all others show the phase name.
            if (journey.isCustom() && !journey.isShared()) {
                holder.title.setText("0" + (position + 1) + " Hz - " + phase.getHz().replace(",", " - "));
            } else if (journey.isCustom() && journey.isShared()) {
                holder.title.setText("0" + (position + 1) + " Phase " + (position + 1));
            } else if (journey.isProtected()) {
                holder.title.setText("0" + (position + 1) + " Phase " + (position + 1));
            } else {
                holder.title.setText("0" + (position + 1) + " " + phase.getPhaseName());
            }

            // A total length of -1 marks a custom phase, which has no fixed duration to format.
            if (phase.getLengthSecondsTotal() == -1) {
                holder.subtitle.setText("Custom");
            } else {
                holder.subtitle.setText(Utils.formatDuration(JourneyManager.getInstance().getPhaseDuration(phase)));
            }
        }
    }

    public void bindPhaseChange(final PhaseViewHolder holder, final int position, List<Object> payloads) {
        if (!payloads.isEmpty()) {
            final JourneyPhase phase = phases.get(position);

            if (phase != null) {
                // The payload is the int given to notifyPhaseChanged, boxed by notifyItemChanged.
                // Only the first payload is read, and the icon is made visible without recolouring
                // the text.
                Integer data = (Integer) payloads.get(0);

                holder.subtitle.setText(Utils.formatDuration(data));
                holder.icon.setVisibility(View.VISIBLE);
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public int getItemCount() {
        return phases.size();
    }

    public ArrayList<JourneyPhase> getPhases () {
        // Returns the adapter's own list rather than a copy, so a caller that changes it must
        // notify the adapter.
        return phases;
    }

    public void notifyPhaseChanged(int position, int durationLeft) {
        // Passing durationLeft as a payload makes RecyclerView call the three-argument
        // onBindViewHolder, which updates only the subtitle instead of rebinding the whole row.
        notifyItemChanged(position, durationLeft);
    }

    /**
     * Declared as an inner (non-static) class so it can reach the activity for fonts and display
     * size, and the adapter's phase list on click.
     */
    public class PhaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final TextView title;

        private final RelativeLayout container;
        public final TextView subtitle;
        public final ImageView icon;
        private final JourneyRecyclerItemListener listener;

        public PhaseViewHolder(View view, JourneyRecyclerItemListener listener) {
            super(view);

            this.listener = listener;

            // The font is read from assets again for every holder created.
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
            // LinearLayout params and is passed to ASSL.Init. Wider displays keep the params from
            // the layout.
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
                // getAdapterPosition returns the row's current position, or
                // RecyclerView.NO_POSITION when the holder is not bound to an item at that moment.
                listener.onJourneyPhaseSelected(getPhases(), getAdapterPosition());
            }
        }
    }

}
