package com.briririx.betterguide.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briririx.betterguide.R;
import com.briririx.betterguide.helpers.Utils;
import com.briririx.betterguide.interfaces.GenericRecyclerItemListener;
import com.briririx.betterguide.manager.AppController;
import com.briririx.betterguide.models.UserItem;
import com.briririx.betterguide.models.VoiceAnalysisItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class VAResultsAdapter extends SelectableAdapter<VAResultsAdapter.AdapterQueueHolder> {

    private final Context context;

    private final ArrayList<VoiceAnalysisItem> items;

    private final GenericRecyclerItemListener listener;

    public VAResultsAdapter(final Context context, final ArrayList<VoiceAnalysisItem> items,
                            final GenericRecyclerItemListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(final int position) {
        return 0;
    }

    @Override
    public AdapterQueueHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(context)
                .inflate(R.layout.item_va_results, parent, false);
        return new AdapterQueueHolder(context, view, listener);
    }

    @Override
    public void onBindViewHolder(final AdapterQueueHolder holder, final int position) {
        final VoiceAnalysisItem item = getItem(position);
        if (item != null) {
            // Every user is scanned per row; with users loaded, a row shows only when one of them
            // has the row's user ID (a null ID matches none); with none loaded, every row shows.
            final List<UserItem> users = AppController.getInstance().getUserItems();
            holder.itemView.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
            for (int i = 0; i < users.size(); i++) {
                if (users.get(i).getUserId() != null) {
                    //This is to match the user ID with the item's user ID
                    if (users.get(i).getUserId().equalsIgnoreCase(item.getUserId())) {
                        holder.itemView.setVisibility(View.VISIBLE);
                        //This is to capitalize the first letter of each word
                        final String[] words = item.getName().split(" ");
                        final StringBuilder name = new StringBuilder();
                        for (final String word : words) {
                            // An empty word, as from two spaces in a row, stays empty; each word
                            // also gets a trailing space, so "ann lee" becomes "Ann Lee ".
                            String text = word.isEmpty() ? word : word.substring(0, 1).toUpperCase() + word.substring(1);
                            name.append(text + " ");
                        }
                        holder.nameText.setText(name.toString());
                    }
                }
            }


            // A new formatter per bind because SimpleDateFormat is not thread-safe; hh with a
            // gives a 12-hour clock, e.g. "05 Mar 2020  03:07 PM".
            final SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy  hh:mm a");
            final String date = formatter.format(item.getDateAdded());// format date to real time
            holder.dateText.setText(date);
            //PARSE ARRAY OF DOUBLES BACK TO ARRAY LIST
            final List<Double> doubles = Arrays.asList(ArrayUtils.toObject(Utils.parseDoubleArray(item.getHz())));
            //LOOP THROUGH DOUBLES TO FORMAT IT
            final StringBuilder hz = new StringBuilder();
            for (int j = 0; j < doubles.size(); j++) {
                final double rounded = Utils.roundTo(doubles.get(j), 2);
                if (j == doubles.size() - 1) {
                    hz.append(String.valueOf(rounded));
                } else {
                    hz.append(String.valueOf(rounded) + " , ");
                }
            }

            holder.hzText.setText(hz.toString());//set final hz text
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the item at {@code position}, or {@code null} if no such item
     * exists.
     *
     * @param position the adapter position
     */
    private VoiceAnalysisItem getItem(final int position) {
        return (position >= 0 && position < items.size()) ? items.get(position) : null;
    }

    public static class AdapterQueueHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final FrameLayout container;

        final TextView nameText, dateText, hzText;

        final GenericRecyclerItemListener listener;
        private final Context context;

        public AdapterQueueHolder(final Context context, final View view, final GenericRecyclerItemListener listener) {
            super(view);
            this.context = context;
            this.listener = listener;

            this.container = (FrameLayout) view.findViewById(R.id.container);
            this.nameText = (TextView) view.findViewById(R.id.nameText);
            this.dateText = (TextView) view.findViewById(R.id.dateText);
            this.hzText = (TextView) view.findViewById(R.id.hzText);

            this.container.setOnClickListener(this);
        }

        @Override
        public void onClick(final View view) {
            if (listener != null)
                listener.onItemClicked(getAdapterPosition());
        }

    }

    public void sortByDate() {
        // The list passed to the constructor is sorted in place, so the caller sees the new order
        // too.
        Collections.sort(items, new Comparator<VoiceAnalysisItem>() {
            @Override
            public int compare(final VoiceAnalysisItem lhs, final VoiceAnalysisItem rhs) {
                // newest first
                return Long.valueOf(rhs.getDateAdded()).compareTo(lhs.getDateAdded());
            }
        });

        notifyDataSetChanged();
    }
}
