/*
 * Shows the phases of one journey as a plain list for listening, with no selection. onCreateView
 * loads the journey named in the arguments, marks it current on the activity, binds the views and
 * builds the adapter in setupList. The ORGANS, NUTRITION and NUTRITION_TUNEUP tags show a single
 * phase; other tags give the adapter only the journey. Player events received over EventBus redraw
 * the list or update a row countdown, and a row tap opens the volume dialog for that row.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briririx.betterguide.R;
import com.briririx.betterguide.activities.MainActivity;
import com.briririx.betterguide.adapter.JourneyGenericAdapter;
import com.briririx.betterguide.database.JourneyRealmHelper;
import com.briririx.betterguide.dialogs.VolumeSelectDialog;
import com.briririx.betterguide.events.JourneyChangeEvent;
import com.briririx.betterguide.events.JourneyCompleteEvent;
import com.briririx.betterguide.events.PhaseChangeEvent;
import com.briririx.betterguide.events.ProgressEvent;
import com.briririx.betterguide.events.QueueStateEvent;
import com.briririx.betterguide.interfaces.JourneyRecyclerItemListener;
import com.briririx.betterguide.manager.BetterConstants;
import com.briririx.betterguide.manager.SettingsManager;
import com.briririx.betterguide.mediaplayer.BetterGuidePlayer;
import com.briririx.betterguide.models.Journey;
import com.briririx.betterguide.models.JourneyPhase;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rmn.androidscreenlibrary.ASSL;

public class JourneyGenericDetailFragment extends Fragment implements View.OnClickListener, JourneyRecyclerItemListener {

    private TextView titleView, toolbarTitle, collapsedTitle;

    private RecyclerView recyclerView;

    private LinearLayout selectLayout;

    private Journey journey;

    private MainActivity mainActivity;

    private TextView qualityText;

    private boolean isCurrentJourney;

    /**
     * Refilled in place by setupList; it is passed to the adapter only for the single-phase tags.
     */
    private final ArrayList<JourneyPhase> phases = new ArrayList<JourneyPhase>();

    private JourneyGenericAdapter adapter;

    private String                journeyId;
    private String                tag;
    private LinearLayout                   backgroundLayout;
    private VolumeSelectDialog             volumeDialog;


    /**
     * The argument keys "journey" and "tag" must match the keys read back in onCreateView.
     */
    public static JourneyGenericDetailFragment newInstance(String journeyId, String tag) {
        JourneyGenericDetailFragment fragment = new JourneyGenericDetailFragment();
       Bundle args = new Bundle();
        args.putString("journey", journeyId);
        args.putString("tag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    public JourneyGenericDetailFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_sub_layout, container, false);

        // Paired with the unregister call in onDestroyView; greenrobot EventBus throws if the same
        // subscriber registers twice.
        EventBus.getDefault().register(this);

        journeyId = getArguments().getString("journey", "");
        tag = getArguments().getString("tag", "");
        journey = JourneyRealmHelper.getJourney(journeyId);

        mainActivity = ((MainActivity) getActivity());
        mainActivity.setCurrentJourney(journey);
        mainActivity.setCurrentJourney(journey);

        mainActivity.selectJourneyById(tag);

        //ASSL Library
        Display display  = getActivity().getWindowManager().getDefaultDisplay();
        Point      size    = new Point();
        display.getSize(size);
        int width  = size.x;
        int height = size.y;
        // Only displays narrower than 1536 pixels get their container rescaled by ASSL.
        if (width < 1536) {
            RelativeLayout rl = (RelativeLayout)view.findViewById(R.id.container);
            new ASSL(getActivity(), rl, 1134, 720, false);
        }

        // bindViews must run before setupList, which writes to the views it finds.
        bindViews(view);
        setupList();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on view creation and again on each JourneyCompleteEvent, building a new adapter each
     * time.
     */
    private void setupList() {
        qualityText.setText(this.getResources().getStringArray(R.array.quality)[SettingsManager.getInstance().getQualityIndex()]);

        selectLayout.setOnClickListener(this);

        backgroundLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.selected_green));

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), getActivity().getRequestedOrientation(), false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);

        phases.clear();
        // Single phases are read from the named journey in Realm, not from the loaded journey. The
        // ORGANS tag shows phase 0 of ORGANS, and NUTRITION_TUNEUP shows phase 1 of NUTRITION, so
        // that journey needs at least two phases.
        if (tag.equals(BetterConstants.journeys.ORGANS.name())) {
            JourneyPhase phase = JourneyRealmHelper.getJourney(BetterConstants.journeys.ORGANS.name()).getPhases().get(0);
            phases.add(phase);
            adapter = new JourneyGenericAdapter(getActivity(), journey, phases, this);
        } else if (tag.equals(BetterConstants.journeys.NUTRITION.name())) {
            JourneyPhase phase = JourneyRealmHelper.getJourney(BetterConstants.journeys.NUTRITION.name()).getPhases().get(0);
            phases.add(phase);
            adapter = new JourneyGenericAdapter(getActivity(), journey, phases, this);
        } else if(tag.equals(BetterConstants.journeys.NUTRITION_TUNEUP.name())) {
            JourneyPhase phase = JourneyRealmHelper.getJourney(BetterConstants.journeys.NUTRITION.name()).getPhases().get(1);
            phases.add(phase);
            adapter = new JourneyGenericAdapter(getActivity(), journey, phases, this);
        } else {
            // Every other tag builds the adapter from the journey alone, and the phases list stays
            // empty.
            adapter = new JourneyGenericAdapter(getActivity(), journey, this);
        }

        recyclerView.setAdapter(adapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJourneyChangeEvent(JourneyChangeEvent event) {
        isCurrentJourney = event.getJourneyName().equals(journey.getJourneyId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJourneyCompleteEvent(JourneyCompleteEvent event) {
        setupList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhaseChangeEvent(PhaseChangeEvent event) {
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueueStateEvent(QueueStateEvent event) {
        // Rows are redrawn only when the new queue state is STOPPED.
        if (BetterGuidePlayer.getInstance().getQueueState() == BetterConstants.QUEUE_STATE.STOPPED) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgressEvent(ProgressEvent event) {

        // This check matches journeys by id rather than by tag and does not test the queue state,
        // so countdowns also update while the queue is paused. It expects the player to hold a
        // journey and a phase.
        if (journey.getJourneyId().equals(BetterGuidePlayer.getInstance().getJourney().getJourneyId())) {
            for (int it = 0; it < adapter.getPhases().size(); it++) {
                JourneyPhase phase = adapter.getPhases().get(it);

                if (BetterGuidePlayer.getInstance().getPhase().getPhaseName().equals(phase.getPhaseName())) {
                    // Time left is duration minus position, for example 600 minus 150 gives 450 on
                    // each row whose name matches the playing phase.
                    int playtime = event.getDuration() - event.getPosition();
                    adapter.notifyPhaseChanged(it, playtime);
                }
            }
        }
    }

    private void bindViews(View v) {
        titleView = (TextView) v.findViewById(R.id.title_text);
        toolbarTitle = (TextView) v.findViewById(R.id.toolbar_title);
        collapsedTitle = (TextView)v.findViewById(R.id.collapsedTitle);
        qualityText = (TextView) v.findViewById(R.id.txt_view);

        recyclerView = (RecyclerView) v.findViewById(R.id.farmList);

        titleView.setText(journey.getJourneyName());
        toolbarTitle.setText(journey.getJourneyName());
        collapsedTitle.setText(journey.getJourneyName());

        backgroundLayout = (LinearLayout) v.findViewById(R.id.root_layout);

        selectLayout = (LinearLayout) v.findViewById(R.id.deep_select_layout);
    }

    /**
     * Only selectLayout registers this listener, and it reopens the generic view of the same
     * journey.
     */
    @Override
    public void onClick(View v) {
        ((MainActivity)getActivity()).openJourneyGeneric(journey);
    }

    @Override
    public void onJourneyPhaseSelected(ArrayList<JourneyPhase> phases, int position) {
        // The adapter's own phase list is passed, so the position picks the displayed row; for
        // single-phase tags that is the one phase shown, e.g. phase 1 of nutrition for tune-up.
        volumeDialog = new VolumeSelectDialog(getActivity(), tag, journey, phases, position);
        volumeDialog.start();
    }
}
