/*
 * Shows one journey's name, itinerary, picture and step list, and lets the user start, pause or
 * resume its audio in the shared BetterGuidePlayer singleton. onCreateView loads the journey by
 * the key passed through newInstance, fills the views in populate, and asks the player whether
 * this journey is the one it holds. Player and journey updates arrive as EventBus events on the
 * main thread; the fragment registers for them in onCreateView and unregisters in onDestroyView,
 * and they refresh the play button or the adapter. Starting playback, from the play button or from
 * a tapped step, opens a VolumeSelectDialog rather than calling the player directly.
 */
package com.briririx.betterguide.fragments;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briririx.betterguide.R;
import com.briririx.betterguide.activities.MainActivity;
import com.briririx.betterguide.adapter.JourneyStepsAdapter;
import com.briririx.betterguide.database.JourneyRealmHelper;
import com.briririx.betterguide.dialogs.VolumeSelectDialog;
import com.briririx.betterguide.events.JourneyChangeEvent;
import com.briririx.betterguide.events.JourneyCompleteEvent;
import com.briririx.betterguide.events.PhaseChangeEvent;
import com.briririx.betterguide.events.ProgressEvent;
import com.briririx.betterguide.events.QueueStateEvent;
import com.briririx.betterguide.interfaces.JourneyStepsRecyclerItemListener;
import com.briririx.betterguide.manager.BetterConstants;
import com.briririx.betterguide.manager.JourneyManager;
import com.briririx.betterguide.manager.SettingsManager;
import com.briririx.betterguide.mediaplayer.BetterGuidePlayer;
import com.briririx.betterguide.models.Journey;
import com.briririx.betterguide.models.JourneyStep;
import com.badoo.mobile.util.WeakHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rmn.androidscreenlibrary.ASSL;

public class JourneyStepsFragment extends Fragment implements View.OnClickListener, JourneyStepsRecyclerItemListener {

    private Journey journey;
    private TextView journeyNameText;
    private MainActivity mainActivity;
    private JourneyStepsAdapter adapter;
    private RecyclerView stepsList;
    private ImageView journeyImage;
    private View footerButton;
    /**
     * populate clears and refills this one list on each call, and each new adapter is built around
     * it.
     */
    private final ArrayList<JourneyStep> steps = new ArrayList<>();
    private String journeyKey;
    private final WeakHandler handler = new WeakHandler();
    /**
     * Copied from the player only once, in onCreateView; later handlers read the state straight
     * from the player, not from this field.
     */
    private BetterConstants.QUEUE_STATE queueState = BetterConstants.QUEUE_STATE.STOPPED;
    private String tag;

    /**
     * True when the player's journey has this journey's id. It is set in onCreateView and by
     * JourneyChangeEvent, and it gates both the pause label and the pause and resume branches in
     * onClick.
     */
    private boolean isActiveJourney;
    private RelativeLayout playContainer;
    private ImageView playIcon;
    private TextView actionText;
    private TextView volumeText;
    private TextView itineraryLabel;
    private TextView itineraryText;
    private VolumeSelectDialog volumeDialog;

    /**
     * Stores the journey key under "journey" and the tag under "tag"; onCreateView reads both
     * back, with an empty string when a key is absent.
     */
    public static JourneyStepsFragment newInstance(String journeyKey, String tag){
        JourneyStepsFragment fragment = new JourneyStepsFragment();
        Bundle args = new Bundle();
        args.putString("journey", journeyKey);
        args.putString("tag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    public JourneyStepsFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.journey_steps, container, false);

        // Paired with the unregister in onDestroyView, so events are delivered only while the view
        // and its bound fields exist.
        EventBus.getDefault().register(this);

        journeyKey = getArguments().getString("journey", "");
        tag = getArguments().getString("tag", "");
        // Every later method dereferences journey, so the key must resolve to a stored journey.
        journey = JourneyRealmHelper.getJourney(journeyKey);
        mainActivity = (MainActivity)getActivity();
        // The activity is given this journey and the tag before any view is filled.
        mainActivity.setCurrentJourney(this.journey);
        mainActivity.selectJourneyById(tag);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // Only on displays narrower than 1536 pixels is the container rescaled by ASSL with the
        // values 1134 and 720; wider displays keep the layout's own sizes.
        if(width < 1536){
            RelativeLayout containerLayout = (RelativeLayout)v.findViewById(R.id.container);
            ASSL assl = new ASSL(getActivity(), containerLayout, 1134, 720, false);
        }

        bindViews(v);
        populate();

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
        actionText.setTypeface(tf);

        // Compared by id: the player holds its own copy of the journey it plays.
        if(BetterGuidePlayer.getInstance().getJourney() != null && BetterGuidePlayer.getInstance().getJourney().getJourneyId().equals(this.journey.getJourneyId())){
            isActiveJourney = true;
            queueState = BetterGuidePlayer.getInstance().getQueueState();
        }

        // The pause form shows only when this journey is active and the player reports PLAYING;
        // any other state, such as PAUSED, shows the play form.
        if(isActiveJourney && queueState == BetterConstants.QUEUE_STATE.PLAYING){
            updatePlayButton(true);
        } else{
            updatePlayButton(false);
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void bindViews(View v){
        playContainer = (RelativeLayout)v.findViewById(R.id.playContainer);
        actionText = (TextView)v.findViewById(R.id.actionText);

        itineraryLabel = (TextView)v.findViewById(R.id.itineraryLabel);
        itineraryText = (TextView)v.findViewById(R.id.itineraryText);
        journeyNameText = (TextView)v.findViewById(R.id.journeyNameText);
        playIcon = (ImageView)v.findViewById(R.id.playIcon);

        footerButton = v.findViewById(R.id.footerButton);
        journeyImage = (ImageView)v.findViewById(R.id.journeyImage);
        stepsList = (RecyclerView)v.findViewById(R.id.stepsList);
        volumeText = (TextView)v.findViewById(R.id.volumeText);
    }

    private void populate(){
        journeyNameText.setText(journey.getJourneyName());

        Resources res = getResources();
        String[] volumes = res.getStringArray(R.array.volumes);
        // The saved volume index picks the label from the volumes string array, so it must lie
        // within that array's bounds.
        volumeText.setText(volumes[SettingsManager.getInstance().getVolumeIndex()]);

        // The itinerary views are made visible only for a non-empty itinerary; nothing here hides
        // them, so an empty one leaves them as the layout sets them.
        if(!journey.getItinerary().isEmpty()){
            itineraryLabel.setVisibility(View.VISIBLE);
            itineraryText.setVisibility(View.VISIBLE);
            itineraryText.setText(journey.getItinerary());
        }

        // If the image cannot be loaded, error_drawable is shown in its place.
        Picasso.with(getActivity()).load(JourneyManager.getInstance().getJourneyImageUrl(journey.getJourneyId())).error(R.drawable.error_drawable).into(journeyImage);

        // Clearing first keeps repeated calls, such as from onJourneyCompleteEvent, from appending
        // the steps twice.
        steps.clear();

        stepsList.setLayoutManager(new LinearLayoutManager(
                getActivity(), getActivity().getRequestedOrientation(), false));
        stepsList.setItemAnimator(new DefaultItemAnimator());
        stepsList.setNestedScrollingEnabled(false);
        this.steps.addAll(this.journey.getSteps());

        // A fresh adapter on each call, with this fragment as the item listener so row taps reach
        // onJourneyStepSelected.
        adapter = new JourneyStepsAdapter(getActivity(), this.journey, this.steps, this);
        stepsList.setAdapter(adapter);

        playContainer.setOnClickListener(this);
        footerButton.setOnClickListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJourneyChangeEvent(JourneyChangeEvent event){
        // Only the flag changes; the button is not redrawn until the next queue-state event or
        // click.
        this.isActiveJourney = event.getJourneyName().equals(this.journey.getJourneyId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJourneyCompleteEvent(JourneyCompleteEvent event){
        // Rebuilds the whole screen, including a new adapter, from the same journey object.
        populate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhaseChangeEvent(PhaseChangeEvent event){
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgressEvent(ProgressEvent event){
        // Progress matters only while the player is on this journey. A row is updated when its
        // step name matches the player's current step and its index equals that step's order, so
        // order is read as a zero-based list position. Example: duration 300 and position 120 pass
        // 180 as the time left for that row.
        if(journey.getJourneyId().equals(BetterGuidePlayer.getInstance().getJourney().getJourneyId())){
            for (int i = 0; i < adapter.getSteps().size(); i++){
                JourneyStep step = adapter.getSteps().get(i);
                if(BetterGuidePlayer.getInstance().getStep().getStepName().equals(step.getStepName())&&
                        BetterGuidePlayer.getInstance().getStep().getOrder()==(i)){
                    int timeLeft = (event.getDuration() - event.getPosition());
                    adapter.notifyStepChanged(i, timeLeft);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueueStateEvent(QueueStateEvent event){
        // The event's contents are not read; the state comes from the player. STOPPED additionally
        // redraws every row.
        if(BetterGuidePlayer.getInstance().getQueueState() == BetterConstants.QUEUE_STATE.PLAYING){
            updatePlayButton(true);
        } else if(BetterGuidePlayer.getInstance().getQueueState() == BetterConstants.QUEUE_STATE.STOPPED){
            updatePlayButton(false);
            adapter.notifyDataSetChanged();
        } else {
            updatePlayButton(false);
        }
    }

    /**
     * Only when this journey is active and playing is true does the pause form show; every other
     * combination shows the play form.
     */
    private void updatePlayButton(boolean playing){
        if(isActiveJourney){
            if(playing){
                actionText.setText("Pause Journey");
                playIcon.setImageResource(R.drawable.ic_pause);
            } else {
                actionText.setText("Begin Journey");
                playIcon.setImageResource(R.drawable.ic_play);
            }
        } else {
            actionText.setText("Begin Journey");
            playIcon.setImageResource(R.drawable.ic_play);
        }
    }

    @Override
    public void onClick(View v) {
        if(v == playContainer){
            // Pause and resume act only on this journey; another one in the player is replaced.
            if(isActiveJourney && BetterGuidePlayer.getInstance().getQueueState() == BetterConstants.QUEUE_STATE.PLAYING){
                BetterGuidePlayer.getInstance().pause();
                updatePlayButton(false);
            } else if(isActiveJourney && BetterGuidePlayer.getInstance().getQueueState() == BetterConstants.QUEUE_STATE.PAUSED){
                BetterGuidePlayer.getInstance().resume();
                updatePlayButton(true);
            } else {
                // This branch also covers a STOPPED queue on this journey: it opens the volume
                // dialog at the first step with 0 as its last argument. The pause form set next
                // appears only if isActiveJourney is already true.
                volumeDialog = new VolumeSelectDialog(getActivity(), tag, this.journey,
                        this.journey.getSteps().get(0), 0);
                volumeDialog.start();
                updatePlayButton(true);
            }
        } else if(v == footerButton){
            mainActivity.onFooterButtonClick();
        }
    }

    @Override
    public void onJourneyStepSelected(ArrayList<JourneyStep> steps, int position) {
        ArrayList phases = new ArrayList<>();
        // The player's step comes from the list the listener passes, while the dialog gets
        // journey.getSteps() at the same position, so both lists must share their order.
        JourneyStep step = steps.get(position);
        phases.addAll(step.getPhases());
        String stepName = String.valueOf(steps.get(position).getOrder()) + " " + steps.get(position).getStepName();
        // Set before the dialog starts, so the player already holds the chosen step.
        BetterGuidePlayer.getInstance().setStep(step);
        volumeDialog = new VolumeSelectDialog(getActivity(), tag, this.journey,
                this.journey.getSteps().get(position), 0);
        volumeDialog.start();
    }
}
