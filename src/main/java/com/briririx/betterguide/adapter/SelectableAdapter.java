/*
 * Keeps a set of selected row positions and a selection-mode flag for RecyclerView adapters that
 * subclass it. Toggling a row records it and turns the mode on. Clearing redraws the formerly
 * selected rows and turns the mode off. Setting the mode directly drops every selection and
 * redraws the whole list.
 */
package com.briririx.betterguide.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    private final String tag = SelectableAdapter.class.getSimpleName();

    private boolean selectionMode = false;

    /**
     * Holds only true entries, because unselecting deletes the key, so its size is the selected
     * count.
     */
    private final SparseBooleanArray selectedItems = new SparseBooleanArray();


    SelectableAdapter() {
    }

    boolean isSelected(int position) {
        // Builds a new list on each call, so the check costs time in proportion to the number of
        // selected rows.
        return getSelectedItemPositions().contains(position);
    }

    public boolean getSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(boolean mode) {

        selectionMode = mode;
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        notifyItemChanged(position);
        selectionMode = true;
    }

    public void clearSelections() {
        // Copied before the clear so each formerly selected row can still be redrawn; after the
        // clear the set would be empty.
        List<Integer> selection = getSelectedItemPositions();
        selectedItems.clear();
        for (Integer i : selection)
            notifyItemChanged(i);
        selectionMode = false;
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    ArrayList<Integer> getSelectedItemPositions() {
        ArrayList<Integer> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }
}
