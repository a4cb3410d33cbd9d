/*
 * Shows one journey's screen. It loads the journey named in the arguments, fills the header,
 * itinerary and a phase list whose rows depend on the tag, and keeps the play button and rows in
 * step with the shared player through bus events. The tag decides both which rows the adapter gets
 * and what a row tap or the play button does, so setupViews, onJourneyPhaseSelected and onClick
 * must agree on the row order for each tag. Playback starts through a volume dialog, while pause
 * and resume go straight to the player. Bus registration and the posted dialog tasks last only
 * from onCreateView to onDestroyView.
 */
package com.briririx.betterguide.fragments;

import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briririx.betterguide.R;
import com.briririx.betterguide.activities.MainActivity;
import com.briririx.betterguide.adapter.JourneyGenericAdapter;
import com.briririx.betterguide.controls.WrapContentDraweeView;
import com.briririx.betterguide.database.JourneyRealmHelper;
import com.briririx.betterguide.dialogs.DeepSelectInitialDialog;
import com.briririx.betterguide.dialogs.ScanningDialog;
import com.briririx.betterguide.dialogs.VolumeSelectDialog;
import com.briririx.betterguide.events.JourneyChangeEvent;
import com.briririx.betterguide.events.JourneyCompleteEvent;
import com.briririx.betterguide.events.PhaseChangeEvent;
import com.briririx.betterguide.events.ProgressEvent;
import com.briririx.betterguide.events.QueueStateEvent;
import com.briririx.betterguide.interfaces.JourneyRecyclerItemListener;
import com.briririx.betterguide.manager.BetterConstants;
import com.briririx.betterguide.manager.JourneyManager;
import com.briririx.betterguide.manager.SettingsManager;
import com.briririx.betterguide.mediaplayer.BetterGuidePlayer;
import com.briririx.betterguide.models.Journey;
import com.briririx.betterguide.models.JourneyPhase;
import com.badoo.mobile.util.WeakHandler;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rmn.androidscreenlibrary.ASSL;

public class JourneyGenericFragment extends Fragment implements View.OnClickListener, DeepSelectInitialDialog.DeepsSelectedListener, JourneyRecyclerItemListener {

    private JourneyGenericAdapter adapter;
    /**
     * Id read from the arguments and used to load the journey from the database; the journey
     * itself is what the rest of the class reads.
     */
    private String journeyId;
    private Journey journey;
    /**
     * The tag is compared with journey enum names, using equals in setupViews,
     * onJourneyPhaseSelected and onClick and equalsIgnoreCase in onProgressEvent; any other value
     * takes the default branches.
     */
    private String tag;
    private VolumeSelectDialog volumeDialog;
    private RelativeLayout playButtonLayout;
    private TextView playButtonText;
    private TextView itineraryText;
    private TextView itineraryLabel;
    private RecyclerView phaseList;
    private TextView journeyNameText;
    private WrapContentDraweeView headerImage;
    private ImageView playIcon;
    private View backButton;
    private TextView levelText;
    /**
     * Read only in onCreateView. It is copied from the player when this journey is the one loaded
     * there, and otherwise stays STOPPED.
     */
    private BetterConstants.QUEUE_STATE queueState = BetterConstants.QUEUE_STATE.STOPPED;
    private MainActivity mainActivity;
    /**
     * Set at creation and again on every JourneyChangeEvent. It decides whether the play button
     * may pause or resume and whether it may show the Pause label.
     */
    private boolean isCurrentJourney;
    /**
     * The rows handed to the adapter for the special tags. It is cleared and refilled in place by
     * setupViews and onSelected rather than replaced.
     */
    private final ArrayList<JourneyPhase> phases = new ArrayList<>();
    /**
     * Holds the delayed dialog tasks of the CLEANSE screen so that onDestroyView can cancel them.
     */
    private final WeakHandler handler = new WeakHandler();


    /**
     * journey is the id looked up through JourneyRealmHelper and tag chooses the list layout. Both
     * are read back in onCreateView, with an empty string when absent.
     */
    public static JourneyGenericFragment newInstance(String journey, String tag) {
        JourneyGenericFragment fragment = new JourneyGenericFragment();
        Bundle bundle = new Bundle();
        bundle.putString("journey", journey);
        bundle.putString("tag", tag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(2130968675, container, false);

        // Paired with the unregister in onDestroyView, so events arrive only while this fragment
        // has a view.
        EventBus.getDefault().register(this);

        journeyId = getArguments().getString("journey", "");
        tag = getArguments().getString("tag", "");

        journey = JourneyRealmHelper.getJourney(journeyId);
        mainActivity = (MainActivity) getActivity();
        // The activity learns the current journey and tag before any view is filled.
        mainActivity.setCurrentJourney(journey);
        mainActivity.selectJourneyById(tag);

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

        // Must run before setupViews and the typeface and button calls below, which all use the
        // bound fields.
        bindViews(rootView);

        setupViews();

        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
        playButtonText.setTypeface(font);

        // Compared by id: the player holds its own copy of the journey it plays. isCurrentJourney
        // stays false otherwise, and the button then always reads "Begin Journey".
        if (BetterGuidePlayer.getInstance().getJourney() != null && BetterGuidePlayer.getInstance().getJourney().getJourneyId().equals(journey.getJourneyId())) {
            isCurrentJourney = true;
            queueState = BetterGuidePlayer.getInstance().getQueueState();
        }

        // A PAUSED current journey also takes the false branch and shows Begin Journey, yet a tap
        // then resumes through onClick's second branch.
        if (isCurrentJourney && queueState == BetterConstants.QUEUE_STATE.PLAYING)
            updatePlayButton(true);
        else
            updatePlayButton(false);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register call in onCreateView.
        EventBus.getDefault().unregister(this);
        // The scanning and deep-select dialogs need this screen; they are posted again when the
        // view is made again.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Each cast assumes the view type in the inflated layout; a different type throws
     * ClassCastException here.
     */
    private void bindViews(View rootView) {
        playButtonLayout = (RelativeLayout) rootView.findViewById(R.id.button_play);
        playButtonText = (TextView) rootView.findViewById(R.id.button_play_text);
        itineraryLabel = (TextView) rootView.findViewById(R.id.journey_itinerary_label);
        itineraryText = (TextView) rootView.findViewById(R.id.itinerary_text);
        journeyNameText = (TextView) rootView.findViewById(R.id.journey_name_text);
        playIcon = (ImageView) rootView.findViewById(R.id.button_play_icon);
        backButton = rootView.findViewById(R.id.button_back);
        headerImage = (WrapContentDraweeView) rootView.findViewById(R.id.image_header);
        phaseList = (RecyclerView) rootView.findViewById(R.id.phase_list);
        levelText = (TextView) rootView.findViewById(R.id.level_text);
    }

    private void setupViews() {
        // The saved tone index picks one entry of a string array, so it must lie inside that
        // array's bounds.
        levelText.setText(getResources().getStringArray(2131689609)[SettingsManager.getInstance().getToneIndex()]);
        journeyNameText.setText(journey.getJourneyName());

        // Itinerary views are made visible only when the journey has an itinerary; otherwise they
        // keep their visibility from the layout.
        if (journey.getItinerary() != null) {
            itineraryLabel.setVisibility(View.VISIBLE);
            itineraryText.setVisibility(View.VISIBLE);

            itineraryText.setText(journey.getItinerary());

            Pattern urlPattern = Pattern.compile("www.training-site.example/training");
            Linkify.addLinks(itineraryText, urlPattern, "http://");
        }

        headerImage.setImageURI(Uri.parse(JourneyManager.getInstance().getJourneyImageUrl(journey.getJourneyId())), this);

        // Cleared first so that a second call does not append to the earlier rows.
        phases.clear();

        phaseList.setLayoutManager(new LinearLayoutManager(getActivity(), getActivity().getRequestedOrientation(), false));
        phaseList.setItemAnimator(new DefaultItemAnimator());
        phaseList.setNestedScrollingEnabled(false);

        // ORGANS rows: row 0 is the parent phase from JourneyManager and row 1 is an added album
        // row. onJourneyPhaseSelected plays on index 0 and opens the album on any other index.
        if (tag.equals(BetterConstants.journeys.ORGANS.name())) {
            JourneyPhase phase = JourneyManager.getInstance().getParentPhase(journey);
            phases.add(phase);

            JourneyPhase albumPhase = new JourneyPhase("Organs Album", "", -1.0);
            phases.add(albumPhase);
            adapter = new JourneyGenericAdapter(getActivity(), journey, phases, this);
        } else if (tag.equals(BetterConstants.journeys.ORGANS_SMART.name())) {
            // Starting at 1 skips the journey's first phase; a journey with 4 phases gives rows
            // for phases 1 to 3.
            for (int i = 1; i < journey.getPhases().size(); i++) {
                JourneyPhase phase = journey.getPhases().get(i);
                phases.add(phase);
            }

            adapter = new JourneyGenericAdapter(getActivity(), journey, phases, this);
        } else if (tag.equals(BetterConstants.journeys.NUTRITION.name())) {
            // Both rows come from the NUTRITION journey in the database, not from the loaded
            // journey, which must have at least two phases or get(1) throws. The rows mean play,
            // tune-up and album, in that order.
            JourneyPhase phase1 = JourneyRealmHelper.getJourney(BetterConstants.journeys.NUTRITION.name()).getPhases().get(0);
            phases.add(phase1);

            JourneyPhase phase2 = JourneyRealmHelper.getJourney(BetterConstants.journeys.NUTRITION.name()).getPhases().get(1);
            phases.add(phase2);

            JourneyPhase albumPhase = new JourneyPhase("Nutrition Album", "", -1.0);
            phases.add(albumPhase);

            adapter = new JourneyGenericAdapter(getActivity(), journey, phases, this);
        } else if (tag.equals(BetterConstants.journeys.NUTRITION_SMART.name())) {
            // Starting at 2 skips the two phases the NUTRITION screen shows as its own rows; 5
            // phases give 3 rows.
            for (int i = 2; i < journey.getPhases().size(); i++) {
                JourneyPhase phase = journey.getPhases().get(i);
                phases.add(phase);
            }

            adapter = new JourneyGenericAdapter(getActivity(), journey, phases, this);
        } else if (tag.equals(BetterConstants.journeys.CLEANSE.name())) {
            // The rows start as JourneyManager's cleanse phases, and onSelected reloads them after
            // the user picks deeps.
            phases.addAll(JourneyManager.getInstance().getCleansePhases());

            adapter = new JourneyGenericAdapter(getActivity(), journey, phases, this);

            // No scan results yet: show the scanning dialog, then let the user pick the deeps
            if (BetterGuidePlayer.getInstance().getVoiceScanPhases().size() == 0) {
                final ScanningDialog dialog = new ScanningDialog();

                // The scanning dialog appears after 1 s and is replaced by deep-select at 2.5 s,
                // so it stays up about 1.5 s. Both tasks go through handler so that leaving the
                // screen cancels them.
                handler.postDelayed(() -> dialog.show(getActivity()), 1000);

                handler.postDelayed(() -> {
                    dialog.dismiss();

                    DeepSelectInitialDialog deepSelectDialog = new DeepSelectInitialDialog();
                    // This fragment is the listener, so the choice comes back through onSelected.
                    deepSelectDialog.show(getActivity(), JourneyManager.getInstance().buildVoiceScanPhases(getActivity(), journey), JourneyGenericFragment.this);
                }, 2500);
            }
        } else if (tag.equals(BetterConstants.journeys.CLEANSE_SMART.name())) {
            // Like ORGANS_SMART, this skips the journey's first phase.
            for (int i = 1; i < journey.getPhases().size(); i++) {
                JourneyPhase phase = journey.getPhases().get(i);
                phases.add(phase);
            }

            adapter = new JourneyGenericAdapter(getActivity(), journey, phases, this);
        } else {
            // Any other tag uses the constructor without a row list. Taps then play
            // journey.getPhases() from the tapped index.
            adapter = new JourneyGenericAdapter(getActivity(), journey, this);
        }

        phaseList.setAdapter(adapter);

        // onClick tells these two views apart by reference.
        playButtonLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJourneyChangeEvent(JourneyChangeEvent event) {
        // The event's journey name is compared with this journey's id, so the flag turns true only
        // when the two carry the same value.
        isCurrentJourney = event.getJourneyName().equals(journey.getJourneyId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJourneyCompleteEvent(JourneyCompleteEvent event) {
        // Redraws every row.
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhaseChangeEvent(PhaseChangeEvent event) {
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgressEvent(ProgressEvent event) {
        // Rows change only while the player is on this journey. In the cleanse cases, the time
        // left in the whole queue goes to row 0. Otherwise, the time left in the current phase
        // goes to each row whose name matches the player's phase.
        if (journey.getJourneyId().equals(BetterGuidePlayer.getInstance().getJourney().getJourneyId())) {
            for (int i = 0; i < adapter.getPhases().size(); i++) {
                // && binds tighter than ||, so the queue branch runs on the CLEANSE screen while
                // CLEANSE_SMART plays, or on any screen while CLEANSE plays.
                if (tag.equalsIgnoreCase(BetterConstants.journeys.CLEANSE.name()) && BetterGuidePlayer.getInstance().getJourneyName().equalsIgnoreCase(BetterConstants.journeys.CLEANSE_SMART.name())
                        || BetterGuidePlayer.getInstance().getJourneyName().equalsIgnoreCase(BetterConstants.journeys.CLEANSE.name())) {
                    // Example: a queue duration of 900 at position 300 gives 600.
                    int progress = event.getQueueDuration() - event.getQueuePosition();
                    adapter.notifyPhaseChanged(0, progress);
                } else {
                    JourneyPhase phase = adapter.getPhases().get(i);

                    // Rows are matched by phase name, so rows sharing a name all receive the same
                    // progress.
                    if (BetterGuidePlayer.getInstance().getPhase().getPhaseName().equals(phase.getPhaseName())) {
                        int progress = event.getPhaseDuration() - event.getPhasePosition();
                        adapter.notifyPhaseChanged(i, progress);
                    }
                }
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueueStateEvent(QueueStateEvent event) {
        // The state is read from the player, not from the event. STOPPED also redraws the rows;
        // PAUSED and any other state only reset the button.
        if (BetterGuidePlayer.getInstance().getQueueState() == BetterConstants.QUEUE_STATE.PLAYING)
            updatePlayButton(true);
        else if (BetterGuidePlayer.getInstance().getQueueState() == BetterConstants
                .QUEUE_STATE.STOPPED) {
            updatePlayButton(false);
            adapter.notifyDataSetChanged();
        } else
            updatePlayButton(false);
    }

    /**
     * Changes only the label and icon. onClick rereads the player's state itself, so the label
     * never drives behaviour.
     */
    private void updatePlayButton(boolean play) {
        if (isCurrentJourney) {
            if (play) {
                playButtonText.setText("Pause Journey");
                playIcon.setImageResource(2130837869);
            } else {
                playButtonText.setText("Begin Journey");
                playIcon.setImageResource(2130837872);
            }
        } else {
            playButtonText.setText("Begin Journey");
            playIcon.setImageResource(2130837872);
        }
    }

    /**
     * index is the adapter row, and its meaning for each tag comes from the row order built in
     * setupViews.
     */
    @Override
    public void onJourneyPhaseSelected(ArrayList<JourneyPhase> phases, int index) {
        if (tag.equals(BetterConstants.journeys.ORGANS.name())) {
            // Row 0 plays the parent phase alone. Any other row stops the player and opens the
            // ORGANS_SMART album.
            if (index == 0) {
                ArrayList<JourneyPhase> organs = new ArrayList<>();
                organs.add(phases.get(0));
                volumeDialog = new VolumeSelectDialog(getActivity(), tag, journey, organs, 0);
                volumeDialog.start();
            } else {
                BetterGuidePlayer.getInstance().stop();
                mainActivity.openJourneyAlbum(journey, BetterConstants.journeys.ORGANS_SMART.name());
            }
        } else if (tag.equals(BetterConstants.journeys.NUTRITION.name())) {
            if (index == 0) {
                ArrayList<JourneyPhase> nutrition = new ArrayList<>();
                nutrition.add(phases.get(0));
                volumeDialog = new VolumeSelectDialog(getActivity(), tag, journey, nutrition, 0);
                volumeDialog.start();
            } else if (index == 1) {
                ArrayList<JourneyPhase> nutrition = new ArrayList<>();
                nutrition.add(phases.get(1));
                mainActivity.selectJourneyById(BetterConstants.journeys.NUTRITION_TUNEUP.name());
                volumeDialog = new VolumeSelectDialog(getActivity(), BetterConstants.journeys.NUTRITION_TUNEUP.name(), journey, nutrition, 0);
                volumeDialog.start();
            } else {
                BetterGuidePlayer.getInstance().stop();
                mainActivity.openJourneyAlbum(journey, BetterConstants.journeys.NUTRITION_SMART.name());
            }
        } else if (tag.equals(BetterConstants.journeys.CLEANSE.name())) {
            // CLEANSE plays the deeps chosen earlier in deep-select as a CLEANSE_SMART queue,
            // starting at row 0.
            ArrayList<JourneyPhase> deepSelectedPhases = new ArrayList<>();
            deepSelectedPhases.addAll(JourneyManager.getInstance().getDeepSelectedPhases());

            if (index == 0) {
                volumeDialog = new VolumeSelectDialog(getActivity(), BetterConstants.journeys.CLEANSE_SMART.name(), journey, deepSelectedPhases, index);
                volumeDialog.start();
            } else {
                BetterGuidePlayer.getInstance().stop();
                mainActivity.openJourneyAlbum(journey, BetterConstants.journeys.CLEANSE_ALBUM.name());
            }
        } else {
            // Other tags play the full phase list from the tapped row. For example, row 2 starts
            // at the journey's third phase.
            volumeDialog = new VolumeSelectDialog(getActivity(), tag, journey, journey.getPhases(), index);
            volumeDialog.start();
        }
    }

    @Override
    public void onClick(View v) {
        // Pause and resume act only on this journey; another one in the player is replaced.
        if (v == playButtonLayout) {
            if (isCurrentJourney && BetterGuidePlayer.getInstance().getQueueState() == BetterConstants.QUEUE_STATE.PLAYING) {
                BetterGuidePlayer.getInstance().pause();
                updatePlayButton(false);
            } else if (isCurrentJourney && BetterGuidePlayer.getInstance().getQueueState() == BetterConstants.QUEUE_STATE.PAUSED) {
                BetterGuidePlayer.getInstance().resume();
                updatePlayButton(true);
            } else {
                // These branches repeat index 0 of onJourneyPhaseSelected, so the button and the
                // first row start the same queue.
                if (tag.equals(BetterConstants.journeys.ORGANS.name())) {
                    ArrayList<JourneyPhase> organs = new ArrayList<>();
                    organs.add(phases.get(0));
                    volumeDialog = new VolumeSelectDialog(getActivity(), tag, journey, organs, 0);
                    volumeDialog.start();
                } else if (tag.equals(BetterConstants.journeys.NUTRITION.name())) {
                    ArrayList<JourneyPhase> nutrition = new ArrayList<>();
                    nutrition.add(phases.get(0));
                    volumeDialog = new VolumeSelectDialog(getActivity(), tag, journey, nutrition, 0);
                    volumeDialog.start();
                } else if (tag.equals(BetterConstants.journeys.CLEANSE.name())) {
                    // This local list shadows the field, and the field's rows stay untouched.
                    ArrayList<JourneyPhase> phases = new ArrayList<>();
                    phases.addAll(JourneyManager.getInstance().getDeepSelectedPhases());
                    volumeDialog = new VolumeSelectDialog(getActivity(), BetterConstants.journeys.CLEANSE_SMART.name(), journey, phases, 0);
                    volumeDialog.start();
                } else {
                    volumeDialog = new VolumeSelectDialog(getActivity(), tag, journey, journey.getPhases(), 0);
                    volumeDialog.start();
                }
                // Shows Pause only when isCurrentJourney is already true. Otherwise the label
                // stays Begin Journey until a bus event changes the flag and state.
                updatePlayButton(true);
            }
        } else if (v == backButton) {
            // Back always leads to the discover screen, whatever screen came before.
            mainActivity.openDiscover();
        }
    }


    /**
     * Called when deep-select finishes. The cleanse phases are reloaded into the same list and
     * every row is redrawn.
     */
    @Override
    public void onSelected() {
        phases.clear();
        phases.addAll(JourneyManager.getInstance().getCleansePhases());

        adapter.notifyDataSetChanged();
    }
}
