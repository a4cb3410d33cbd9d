/*
 * Lists the voice analysis results held by AppController, sorted by date. onCreateView binds the
 * RecyclerView, may rescale the layout with ASSL, and then calls loadResults. loadResults copies
 * the items into its own list and hands that list to VAResultsAdapter.
 */
package com.briririx.betterguide.fragments;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.briririx.betterguide.R;
import com.briririx.betterguide.adapter.VAResultsAdapter;
import com.briririx.betterguide.interfaces.GenericRecyclerItemListener;
import com.briririx.betterguide.manager.AppController;
import com.briririx.betterguide.models.VoiceAnalysisItem;

import java.util.ArrayList;

import rmn.androidscreenlibrary.ASSL;

public class VAResultsFragment extends Fragment implements GenericRecyclerItemListener {

    private RecyclerView recyclerView;
    private VAResultsAdapter adapter;
    /**
     * Holds a copy of AppController's items; it is cleared before each load, so loading again does
     * not duplicate rows.
     */
    private final ArrayList<VoiceAnalysisItem> results = new ArrayList<>();

    public VAResultsFragment() {
        // Default constructor
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_va_results, container, false);

        // Must run before loadResults, which uses recyclerView.
        bindViews(view);

        final Display display = getActivity().getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        final int width = size.x;
        final int height = size.y;

        // Below 1536 px wide, ASSL rescales the root container, as on the other screens.
        if (width < 1536) {
            final RelativeLayout mainLayout = (RelativeLayout) view.findViewById(R.id.container);
            final ASSL assl = new ASSL(getActivity(), mainLayout, 1134, 720, false);
        }

        loadResults();

        return view;
    }

    private void bindViews(final View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
    }

    private void loadResults() {
        results.clear();
        results.addAll(AppController.getInstance().getVoiceAnalysisItems());
        adapter = new VAResultsAdapter(getActivity(), results, this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // The adapter is asked to sort by date after it is set on the RecyclerView.
        adapter.sortByDate();
    }

    @Override
    public void onItemClicked(final int position) {

    }
}
