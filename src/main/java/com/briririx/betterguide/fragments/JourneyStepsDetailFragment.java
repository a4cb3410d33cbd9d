/*
 * Shows one step of a journey. The step arrives as JSON in the arguments and is parsed with the
 * shared Gson; the journey is loaded by id; and the step's phases fill a list whose rows start
 * playback through a volume dialog. Previous and next ask the activity to open the neighbouring
 * step by order, and bus events keep row progress in step with the player while the view exists.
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
import com.briririx.betterguide.interfaces.JourneyRecyclerItemListener;
import com.briririx.betterguide.manager.GsonManager;
import com.briririx.betterguide.manager.SettingsManager;
import com.briririx.betterguide.mediaplayer.BetterGuidePlayer;
import com.briririx.betterguide.models.Journey;
import com.briririx.betterguide.models.JourneyPhase;
import com.briririx.betterguide.models.JourneyStep;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rmn.androidscreenlibrary.ASSL;

public class JourneyStepsDetailFragment extends Fragment implements View.OnClickListener, JourneyRecyclerItemListener {

    private JourneyGenericAdapter adapter;
    private String journeyId;
    private Journey journey;
    private String tag;
    private VolumeSelectDialog volumeDialog;
    private TextView titleText;
    private TextView stepNameText;
    private TextView stepNumberText;
    private RecyclerView phaseList;
    private LinearLayout backButton;
    private MainActivity mainActivity;
    /**
     * Updated on every JourneyChangeEvent.
     */
    private boolean isCurrentJourney;
    private JourneyStep step;
    private TextView levelText;
    private final ArrayList<JourneyPhase> phases = new ArrayList<>();
    private LinearLayout previousButton;
    private LinearLayout nextButton;
    /**
     * Kept as the raw JSON the step was parsed from.
     */
    private String stepJson;

    /**
     * step must be the JSON of a JourneyStep, since onCreateView parses it with Gson into that
     * class.
     */
    public static JourneyStepsDetailFragment newInstance(String journey, String tag, String step) {
        JourneyStepsDetailFragment fragment = new JourneyStepsDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("journey", journey);
        bundle.putString("tag", tag);
        bundle.putString("step", step);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(2130968676, container, false);

        // Paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);

        journeyId = getArguments().getString("journey", "");
        tag = getArguments().getString("tag", "");

        stepJson = getArguments().getString("step", "");
        // The step is rebuilt from its JSON each time the view is made.
        step = GsonManager.getInstance().getGson().fromJson(stepJson, JourneyStep.class);

        journey = JourneyRealmHelper.getJourney(journeyId);

        mainActivity = (MainActivity) getActivity();
        mainActivity.setCurrentJourney(journey);
        mainActivity.selectJourneyById(tag);
        // The activity gets the journey, tag and step before the views are filled.
        mainActivity.setCurrentStep(step);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width = size.x;
        int height = size.y;

        // Scale the layout on smaller screens
        if (width < 1536) {
            RelativeLayout containerLayout = (RelativeLayout) rootView.findViewById(R.id.container);
            new ASSL(getActivity(), containerLayout, 1134, 720, false);
        }

        // Must run before populateViews, which uses every bound field.
        bindViews(rootView);

        populateViews();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs at creation and again on each JourneyCompleteEvent, setting labels and listeners and
     * building a new adapter from the step.
     */
    private void populateViews() {
        levelText.setText(getResources().getStringArray(2131689609)[SettingsManager.getInstance()
                .getToneIndex()]);

        // getOrder is zero-based, so order 0 shows as Step 1.
        titleText.setText("Step " + (step.getOrder() + 1) + " - " + journey.getJourneyName());
        stepNameText.setText(step.getStepName());
        stepNumberText.setText("Step " + (step.getOrder() + 1));

        backButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        previousButton.setBackgroundColor(getActivity().getResources().getColor(2131624130));
        nextButton.setBackgroundColor(getActivity().getResources().getColor(2131624130));

        phaseList.setLayoutManager(new LinearLayoutManager(getActivity(), getActivity()
                .getRequestedOrientation(), false));
        phaseList.setItemAnimator(new DefaultItemAnimator());
        phaseList.setNestedScrollingEnabled(false);

        // Cleared first so that a repeat call does not double the rows.
        phases.clear();
        phases.addAll(step.getPhases());

        adapter = new JourneyGenericAdapter(getActivity(), journey, phases, this);
        phaseList.setAdapter(adapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJourneyChangeEvent(JourneyChangeEvent event) {
        // Compares the event's journey name with this journey's id.
        isCurrentJourney = event.getJourneyName().equals(journey.getJourneyId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJourneyCompleteEvent(JourneyCompleteEvent event) {
        // Rebuilds the whole screen, including a new adapter.
        populateViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhaseChangeEvent(PhaseChangeEvent event) {
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgressEvent(ProgressEvent event) {
        // Only the same journey and the same step order count. The event's phase index picks the
        // row, and the value is the time left in that phase; for example, duration 600 at position
        // 450 gives 150.
        if (journey.getJourneyId().equals(BetterGuidePlayer.getInstance().getJourney().getJourneyId())) {
            if (step.getOrder() == BetterGuidePlayer.getInstance().getStep().getOrder()) {
                    int progress = event.getPhaseDuration() - event.getPhasePosition();
                    adapter.notifyPhaseChanged(event.getPhaseIndex(), progress);
            }
        }
    }

    private void bindViews(View rootView) {
        titleText = (TextView) rootView.findViewById(R.id.title);
        stepNameText = (TextView) rootView.findViewById(R.id.step_name_text);
        stepNumberText = (TextView) rootView.findViewById(R.id.phase_list_label);
        phaseList = (RecyclerView) rootView.findViewById(R.id.phase_list);
        backButton = (LinearLayout) rootView.findViewById(R.id.button_back);
        previousButton = (LinearLayout) rootView.findViewById(R.id.button_previous);
        nextButton = (LinearLayout) rootView.findViewById(R.id.button_next);
        levelText = (TextView) rootView.findViewById(R.id.level_text);
    }

    @Override
    public void onClick(View v) {
        if (v == previousButton) {
            // Order 0 has no previous step. Steps are fetched by order, so a step's order must
            // equal its index in journey.getSteps().
            if (step.getOrder() > 0) {
                String title = String.valueOf(step.getOrder() - 1) + " " + journey.getSteps().get(step
                        .getOrder() - 1).getStepName();
                mainActivity.openJourneyStepDetail(journey, title, journey.getSteps().get(step
                        .getOrder() - 1), 1);
            }
        } else if (v == nextButton) {
            // The last step has no next step; with 5 steps, order 4 stops here.
            if (step.getOrder() != (journey.getSteps().size() - 1)) {
                String title = String.valueOf(step.getOrder() + 1) + " " + journey.getSteps().get(step
                        .getOrder() + 1).getStepName();
                mainActivity.openJourneyStepDetail(journey, title, journey.getSteps().get(step
                        .getOrder() + 1), 2);
            }
        } else if (v == backButton) {
            // Back uses the activity's back handling.
            mainActivity.onBackPressed();
        }
    }

    @Override
    public void onJourneyPhaseSelected(ArrayList<JourneyPhase> phases, int index) {
        // The title uses the zero-based order, unlike the Step n label. The whole step and the
        // tapped index go to the dialog.
        String stepTitle = String.valueOf(step.getOrder()) + " " + step.getStepName();
        volumeDialog = new VolumeSelectDialog(getActivity(), stepTitle, journey, step, index);
        volumeDialog.start();
    }
}
