/*
 * Keeps headers in a SparseArray keyed by their position in the combined list. A base row's
 * combined position is mapped back by counting the headers at or before it. View types are shifted
 * up by one so that header type 0 never meets a base type, and every change in the base adapter is
 * passed on as a full refresh.
 */
package com.briririx.betterguide.controls;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;

/**
 * Wraps a RecyclerView adapter and puts a header row before given positions of it. A header is
 * inflated from sectionResourceId and shows its title in the TextView textResourceId; every other
 * row is the base adapter's own, at the base position the header rows shift.
 */
public class SimpleSectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Base view types are reported plus one, so a base type of 0 becomes 1 and 0 stays free for
     * headers.
     */
    private static final int SECTION_TYPE = 0;

    private final int sectionResourceId;
    private final int textResourceId;
    private final LayoutInflater layoutInflater;
    private final RecyclerView.Adapter baseAdapter;
    /**
     * Keyed by sectionedPosition. SparseArray keeps its keys sorted, so index order matches list
     * order, which sectionedPositionToPosition relies on.
     */
    private final SparseArray<Section> sections = new SparseArray<>();

    public SimpleSectionedRecyclerViewAdapter(Context context, int sectionResourceId, int textResourceId, RecyclerView.Adapter baseAdapter) {
        this.layoutInflater = LayoutInflater.from(context);
        this.sectionResourceId = sectionResourceId;
        this.textResourceId = textResourceId;
        this.baseAdapter = baseAdapter;
        // Changes in the base list change every shifted position, so they redraw the whole list.
        baseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public static class Section {
        /**
         * firstPosition is the base row the header goes before; sectionedPosition is its place in
         * the combined list, written by setSections.
         */
        int firstPosition;
        int sectionedPosition;
        CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;

        public SectionViewHolder(View view, int textResourceId) {
            super(view);
            title = (TextView) view.findViewById(textResourceId);
        }
    }

    /**
     * Each header goes before the base row at its firstPosition; headers are placed in that order
     * whatever the order of the array.
     */
    public void setSections(Section[] newSections) {
        sections.clear();
        // Only the clone is sorted, so the caller's array keeps its order; the Section objects
        // themselves are shared and get their sectionedPosition written.
        Section[] sorted = newSections.clone();
        Arrays.sort(sorted, (a, b) -> Integer.compare(a.firstPosition, b.firstPosition));
        int offset = 0;
        for (Section section : sorted) {
            // Each earlier header pushes this one down by one. Example: firstPositions 0 and 3
            // give sectionedPositions 0 and 4, so the list reads header, base 0, 1, 2, header,
            // base 3. Two sections with the same firstPosition become two adjacent headers.
            section.sectionedPosition = section.firstPosition + offset;
            sections.append(section.sectionedPosition, section);
            offset++;
        }
        notifyDataSetChanged();
    }

    private boolean isSectionHeaderPosition(int position) {
        return sections.get(position) != null;
    }

    /**
     * Subtracts one for every header at or before the given position, stopping at the first header
     * past it because the keys are sorted. With headers at 0 and 4, position 5 maps to base 3 and
     * position 2 maps to base 1. It is only called for positions that are not headers.
     */
    private int sectionedPositionToPosition(int sectionedPosition) {
        int offset = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (sections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            offset--;
        }
        return sectionedPosition + offset;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            return new SectionViewHolder(layoutInflater.inflate(sectionResourceId, parent, false), textResourceId);
        }
        // Undoes the +1 added in getItemViewType before handing the type to the base adapter.
        return baseAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isSectionHeaderPosition(position)) {
            ((SectionViewHolder) holder).title.setText(sections.get(position).title);
        } else {
            baseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position) ? SECTION_TYPE : baseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    @Override
    public int getItemCount() {
        // Each header adds one row to the base count.
        return baseAdapter.getItemCount() + sections.size();
    }
}
