/*
 * Shows the shared journeys stored locally and lets the user open or delete them. onCreateView
 * first asks FirebaseManager to delete the local shared journeys and marks the shared-journeys
 * entry as selected in MainActivity. It then starts the SoundMeter when record-audio permission is
 * granted and fills the list from JourneyRealmHelper. The adapter reports open and delete
 * requests. A delete first goes through a confirmation dialog, whose onDelete removes the journey
 * locally and from Firebase and reloads the list.
 */
package com.briririx.betterguide.fragments;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briririx.betterguide.MyApplication;
import com.briririx.betterguide.R;
import com.briririx.betterguide.activities.MainActivity;
import com.briririx.betterguide.adapter.SharedJourneysAdapter;
import com.briririx.betterguide.database.JourneyRealmHelper;
import com.briririx.betterguide.dialogs.SharedJourneyDeleteDialog;
import com.briririx.betterguide.helpers.MarshMallowPermission;
import com.briririx.betterguide.interfaces.SharedJourneysRecyclerItemListener;
import com.briririx.betterguide.manager.BetterConstants;
import com.briririx.betterguide.manager.FirebaseManager;
import com.briririx.betterguide.manager.SoundMeter;
import com.briririx.betterguide.models.Journey;

import java.util.ArrayList;

import rmn.androidscreenlibrary.ASSL;

public class SharedJourneysFragment extends Fragment implements SharedJourneyDeleteDialog.SharedJourneyDeleteListener, SharedJourneysRecyclerItemListener {

    private RecyclerView recyclerView;
    private SharedJourneysAdapter adapter;
    private MarshMallowPermission permission;
    private TextView emptyView;
    private MainActivity mainActivity;
    /**
     * The adapter holds this same list, so it is changed in place with clear and addAll, and
     * notifyDataSetChanged is then called so the rows follow.
     */
    private final ArrayList<Journey> journeys = new ArrayList<>();

    public SharedJourneysFragment() {
        // Default constructor
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        FirebaseManager.getInstance().deleteLocalSharedJourneys();
        final View view = inflater.inflate(R.layout.fragment_shared_journeys, container, false);

        // The host must be a MainActivity, or this cast throws ClassCastException.
        mainActivity = (MainActivity) getActivity();
        mainActivity.selectJourneyById(BetterConstants.journeys.SHAREDJOURNEYS.name());
        emptyView = (TextView) view.findViewById(R.id.emptyView);

        final Display display = getActivity().getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        display.getSize(size);
        final int width = size.x;
        final int height = size.y;

        if (width < 1536) {
            final RelativeLayout mainLayout = (RelativeLayout) view.findViewById(R.id.container);
            final ASSL assl = new ASSL(getActivity(), mainLayout, 1134, 720, false);
        }

        emptyView.setVisibility(View.GONE);
        permission = new MarshMallowPermission(getActivity());
        // Only with record-audio permission is the SoundMeter started and
        // MyApplication.initialized set.
        if (permission.hasRecordAudioPermission()) {
            SoundMeter.getInstance().start();
            MyApplication.initialized = true;
        }

        setupRecycler(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The adapter is attached to the empty list first; the stored journeys are added afterwards,
     * and notifyDataSetChanged makes them appear.
     */
    private void setupRecycler(final View view) {
        journeys.clear();
        recyclerView = (RecyclerView) view.findViewById(R.id.journeysRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new SharedJourneysAdapter(getActivity(), journeys, this);
        recyclerView.setAdapter(adapter);
        journeys.addAll(JourneyRealmHelper.getSharedJourneys());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSharedJourneyDeleteRequested(final int position) {
        // The position is passed through the dialog and comes back unchanged in onDelete.
        new SharedJourneyDeleteDialog().show(getActivity(), position, "Delete Shared Journey", "Are you sure?", this);
    }

    @Override
    public void onSharedJourneyOpened(final int position) {

        final Journey journey = adapter.getJourney(position);
        // MainActivity opens the journey taken from the adapter at the tapped position.
        mainActivity.openJourneyGeneric(journey);
    }

    @Override
    public void onDelete(final int position) {
        // The journey is looked up before the list is reloaded, so the position still refers to
        // the row the user confirmed.
        Journey journey = adapter.getJourney(position);
        JourneyRealmHelper.deleteJourney(journey);
        FirebaseManager.getInstance().removeSharedJourney(journey);
        journeys.clear();
        // Reloading from storage instead of removing one row keeps the list equal to what
        // JourneyRealmHelper still holds after the delete.
        journeys.addAll(JourneyRealmHelper.getSharedJourneys());
        adapter.notifyDataSetChanged();
    }
}
