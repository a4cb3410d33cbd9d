/*
 * Admin screen that lists the stored journeys and, after one is tapped, that journey's phases in a
 * second list in the same place. Only one list is made visible at a time: a journey tap shows
 * phases, and back or Up shows journeys again before leaving the screen. The menu's generate
 * action starts AudioGeneratorTask on the shared ThreadManager executor.
 */
package com.briririx.betterguide.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.briririx.betterguide.R;
import com.briririx.betterguide.adapter.AdminJourneyAdapter;
import com.briririx.betterguide.adapter.AdminPhaseAdapter;
import com.briririx.betterguide.database.JourneyRealmHelper;
import com.briririx.betterguide.interfaces.AdminJourneyRecyclerItemListener;
import com.briririx.betterguide.interfaces.AdminPhaseRecyclerItemListener;
import com.briririx.betterguide.manager.ThreadManager;
import com.briririx.betterguide.models.Journey;
import com.briririx.betterguide.tasks.AudioGeneratorTask;

import java.util.ArrayList;

/**
 * Both adapters report taps back to this activity by position through the two listener interfaces.
 */
public class AdminActivity extends AppCompatActivity implements AdminJourneyRecyclerItemListener, AdminPhaseRecyclerItemListener {

    private AdminJourneyAdapter journeyAdapter;
    private AdminPhaseAdapter phaseAdapter;

    private RecyclerView journeyList;
    private RecyclerView phaseList;

    private ArrayList<Journey> journeys;
    /**
     * The journey whose phases the phase adapter shows; it is replaced on every journey tap.
     */
    private Journey selectedJourney = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Admin Mode");

        bindViews();

        journeys = JourneyRealmHelper.getAllJourneys();
        // With no journey stored yet, the phase list starts from an empty journey.
        selectedJourney = journeys.isEmpty() ? new Journey() : journeys.get(0);

        journeyList.setLayoutManager(new LinearLayoutManager(this));
        journeyList.setItemAnimator(new DefaultItemAnimator());
        // Nested scrolling is turned off on both lists.
        journeyList.setNestedScrollingEnabled(false);

        journeyAdapter = new AdminJourneyAdapter(this, journeys, this);
        journeyList.setAdapter(journeyAdapter);

        phaseList.setLayoutManager(new LinearLayoutManager(this));
        phaseList.setItemAnimator(new DefaultItemAnimator());
        phaseList.setNestedScrollingEnabled(false);

        phaseAdapter = new AdminPhaseAdapter(this, selectedJourney, this);
        phaseList.setAdapter(phaseAdapter);
    }

    private void bindViews() {
        journeyList = (RecyclerView) findViewById(R.id.journeyList);
        phaseList = (RecyclerView) findViewById(R.id.phaseList);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared before inflating, so calling this again does not add the generate
        // item twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_audio_generate, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed;
        switch (item.getItemId()) {
            // The Up arrow goes through onBackPressed, so from the phase list it returns to the
            // journeys instead of closing the screen.
            case android.R.id.home:
                onBackPressed();
                isConsumed = true;
                break;
            case R.id.action_generate:
                // A new task object is created for each tap and is run on the executor from
                // ThreadManager.
                new AudioGeneratorTask(this).executeOnExecutor(ThreadManager.getInstance().getExecutor());
                isConsumed = true;
                break;
            default:
                isConsumed = super.onOptionsItemSelected(item);
                break;
        }
        return isConsumed;
    }

    @Override
    public void onBackPressed() {
        // While phases are visible, back only swaps the lists; the screen closes on back only when
        // the journey list is showing.
        if (phaseList.getVisibility() == View.VISIBLE) {
            phaseList.setVisibility(View.GONE);
            journeyList.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onJourneyItemClicked(int position) {
        // Switches to the phase list after giving it a phase adapter of the tapped journey.
        selectedJourney = journeyAdapter.getJourney(position);
        // A fresh adapter is built for the tapped journey rather than updating the old one with
        // new data.
        phaseAdapter = new AdminPhaseAdapter(this, selectedJourney, this);
        phaseList.setAdapter(phaseAdapter);

        phaseAdapter.notifyDataSetChanged();

        phaseList.setVisibility(View.VISIBLE);
        journeyList.setVisibility(View.GONE);
    }

    @Override
    public void onPhaseItemClicked(int position) {

    }
}
