/*
 * Shows one journey's phases as a selectable album list and keeps the shared BetterGuidePlayer
 * queue in step with the rows chosen. onCreateView reads the journey id and tag from the
 * arguments, loads the journey, binds the views and runs setupList, which picks the phases for the
 * tag, builds the adapter and pushes the selected phases and positions to the player. When
 * JourneyManager holds a history item, the screen replays it and opens a volume dialog after a
 * three-second delay. EventBus events from the player refresh rows or row countdowns, and row taps
 * either toggle selection and requeue or open the volume dialog.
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
import com.briririx.betterguide.adapter.JourneyAlbumAdapter;
import com.briririx.betterguide.adapter.SelectableAdapter;
import com.briririx.betterguide.database.JourneyRealmHelper;
import com.briririx.betterguide.dialogs.BasicDialog;
import com.briririx.betterguide.dialogs.DeepSelectDialog;
import com.briririx.betterguide.dialogs.ProgressBarDialog;
import com.briririx.betterguide.dialogs.VolumeSelectDialog;
import com.briririx.betterguide.events.JourneyChangeEvent;
import com.briririx.betterguide.events.JourneyCompleteEvent;
import com.briririx.betterguide.events.PhaseChangeEvent;
import com.briririx.betterguide.events.ProgressEvent;
import com.briririx.betterguide.events.QueueStateEvent;
import com.briririx.betterguide.interfaces.JourneyAlbumRecyclerItemListener;
import com.briririx.betterguide.manager.BetterConstants;
import com.briririx.betterguide.manager.JourneyManager;
import com.briririx.betterguide.manager.SettingsManager;
import com.briririx.betterguide.mediaplayer.BetterGuidePlayer;
import com.briririx.betterguide.models.HistoryChildItem;
import com.briririx.betterguide.models.HistoryItem;
import com.briririx.betterguide.models.Journey;
import com.briririx.betterguide.models.JourneyPhase;
import com.badoo.mobile.util.WeakHandler;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rmn.androidscreenlibrary.ASSL;

public class JourneyAlbumFragment extends Fragment implements View.OnClickListener, DeepSelectDialog.DeepsSelectedListener, JourneyAlbumRecyclerItemListener {

    private TextView titleView, toolbarTitle, collapsedTitle;

    private RecyclerView recyclerView;

    private LinearLayout selectLayout,stopLayout;

    private Journey journey;

    private MainActivity mainActivity;

    private TextView qualityText;

    private boolean isCurrentJourney;

    /**
     * Refilled in place and never replaced, so this same list object is what each new adapter is
     * built with; setupList and onPhasesSelected clear it before refilling.
     */
    private final ArrayList<JourneyPhase> phases = new ArrayList<JourneyPhase>();
    /**
     * Holds the delayed history-replay runnables posted in onCreateView; they are cleared in
     * onDestroyView.
     */
    private final WeakHandler handler = new WeakHandler();

    private JourneyAlbumAdapter adapter;
    private VolumeSelectDialog  volumeDialog;

    private String                journeyId, tag;
    private LinearLayout           backgroundLayout;
    private HistoryItem            historyItem;


    /**
     * The argument keys "journey" and "tag" must match the keys read back in onCreateView.
     */
    public static JourneyAlbumFragment newInstance(String journeyId, String tag) {
        JourneyAlbumFragment fragment = new JourneyAlbumFragment();
       Bundle args = new Bundle();
        args.putString("journey", journeyId);
        args.putString("tag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    public JourneyAlbumFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_sub_layout, container, false);



        // Registered on each view creation and unregistered in onDestroyView; greenrobot EventBus
        // throws if the same subscriber registers twice, so the two calls must stay paired.
        EventBus.getDefault().register(this);

        // Missing arguments fall back to empty strings rather than null.
        journeyId = getArguments().getString("journey", "");
        tag = getArguments().getString("tag", "");
        // Read once per view creation; a non-null item means a history replay, and setupList also
        // uses it to show the stop button.
        historyItem = JourneyManager.getInstance().getHistoryItem();
        journey = JourneyRealmHelper.getJourney(journeyId);
        mainActivity = ((MainActivity) getActivity());
        mainActivity.setCurrentJourney(journey);


        //ASSL Library
        Display display  = getActivity().getWindowManager().getDefaultDisplay();
        Point      size    = new Point();
        display.getSize(size);
        int width  = size.x;
        int height = size.y;
        // Only displays narrower than 1536 pixels get their container rescaled by ASSL; wider
        // displays keep the inflated sizes.
        if (width < 1536) {
            RelativeLayout rl = (RelativeLayout)view.findViewById(R.id.container);
            new ASSL(getActivity(), rl, 1134, 720, false);
        }

        // bindViews must run before setupList, which writes to qualityText, backgroundLayout,
        // stopLayout and recyclerView.
        bindViews(view);
        setupList();

        if (historyItem != null) {
            if (historyItem != null) {
                // The replay is chosen by the stored journey name; any other name gets only the
                // normal setup.
                if (historyItem.getJourneyName().equals("Cleanse Album")) {
                    ProgressBarDialog.show(getActivity(), "");
                    // Clears before re-applying the stored indexes so that the selection setupList
                    // just made does not mix with the replayed one.
                    adapter.clearSelections();

                    for (HistoryChildItem item : historyItem.getChildItems()) {
                        adapter.toggleSelection(item.getIndexPosition());
                    }

                    adapter.notifyDataSetChanged();

                    // setupList already queued its default selection; this overwrites the queue
                    // with the replayed selection.
                    BetterGuidePlayer.getInstance().queueAlbumPhases(journey, adapter.getSelectedPhases());
                    BetterGuidePlayer.getInstance().setQueue(tag, adapter.getSelectedPositions());

                    // The dialog opens 3000 ms later, with the progress dialog covering the wait.
                    handler.postDelayed(() -> {
                        volumeDialog = new VolumeSelectDialog(getActivity(), BetterConstants.journeys.CLEANSE_ALBUM.name(), journey, adapter.getSelectedPhases(), 0);
                        volumeDialog.start();
                        ProgressBarDialog.dismiss(getActivity());
                    }, 3000);
                } else if (historyItem.getJourneyName().equals("Cleanse Smart Journey")) {
                    ProgressBarDialog.show(getActivity(), "");

                    handler.postDelayed(() -> {
                        // The smart-journey replay passes every adapter phase and starts at index
                        // 0, without changing the selection.
                        volumeDialog = new VolumeSelectDialog(getActivity(), BetterConstants.journeys.CLEANSE_SMART.name(), journey, adapter.getPhases(), 0);
                        volumeDialog.start();
                        ProgressBarDialog.dismiss(getActivity());
                    }, 3000);
                }
            }
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBus.getDefault().unregister(this);
        // The delayed replay needs this screen; it is posted again when the view is made again.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs on view creation and again on every JourneyCompleteEvent, each time building a new
     * adapter and resetting the player queue.
     */
    private void setupList() {
        // The quality index from settings must lie within the quality string array.
        qualityText.setText(this.getResources().getStringArray(R.array.quality)[SettingsManager.getInstance().getQualityIndex()]);

        backgroundLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.selected_green));

        selectLayout.setOnClickListener(this);

        // The stop button shows only while a history replay is active.
        if (historyItem != null) {
            stopLayout.setVisibility(View.VISIBLE);
        } else {
            stopLayout.setVisibility(View.INVISIBLE);
        }

        // Stops the player, has the activity reopen this album for the same journey and tag, and
        // drops the local history item so later setupList calls hide the button.
        stopLayout.setOnClickListener(v -> {
            BetterGuidePlayer.getInstance().stop();
            mainActivity.openJourneyAlbum(journey,tag);
            stopLayout.setVisibility(View.INVISIBLE);
            historyItem = null;
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), getActivity().getRequestedOrientation(), false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);


        // Cleared first so that repeated calls do not append duplicate phases.
        phases.clear();

        // Smart tags skip leading phases: with five journey phases, ORGANS_SMART lists indices 1
        // to 4 and NUTRITION_SMART lists 2 to 4. Both cleanse tags take JourneyManager's
        // deep-selected phases instead, and any other tag leaves the list empty.
        if (tag.equals(BetterConstants.journeys.ORGANS_SMART.name())) {
            for(int i=1;i<journey.getPhases().size();i++){
                JourneyPhase phase = journey.getPhases().get(i);
                phases.add(phase);
            }
        } else if (tag.equals(BetterConstants.journeys.NUTRITION_SMART.name())) {
            for(int i=2;i<journey.getPhases().size();i++){
                JourneyPhase phase = journey.getPhases().get(i);
                phases.add(phase);
            }
        } else if (tag.equals(BetterConstants.journeys.CLEANSE_SMART.name())) {
            phases.addAll(JourneyManager.getInstance().getDeepSelectedPhases());
        } else if(tag.equals(BetterConstants.journeys.CLEANSE_ALBUM.name())) {
            phases.addAll(JourneyManager.getInstance().getDeepSelectedPhases());
        }



        // CLEANSE_SMART is matched ignoring case here but exactly above. It gets the adapter built
        // without the player's stored indexes for this journey; all other tags pass those indexes.
        if (tag.equalsIgnoreCase(BetterConstants.journeys.CLEANSE_SMART.name())) {
            adapter = new JourneyAlbumAdapter(getActivity(), journey, phases, false, this);
        } else {
            adapter = new JourneyAlbumAdapter(getActivity(), journey, phases, BetterGuidePlayer.getInstance().getIndexesFor(journey), true, this);
        }

        recyclerView.setAdapter(adapter);

        mainActivity.selectJourneyById(tag);
        // Expects at least one phase, since the title is taken from row 0.
        mainActivity.setPhaseTitle(phases.get(0).getPhaseName());

        // The player's phase and journey name are overwritten only when the queue is stopped, so a
        // playing or paused queue keeps its own.
        if (BetterGuidePlayer.getInstance().getQueueState() == BetterConstants.QUEUE_STATE.STOPPED) {
            BetterGuidePlayer.getInstance().setPhase(adapter.getPhase(0));
            BetterGuidePlayer.getInstance().setJourneyName(tag);
        }
        // The queue is always reset to the adapter's current selection, whatever the queue state.
        BetterGuidePlayer.getInstance().queueAlbumPhases(journey, adapter.getSelectedPhases());
        BetterGuidePlayer.getInstance().setQueue(tag, adapter.getSelectedPositions());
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
        // Rows are redrawn only when the new state is STOPPED; other state changes are ignored
        // here.
        if (BetterGuidePlayer.getInstance().getQueueState() == BetterConstants.QUEUE_STATE.STOPPED) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgressEvent(ProgressEvent event) {

        // Countdowns update only while this tag is the player's journey and the queue is playing.
        if (tag.equals(BetterGuidePlayer.getInstance().getJourneyName()) && BetterGuidePlayer.getInstance().getQueueState() == BetterConstants.QUEUE_STATE.PLAYING) {
            for (int it = 0; it < adapter.getPhases().size(); it++) {
                JourneyPhase phase = adapter.getPhases().get(it);

                // Each row whose name matches the playing phase gets the time left, for example
                // duration 600 and position 150 give 450. Rows that share that name are all
                // updated.
                if (BetterGuidePlayer.getInstance().getPhase().getPhaseName().equals(phase.getPhaseName())) {
                    int playtime = event.getDuration() - event.getPosition();
                    adapter.notifyPhaseChanged(it, playtime);
                }
            }
        }
    }

    /**
     * Needs journey already loaded, since all three title views show its name.
     */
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

        stopLayout = (LinearLayout) v.findViewById(R.id.stop_layout);
        selectLayout = (LinearLayout) v.findViewById(R.id.deep_select_layout);
    }

    /**
     * Only selectLayout registers this listener, so any click here opens the generic view of the
     * same journey.
     */
    @Override
    public void onClick(View v) {
        ((MainActivity)getActivity()).openJourneyGeneric(journey);
    }

    private void toggleSelectionAt(int position) {
        ((SelectableAdapter)recyclerView.getAdapter()).toggleSelection(position);
        int selectedItemCount = ((SelectableAdapter)recyclerView.getAdapter()).getSelectedCount();
    }

    @Override
    public void onAlbumPhaseClicked(JourneyPhase jPhase, int position) {

        // Edits are allowed when the queue is not playing, or when it plays a journey other than
        // the activity's current one. Even then, a paused queue whose phase has the tapped row's
        // name blocks the edit with a dialog.
        if (adapter.getSelectionMode()) {
            if (!(BetterGuidePlayer.getInstance().getQueueState() == BetterConstants.QUEUE_STATE.PLAYING) || (BetterGuidePlayer.getInstance().getQueueState() == BetterConstants.QUEUE_STATE.PLAYING && !mainActivity.getCurrentJourneyId().equalsIgnoreCase(BetterGuidePlayer.getInstance().getJourneyName()))) {
                if(BetterGuidePlayer.getInstance().getQueueState() == BetterConstants.QUEUE_STATE.PAUSED && BetterGuidePlayer.getInstance().getPhase() != null && jPhase.getPhaseName().equals(BetterGuidePlayer.getInstance().getPhase().getPhaseName())) {
                    new BasicDialog().showDialog(getActivity(), "Oops!", "You can't remove this item as it is in a pause mode.", false, false, 0);
                } else {
                    // For the CLEANSE journey the first eight rows toggle as a group: tapping row
                    // 3 toggles rows 0 to 7, while tapping row 9 toggles only row 9.
                    if (journey.getJourneyId().equalsIgnoreCase(BetterConstants.journeys.CLEANSE.name()) && position < 8) {
                        for (int it = 0; it < 8; it++) {
                            toggleSelectionAt(it);
                        }
                    } else {
                        toggleSelectionAt(position);
                    }

                    // The queue is rebuilt after every toggle, so the player always mirrors the
                    // visible selection.
                    BetterGuidePlayer.getInstance().queueAlbumPhases(journey, adapter.getSelectedPhases());
                    BetterGuidePlayer.getInstance().setQueue(tag, adapter.getSelectedPositions());
                }
            }
        } else {
            // Outside selection mode a tap opens the volume dialog on the full phase list,
            // starting at the tapped row.
            volumeDialog = new VolumeSelectDialog(getActivity(), tag, journey, adapter.getPhases(), position);
            volumeDialog.start();
        }
    }

    @Override
    public void onAlbumRefreshed() {
        // A refresh is refused while this tag is paused or while JourneyManager still holds a
        // history item. Otherwise the deep-select dialog opens, and it reports back through
        // onPhasesSelected.
        if((BetterGuidePlayer.getInstance().getJourneyName().equalsIgnoreCase(tag) && BetterGuidePlayer.getInstance().getQueueState() == BetterConstants.QUEUE_STATE.PAUSED)) {
            new BasicDialog().showDialog(getActivity(), "Oops!", "You can't remove this item as it is in a pause mode.", false, false, 0);
        } else {
            if (JourneyManager.getInstance().getHistoryItem() != null) {
                new BasicDialog().showDialog(getActivity(), "Warning", "Please first exit history to customize tracks", false, false, 0);
            } else {
                DeepSelectDialog deepSelectDialog = new DeepSelectDialog();
                deepSelectDialog.show(getActivity(), JourneyManager.getInstance().buildVoiceScanPhases(getActivity(), journey), this);
            }
        }
    }

    @Override
    public void onPhasesSelected() {
        // Takes the newly deep-selected phases into the shared list before the adapter selects and
        // redraws them, then requeues the player with the result.
        phases.clear();
        phases.addAll(JourneyManager.getInstance().getDeepSelectedPhases());

        adapter.playSelectedPhases();
        adapter.notifyDataSetChanged();
        BetterGuidePlayer.getInstance().queueAlbumPhases(journey, adapter.getSelectedPhases());
        BetterGuidePlayer.getInstance().setQueue(tag, adapter.getSelectedPositions());
    }
}
