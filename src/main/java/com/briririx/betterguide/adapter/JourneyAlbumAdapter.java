/*
 * Lists a journey's phases in a selectable RecyclerView, numbering each row, tagging section
 * starts for some journeys, showing each duration, and highlighting the phase the player is on
 * and, in selection mode, the selected phases. Selection state lives in SelectableAdapter. The
 * constructors set the selection mode first, then either restore given positions or fill the
 * selection and queue it in BetterGuidePlayer. notifyPhaseChanged triggers a partial bind that
 * only updates a row's duration and icon. Clicks go to a JourneyAlbumRecyclerItemListener, which
 * is told either that the album should refresh or which phase and position was tapped.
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
import com.briririx.betterguide.interfaces.JourneyAlbumRecyclerItemListener;
import com.briririx.betterguide.manager.BetterConstants;
import com.briririx.betterguide.manager.JourneyManager;
import com.briririx.betterguide.mediaplayer.BetterGuidePlayer;
import com.briririx.betterguide.models.Journey;
import com.briririx.betterguide.models.JourneyPhase;

import java.util.ArrayList;
import java.util.List;

import rmn.androidscreenlibrary.ASSL;

public class JourneyAlbumAdapter extends SelectableAdapter<JourneyAlbumAdapter.PhaseViewHolder> {

    private final Activity activity;
    private final JourneyAlbumRecyclerItemListener listener;
    private final Journey journey;
    /**
     * Replaced by the caller's list object in both constructors; getPhases hands out this same
     * list.
     */
    private ArrayList<JourneyPhase> phases = new ArrayList<>();

    /**
     * selectedPositions must not be null because its size is read; setSelectionMode runs first
     * because both branches check it. A non-empty list is toggled in without queueing playback,
     * and an empty one falls back to playSelectedPhases.
     */
    public JourneyAlbumAdapter(Activity activity, Journey journey, ArrayList<JourneyPhase> phases,
                               ArrayList<Integer> selectedPositions, boolean selectMode, JourneyAlbumRecyclerItemListener listener){
        this.activity = activity;
        this.journey = journey;
        this.phases = phases;
        this.listener = listener;
        setSelectionMode(selectMode);
        if(selectedPositions.size()>0)
            selectPositions(selectedPositions);
        else playSelectedPhases();
    }

    /**
     * Always goes through playSelectedPhases, which does nothing unless selectMode is true.
     */
    public JourneyAlbumAdapter(Activity activity, Journey journey, ArrayList<JourneyPhase> phases,
                               boolean selectMode, JourneyAlbumRecyclerItemListener listener) {
        this.activity = activity;
        this.journey = journey;
        this.phases = phases;
        this.listener = listener;
        setSelectionMode(selectMode);
        playSelectedPhases();
    }

    // In selection mode, selects every phase from position 27 on and queues the selection for playback
    public void playSelectedPhases() {
        if(getSelectionMode()) {
            // Already selected rows are left selected and rows before 27 keep their state; with 30
            // phases, 27, 28 and 29 end up selected, while with 27 or fewer the loop is skipped
            // but the queue call still runs with the current selection.
            for(int i=27; i<phases.size(); i++){
                if(!isSelected(i)){
                    toggleSelection(i);
                }
            }
            BetterGuidePlayer.getInstance().queueAlbumPhases(journey, getSelectedPhases());
        }
    }

    /**
     * Out-of-range positions, such as -1 for a holder with no adapter position, give null instead
     * of throwing.
     */
    private JourneyPhase getPhaseOrNull(int position) {
        if(position >= 0 && position < phases.size())
            return phases.get(position);
        return null;
    }
    public ArrayList<Integer> getSelectedPositions() {
        return getSelectedItemPositions();
    }

    /**
     * Phases are added in the order the positions come back, and any out-of-range position adds a
     * null entry.
     */
    public ArrayList<JourneyPhase> getSelectedPhases(){
        ArrayList<JourneyPhase> selectedPhases = new ArrayList<>();
        List<Integer> selectedPositions = getSelectedItemPositions();
        for(Integer position : selectedPositions) selectedPhases.add(getPhaseOrNull(position));
        selectedPositions.clear();
        return selectedPhases;
    }

    /**
     * Positions are toggled rather than set, so a position listed twice ends up unselected;
     * outside selection mode nothing changes.
     */
    private void selectPositions(List<Integer> positionsToSelect) {
        if(getSelectionMode())
            for(Integer position : positionsToSelect)
                toggleSelection(position);
    }
    @Override
    public PhaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.journey_album_row, parent, false);
        return new PhaseViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(PhaseViewHolder holder, int position) {
        final JourneyPhase phase = phases.get(position);
        // For a null entry no view is touched, so the holder keeps whatever its previous bind set.
        if(phase != null) {
            holder.iconView.setImageResource(R.drawable.play_blue_small_bg);
            // ORGANS and NUTRITION tag positions 0 and 1, CLEANSE tags positions 0, 8, 13, 18 and
            // 27, and every other journey hides the tag.
            if (journey.getJourneyId().equals(BetterConstants.journeys.ORGANS.name())
                    || journey.getJourneyId().equals(BetterConstants.journeys.NUTRITION.name())) {
                switch (position) {
                    case 0:
                        holder.tagView.setText("Primer");
                        holder.tagView.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        holder.tagView.setText("Tracks");
                        holder.tagView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        holder.tagView.setVisibility(View.GONE);
                }
            } else if (journey.getJourneyId().equals(BetterConstants.journeys.CLEANSE.name())) {
                switch (position) {
                    case 0:
                        holder.tagView.setText("Primer");
                        holder.tagView.setVisibility(View.VISIBLE);
                        break;
                    case 8:
                        holder.tagView.setText("Boost 1 Nutrition");
                        holder.tagView.setVisibility(View.VISIBLE);
                        break;
                    case 13:
                        holder.tagView.setText("Boost 2 organs");
                        holder.tagView.setVisibility(View.VISIBLE);
                        break;
                    case 18:
                        holder.tagView.setText("Boost 3 Cleanse");
                        holder.tagView.setVisibility(View.VISIBLE);
                        break;
                    case 27:
                        holder.tagView.setText("Deep Cleanse");
                        holder.tagView.setVisibility(View.VISIBLE);
                        break;
                    default:
                        holder.tagView.setVisibility(View.GONE);
                }
            } else {
                holder.tagView.setVisibility(View.GONE);
            }

            // Runs after the position tags, so a CLEANSE phase with this name, in any letter case,
            // shows "Closing" wherever it sits, replacing a position tag.
            if(journey.getJourneyId().equals(BetterConstants.journeys.CLEANSE.name()) && phase.getPhaseName().equalsIgnoreCase("Immune / Anti-Inflammatory")){
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setText("Closing");
            }

            // The refresh drawable appears only on row 27 in selection mode; every other bind
            // clears it because holders are recycled.
            if(getSelectionMode() && position == 27) holder.tagView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.refresh_mini_bees, 0);
            else holder.tagView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            // This base background is overridden further down for selected rows.
            if(position%2  == 0) holder.container.setBackgroundResource(R.color.row_even_very_light);
            else holder.container.setBackgroundResource(R.color.white);

            // Numbers are two digits below ten: position 0 gives "01", 8 gives "09" and 9 gives
            // "10".
            String number = (position + 1 < 10 ? "0" : "") + (position + 1);
            if(phase.getPhaseName().equals("Custom tune-up")){
                // A "Custom tune-up" phase without an Hz value shows a placeholder title and a
                // zero duration instead of asking JourneyManager.
                if(phase.getHz() != null) {
                    holder.titleView.setText(number + " " + phase.getPhaseName() + " " + Utils.formatHz(phase.getHz()));
                    holder.durationView.setText(Utils.formatDuration(JourneyManager.getInstance().getPhaseDuration(phase)));
                } else {
                    holder.titleView.setText(number + " " + phase.getPhaseName() + " (Voice Analysis Not Completed)");
                    holder.durationView.setText(Utils.formatDuration(0L));
                }
            } else {
                holder.titleView.setText(number + " " + phase.getPhaseName());
                holder.durationView.setText(Utils.formatDuration(JourneyManager.getInstance().getPhaseDuration(phase)));
            }

            // Highlight the phase the player is currently on
            boolean isCurrent = false;
            // For CLEANSE, the player's journey name must fit the mode, album in selection mode
            // and smart outside it; other journeys only compare phase names. Matching is by name,
            // so two phases with the same name both count as current.
            if(journey.getJourneyId().equals(BetterConstants.journeys.CLEANSE.name())){
                if(BetterGuidePlayer.getInstance().getJourneyName().equals(BetterConstants.journeys.CLEANSE_ALBUM)
                        && getSelectionMode()) {
                    if(BetterGuidePlayer.getInstance().getPhase() != null) {
                        if (BetterGuidePlayer.getInstance().getPhase().getPhaseName().equals(phase.getPhaseName()))
                            isCurrent = true;
                    }
                }
                else if(BetterGuidePlayer.getInstance().getJourneyName().equals(BetterConstants.journeys.CLEANSE_SMART)
                        && !getSelectionMode()) {
                    if (BetterGuidePlayer.getInstance().getPhase() != null && BetterGuidePlayer.getInstance().getPhase().getPhaseName()
                            .equals(phase.getPhaseName()))
                        isCurrent = true;
                }
            } else if(BetterGuidePlayer.getInstance().getPhase() != null && BetterGuidePlayer.getInstance().getPhase().getPhaseName()
                    .equals(phase.getPhaseName()))
                isCurrent = true;

            if(isCurrent) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.durationView.setTextColor(Color.parseColor("#148080"));
                holder.titleView.setTextColor(Color.parseColor("#148080"));
            } else {
                // INVISIBLE keeps the icon's space, so titles stay aligned whether or not the icon
                // shows.
                holder.iconView.setVisibility(View.INVISIBLE);
                holder.durationView.setTextColor(Color.parseColor("#80000000"));
                holder.titleView.setTextColor(Color.parseColor("#80000000"));
            }

            // Applied last, so a selected row's dark background, pause icon and white text win
            // over the colours above; the icon's visibility still comes from isCurrent, so the
            // pause icon shows only on the current phase.
            if (getSelectionMode() && isSelected(position)) {
                if(position % 2 ==0) holder.container.setBackgroundResource(R.color.row_even_dark_2);
                else holder.container.setBackgroundResource(R.color.row_even_dark);
                holder.iconView.setImageResource(R.drawable.pause_bg);
                holder.durationView.setTextColor(Color.parseColor("#ffffff"));
                holder.titleView.setTextColor(Color.parseColor("#ffffff"));
            }
        }
    }

    @Override
    public void onBindViewHolder(PhaseViewHolder holder, int position, List<Object> payloads) {
        // Only the first payload is used and it must be an Integer, or the cast throws; an empty
        // payload list falls back to the superclass version.
        if(!payloads.isEmpty()){
            JourneyPhase phase = phases.get(position);
            if(phase != null) {
                int duration = (int)payloads.get(0);
                holder.durationView.setText(Utils.formatDuration(duration));
                holder.iconView.setVisibility(View.VISIBLE);
            }
        } else super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        return phases.size();
    }

    public ArrayList<JourneyPhase> getPhases(){
        return phases;
    }

    /**
     * The duration is passed as a payload, so the rebind goes through the partial bind above
     * instead of redrawing the whole row.
     */
    public void notifyPhaseChanged(int position, int duration) {
        notifyItemChanged(position, duration);
    }

    public JourneyPhase getPhase(int position) {
        return phases.get(position);
    }

    public class PhaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final TextView durationView;
        public final TextView titleView;
        public final TextView tagView;
        public final ImageView iconView;
        private final RelativeLayout container;
        private final RelativeLayout wrapperLayout;
        private final JourneyAlbumRecyclerItemListener listener;

        public PhaseViewHolder(View view, JourneyAlbumRecyclerItemListener listener){
            super(view);
            this.listener = listener;

            Typeface openSans = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Regular.ttf");

            titleView = (TextView) view.findViewById(R.id.report_text);
            titleView.setTypeface(openSans);
            container = (RelativeLayout) view.findViewById(R.id.container);
            durationView = (TextView) view.findViewById(R.id.durationText);
            tagView = (TextView) view.findViewById(R.id.tagTextView);
            iconView = (ImageView) view.findViewById(R.id.playListPlay);
            wrapperLayout = (RelativeLayout) view.findViewById(R.id.journey_album_row_wrapper);

            // Same width rule as HistoryAdapter: below 1536 pixels the container's layout is
            // changed and ASSL.a is called on it.
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            int height = size.y;

            // Rescale the row layout on narrower screens
            if(width < 1536) {
                container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ASSL.a(container);
            }

            // Only the container and the tag respond, and onClick tells them apart by identity.
            container.setOnClickListener(this);
            tagView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // With no listener, clicks are ignored. Outside selection mode any click reports the
            // phase; in selection mode a tag click anywhere but row 27 does nothing.
            if(listener != null) {
                if(getSelectionMode()) {
                    // The refresh cases are checked before the general container case, so from row
                    // 27 on a voice-analysis phase triggers a refresh instead of a phase click.
                    if (v == tagView && getAdapterPosition() == 27) {
                        listener.onAlbumRefreshed();
                    }
                    else if(v == container && getAdapterPosition() >= 27 && getPhaseOrNull(getAdapterPosition()).isVoiceAnalysis()){
                        listener.onAlbumRefreshed();
                    } else if (v == container) {
                        listener.onAlbumPhaseClicked(getPhaseOrNull(getAdapterPosition()), getAdapterPosition());
                    }
                } else listener.onAlbumPhaseClicked(getPhaseOrNull(getAdapterPosition()), getAdapterPosition());
            }
        }
    }
}
