/*
 * Lists shared journeys, and each row shows the journey's name twice, its description, who shared
 * it and how long ago it was added, beside a placeholder thumbnail. Holders are sized against the
 * activity's screen when created. They pass taps back to the listener by adapter position: the
 * share button requests a delete, and the thumbnail or details button opens the journey.
 */
package com.briririx.betterguide.adapter;

import android.app.Activity;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briririx.betterguide.R;
import com.briririx.betterguide.interfaces.SharedJourneysRecyclerItemListener;
import com.briririx.betterguide.models.Journey;

import java.util.ArrayList;
import java.util.Date;

import org.ocpsoft.prettytime.PrettyTime;

import rmn.androidscreenlibrary.ASSL;

public class SharedJourneysAdapter extends RecyclerView.Adapter<SharedJourneysAdapter.JourneyViewHolder> {
    private final Activity activity;

    /**
     * The empty initial list is always overwritten by the constructor argument, which is kept as
     * given rather than copied.
     */
    private ArrayList<Journey> journeys = new ArrayList<>();

    private final SharedJourneysRecyclerItemListener listener;

    public SharedJourneysAdapter(final Activity activity,
                                 final ArrayList<Journey> journeys,
                                 final SharedJourneysRecyclerItemListener listener) {
        this.activity = activity;
        this.journeys = journeys;
        this.listener = listener;
    }

    @Override
    public JourneyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.model_shared_journeys, parent, false);

        return new JourneyViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(final JourneyViewHolder holder, final int position) {
        // An out-of-range position throws from the list; the null check only covers null entries
        // stored in it.
        final Journey journey = journeys.get(position);
        if (journey != null) {
            holder.shareButton.setVisibility(View.VISIBLE);
            // Every row shows the same placeholder image; nothing here loads a journey's own
            // picture.
            holder.thumbnail.setBackgroundResource(R.mipmap.no_image);
            holder.titleText.setText(journey.getJourneyName());
            holder.nameText.setText(journey.getJourneyName());
            holder.descriptionText.setText(journey.getDescription());
            holder.sharedByText.setText("Shared By: " + journey.getSharedBy());
            // PrettyTime renders the stored millisecond time relative to now, as a phrase such as
            // two hours ago, so the text stays as it was at the last bind.
            final PrettyTime time = new PrettyTime();
            holder.timeText.setText(time.format(new Date(journey.getDateAdded())));
        }
    }

    @Override
    public int getItemCount() {
        return journeys.size();
    }


    /**
     * Throws for a position outside the list, for example a stale position after a removal.
     */
    public Journey getJourney(final int position) {
        return journeys.get(position);
    }

    /**
     * Not static, because it reads the enclosing adapter's activity to measure the screen.
     */
    public class JourneyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final SharedJourneysRecyclerItemListener listener;
        private final RelativeLayout container;
        private final ImageView thumbnail;
        private final TextView titleText, nameText, descriptionText, shareButton, detailsButton, sharedByText, timeText;

        public JourneyViewHolder(final View root, final SharedJourneysRecyclerItemListener listener) {
            super(root);
            this.listener = listener;
            this.container = (RelativeLayout) root.findViewById(R.id.container);
            this.thumbnail = (ImageView) root.findViewById(R.id.thumbnail);
            this.titleText = (TextView) root.findViewById(R.id.titleText);
            this.nameText = (TextView) root.findViewById(R.id.nameText);
            this.descriptionText = (TextView) root.findViewById(R.id.descriptionText);
            this.detailsButton = (TextView) root.findViewById(R.id.detailsButton);
            this.shareButton = (TextView) root.findViewById(R.id.shareButton);
            this.sharedByText = (TextView) root.findViewById(R.id.sharedByText);
            this.timeText = (TextView) root.findViewById(R.id.timeText);
            // The screen is measured again for every new holder. Only widths under 1536 pixels
            // pass the row's container to ASSL.a, and wider screens keep the layout as inflated.
            final Display display = activity.getWindowManager().getDefaultDisplay();
            final Point size = new Point();
            display.getSize(size);
            int screenWidth = size.x;
            int screenHeight = size.y;
            if (screenWidth < 1536) ASSL.a(container);// scale layout

            this.thumbnail.setOnClickListener(this);
            this.detailsButton.setOnClickListener(this);
            this.shareButton.setOnClickListener(this);

        }

        @Override
        public void onClick(final View v) {
            // getAdapterPosition can return RecyclerView.NO_POSITION, which is -1, while a removal
            // is pending, and that value is passed on unchanged.
            if (listener != null) {
                // The share button asks for a delete; every other view, thumbnail and details alike,
                // opens the journey.
                if (v == shareButton)
                    listener.onSharedJourneyDeleteRequested(getAdapterPosition());
                else listener.onSharedJourneyOpened(getAdapterPosition());

            }
        }
    }

}
