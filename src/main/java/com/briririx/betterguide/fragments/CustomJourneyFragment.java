/*
 * Builds and edits a custom journey: an ordered list of timed items, each either one frequency or
 * a sweep stored as "start,end", then saves it as a Journey whose phases follow the list order.
 * The items list is shared with FrequencyAdapter, so every change to it is followed by an adapter
 * notify call. Taps on a row open the edit panel for that row, swipes mark a row for
 * delay-then-delete, and a tap handed back through onViewHolderClicked starts a drag that reorders
 * rows. onCreateView must bind all views before it reads the "id" argument, because loadJourney
 * writes into those views and into items. Saving stores a new journey through JourneyRealmHelper
 * and FirebaseManager, or updates an existing one through FirebaseManager, then regenerates each
 * phase and posts a CustomJourneyChangeEvent.
 */
package com.briririx.betterguide.fragments;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.briririx.betterguide.MyApplication;
import com.briririx.betterguide.R;
import com.briririx.betterguide.activities.YouTubePlayerActivity;
import com.briririx.betterguide.adapter.FrequencyAdapter;
import com.briririx.betterguide.controls.SwipeToDismiss.OnItemClickListener;
import com.briririx.betterguide.controls.SwipeToDismiss.RecyclerViewAdapter;
import com.briririx.betterguide.controls.SwipeToDismiss.SwipeToDismissTouchListener;
import com.briririx.betterguide.controls.SwipeToDismiss.SwipeableItemClickListener;
import com.briririx.betterguide.controls.layoutmanagers.BetterGuideLinearLayoutManager;
import com.briririx.betterguide.database.JourneyRealmHelper;
import com.briririx.betterguide.dialogs.BasicDialog;
import com.briririx.betterguide.dialogs.ProgressBarDialog;
import com.briririx.betterguide.events.CustomJourneyChangeEvent;
import com.briririx.betterguide.helpers.FileUtils;
import com.briririx.betterguide.helpers.ItemTouchHelpers;
import com.briririx.betterguide.helpers.LogHelper;
import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.helpers.Utils;
import com.briririx.betterguide.interfaces.CustomJourneyRecyclerItemListener;
import com.briririx.betterguide.manager.AppController;
import com.briririx.betterguide.manager.BetterConstants;
import com.briririx.betterguide.manager.FirebaseManager;
import com.briririx.betterguide.manager.JourneyManager;
import com.briririx.betterguide.models.DataLogin;
import com.briririx.betterguide.models.ItemModal;
import com.briririx.betterguide.models.Journey;
import com.briririx.betterguide.models.JourneyPhase;
import com.badoo.mobile.util.WeakHandler;
import com.polyak.iconswitch.IconSwitch;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

import rmn.androidscreenlibrary.ASSL;

/**
 * onClick serves the tabs, the add button, the edit panel and the help video button, while
 * onViewHolderClicked from CustomJourneyRecyclerItemListener is the adapter's way to start a drag
 * on a row.
 */
public class CustomJourneyFragment extends Fragment implements View.OnClickListener, CustomJourneyRecyclerItemListener {

    /**
     * Milliseconds the description timer waits after the last edit before its task runs.
     */
    private final long textChangeDelay = 1000L;

    /**
     * Every view field is null until this runs, and it also attaches the field-built
     * itemTouchHelper to the list, so it must come before loadJourney or any click can arrive.
     */
    private void bindViews(View view){

        videoButton = (ImageButton) view.findViewById(R.id.button_help_video);
        videoButton.setOnClickListener(this);

        expandText = (TextView) view.findViewById(R.id.collapse_txt);
        scrollView = (ScrollView) view.findViewById(R.id.scroll);
        expandIcon = (ImageView) view.findViewById(R.id.chevron_icon);
        expandButton = (LinearLayout) view.findViewById(R.id.collapse_button);
        detailsLayout = (LinearLayout) view.findViewById(R.id.detailsLayout);
        // expandState 0 means the details are shown; a click at 0 hides detailsLayout and offers
        // "Expand" with a down arrow, and a click at 1 shows it again and offers "Hide".
        expandButton.setOnClickListener(v -> {
            if(expandState == 0){
                expandState = 1;
                detailsLayout.setVisibility(View.GONE);
                expandText.setText("Expand");
                expandText.setTextColor(getActivity().getResources().getColor(R.color.button_bg));
                expandIcon.setImageResource(R.drawable.down_arrow);
            } else {
                expandState = 0;
                expandText.setText("Hide");
                detailsLayout.setVisibility(View.VISIBLE);
                expandText.setTextColor(getActivity().getResources().getColor(R.color.button_bg));
                expandIcon.setImageResource(R.drawable.chevron);
            }
        });

        deleteButton = (LinearLayout) view.findViewById(R.id.delete_button);
        emptyStateLayout= (LinearLayout) view.findViewById(R.id.emptyState);


        // With no loaded or saved journey the delete button does nothing.
        deleteButton.setOnClickListener(v -> {
            if(journey != null){
                deleteJourney();
            }
        });
        savedJourneyText = (TextView) view.findViewById(R.id.saved_journey_txt);
        // The underline span runs from 0 to the full length, so the whole label is underlined.
        SpannableString content = new SpannableString("View & play Saved Journey");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        savedJourneyText.setText(content);

        titleText = (TextView) view.findViewById(R.id.title);

        discoverButton= (LinearLayout) view.findViewById(R.id.discover_button);
        // The discover screen takes this fragment's place in fragContainer through showFragment.
        discoverButton.setOnClickListener(v ->{
            DiscoverFragment discoverFragment= new DiscoverFragment();
            showFragment(discoverFragment, BetterConstants.journeys.DISCOVER.name());
        });

        saveButton = (LinearLayout) view.findViewById(R.id.save_button);

        // Clears old errors, then flags an empty title first and an empty description only when
        // the title is filled, so at most one of the two errors shows per tap.
        saveButton.setOnClickListener(v ->{
            titleInput.setError(null);
            descriptionInput.setError(null);
            if(titleInput.getText().toString().trim().equalsIgnoreCase("")){
                titleInput.setError("Enter Title");
            } else if(descriptionInput.getText().toString().trim().equalsIgnoreCase("")){
                descriptionInput.setError("Enter Description");
            }
            // An empty list is never saved. journeyId is null only when the "id" argument was
            // absent and nothing was saved yet, and a null id leads to a new journey.
            if(items.size() > 0){
                if(journeyId != null){
                    updateJourney(journeyKey);
                }else {
                    saveNewJourney(journeyKey);
                }
            }
        });



        headerText = (TextView) view.findViewById(R.id.header_text);
        frequencyContainer = (LinearLayout) view.findViewById(R.id.frequencyContainer);
        itemListContainer = (LinearLayout) view.findViewById(R.id.itemListContainer);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new BetterGuideLinearLayoutManager(getActivity(), getActivity().getRequestedOrientation(), false));

        // The adapter is given the same items list this fragment edits, so adds, removals and
        // edits here appear in the list once notify is called.
        frequencyAdapter = new FrequencyAdapter(getActivity(), items, this);
        frequencyAdapter.setSelectionMode(true);
        recyclerView.setAdapter(frequencyAdapter);

        // Swiping a row does not remove it at once: onPendingDismiss marks the row selected so the
        // adapter can draw its pending state, and onDismiss later removes it from items and from
        // the adapter.
        SwipeToDismissTouchListener swipeListener = new SwipeToDismissTouchListener<RecyclerViewAdapter>(new RecyclerViewAdapter(recyclerView),
                new SwipeToDismissTouchListener.DismissCallbacks<RecyclerViewAdapter>() {
                    @Override
                    public boolean canDismiss() {
                        return true;
                    }

                    @Override
                    public void onPendingDismiss(int position) {
                        frequencyAdapter.setPositionSelected(true, position);
                        frequencyAdapter.notifyItemChanged(position);
                    }

                    @Override
                    public void onDismiss(int position) {
                        frequencyAdapter.setPositionSelected(false, position);
                        items.remove(position);
                        frequencyAdapter.onItemRemoved(position);
                    }
                });

        // The listener is given 3000 as its dismiss delay for pending rows.
        swipeListener.setDismissDelay(3000);
        // The same listener serves touches and scrolls, so scrolling the list also reaches the
        // swipe logic.
        recyclerView.setOnTouchListener(swipeListener);
        recyclerView.addOnScrollListener(swipeListener.makeScrollListener());

        // Taps inside a row go by the id of the view hit: delete confirms the pending dismiss,
        // undo restores the row, copy duplicates it, and any other view opens or closes the edit
        // panel for that row.
        itemClickListener = new SwipeableItemClickListener(getActivity(),
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        if (view.getId() == R.id.txt_delete) {
                            swipeListener.processPendingDismisses();
                            frequencyAdapter.setPositionSelected(false, position);
                        } else if (view.getId() == R.id.txt_undo) {
                            swipeListener.undoPendingDismiss();
                            frequencyAdapter.setPositionSelected(false, position);
                            frequencyAdapter.notifyItemChanged(position);
                        } else if (view.getId() == R.id.copy_button) {
                            // The copy goes to the end of the list, not next to the original.
                            duplicateItem(items.get(position));
                        } else {
                            toggleEditItem(position);
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                });

        recyclerView.addOnItemTouchListener(itemClickListener);

        // Long-press dragging is off in CustomJourneyTouchHelper, so this helper only drags rows
        // handed to startDrag in onViewHolderClicked.
        itemTouchHelper.attachToRecyclerView(recyclerView);
        descriptionInput = (EditText) view.findViewById(R.id.description_field);
        betaSwitch = (IconSwitch) view.findViewById(R.id.beta_switch);
        titleInput = (EditText) view.findViewById(R.id.input_title);
        minutesInput = (EditText) view.findViewById(R.id.minute_field);
        secondsInput = (EditText) view.findViewById(R.id.sec_field);
        frequencyInput = (EditText) view.findViewById(R.id.frequency_input);
        sweepEndInput = (EditText) view.findViewById(R.id.sweep_end_input);
        sweepStartInput = (EditText) view.findViewById(R.id.sweep_start_input);
        frequencyTabText = (TextView) view.findViewById(R.id.frequency_tab_text);
        sweepTabText = (TextView) view.findViewById(R.id.sweep_tab_txt);
        frequencyTabIcon = (ImageView) view.findViewById(R.id.freuency_tab_icon);
        sweepTabIcon = (ImageView) view.findViewById(R.id.sweep_tab_icon);
        addButton = (Button) view.findViewById(R.id.add_button);
        addButton.setOnClickListener(this);

        editPanel = (LinearLayout) view.findViewById(R.id.edit_panel);
        editPanel.setOnClickListener(this);
        frequencyTab = (LinearLayout) view.findViewById(R.id.frequency_tab);
        sweepTab = (LinearLayout) view.findViewById(R.id.sweep_tab);
        // The edit panel starts hidden and is shown only while a row is being edited.
        editPanel.setVisibility(View.GONE);
        frequencyTab.setOnClickListener(this);
        sweepTab.setOnClickListener(this);
        // Each change to the title field is mirrored into the title label above the form.
        titleInput.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                titleText.setText(s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });

        descriptionInput.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Every keystroke cancels the pending timer, so its task only runs after typing pauses
            // for textChangeDelay.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogHelper.error("text change", "changed");
                textChanged = false;
                if (delayTimer != null) {
                    delayTimer.cancel();
                }
            }

            public void afterTextChanged(Editable s) {
                LogHelper.error("text change", "after");
                // Restart the delay only once at least three characters were typed
                if (s.length() >= 3) {
                    delayTimer = new Timer();
                    delayTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the Timer's own thread, where views may not be
                            // touched, so the work is posted to the UI thread.
                            getActivity().runOnUiThread(() -> {

                            });
                        }
                    }, textChangeDelay);
                }
            }
        });

        // The font is read from assets each time the view is made and applied to six labels;
        // savedJourneyTxt is the same view as savedJourneyText.
        Typeface openSansRegular = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
        TextView blankTxt = (TextView) view.findViewById(R.id.blank_journey_txt);
        TextView frequencyTxt = (TextView) view.findViewById(R.id.frequency_txt);
        Button loadBlank = (Button) view.findViewById(R.id.loadBlank);
        Button loadYourJourney = (Button) view.findViewById(R.id.load_journey_button);
        TextView discoverTxt = (TextView) view.findViewById(R.id.discover_txt);
        TextView savedJourneyTxt = (TextView) view.findViewById(R.id.saved_journey_txt);

        blankTxt.setTypeface(openSansRegular);
        frequencyTxt.setTypeface(openSansRegular);
        loadBlank.setTypeface(openSansRegular);
        loadYourJourney.setTypeface(openSansRegular);
        discoverTxt.setTypeface(openSansRegular);
        savedJourneyTxt.setTypeface(openSansRegular);
    }

    private LinearLayout detailsLayout;
    private IconSwitch betaSwitch;
    private TextView savedJourneyText;
    private TextView titleText;
    private LinearLayout discoverButton;
    private LinearLayout saveButton;
    private TextView headerText;
    private LinearLayout frequencyContainer;
    private LinearLayout itemListContainer;
    private LinearLayout deleteButton, emptyStateLayout;
    private FrequencyAdapter frequencyAdapter;
    private RecyclerView recyclerView;
    private LinearLayout editPanel;
    private EditText descriptionInput, titleInput;
    private EditText minutesInput, secondsInput, frequencyInput;
    private EditText sweepStartInput, sweepEndInput;
    private LinearLayout frequencyTab;
    private LinearLayout sweepTab;
    private TextView frequencyTabText;
    private TextView sweepTabText;
    private ImageView frequencyTabIcon;
    private ImageView sweepTabIcon;
    private Button addButton;
    private ImageButton videoButton;
    private SwipeableItemClickListener itemClickListener;

    /**
     * One ItemModal per row, in play order; a range row keeps its two frequencies joined as
     * "start,end" in the frequency string.
     */
    private final ArrayList<ItemModal> items = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_custom_journey, container, false);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point pointSize = new Point();
        display.getSize(pointSize);

        int displayWidth = pointSize.x;
        int displayHeight = pointSize.y;

        // Screens narrower than 1536 px get the container rescaled by ASSL; wider screens keep the
        // layout as inflated.
        if (displayWidth < 1536) {
            LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.container);
            new ASSL(getActivity(), linearLayout, 1134, 720, false);
        }
        // Views are bound before the journey is read, since loadJourney fills the title,
        // description and list views.
        bindViews(rootView);
        // The fragment needs an arguments Bundle; getString returns null when "id" is absent,
        // which puts the screen in new-journey mode.
        journeyId = getArguments().getString("id");
        if (journeyId != null) {
            journey = JourneyRealmHelper.getJourney(journeyId);
            loadJourney();
            // Saving reads Checked.RIGHT as beta, so this single toggle relies on the switch
            // starting on the other side.
            if(journey.isBeta()){
                betaSwitch.toggle();
            }
        } else {
            // The empty-state layout is hidden for a new journey and left as inflated when a
            // journey is loaded.
            emptyStateLayout.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // The description timer's task reaches for the activity, which is gone once detached.
        delayTimer.cancel();
    }

    /**
     * Posts resetRunnable after a drag ends; WeakHandler keeps only a weak reference to the
     * runnable.
     */
    private final WeakHandler handler = new WeakHandler();
    /**
     * Both helpers are built at field setup, before bindViews, which attaches itemTouchHelper to
     * the list.
     */
    private final CustomJourneyFragment.CustomJourneyTouchHelper touchHelper = new CustomJourneyTouchHelper();
    private final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(touchHelper);

    /**
     * Drives drag-to-reorder for the list; swiping is left to SwipeToDismissTouchListener, so this
     * callback asks for no swipe directions.
     */
    private class CustomJourneyTouchHelper extends ItemTouchHelper.Callback {

        /**
         * -1 in both means no drag is in progress; clearView puts them back to -1.
         */
        int dragFrom = -1;
        int dragTo = -1;

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Drag in any of the four directions is allowed, and no swipe flags are given, so
            // onSwiped is never reached through this callback.
            return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG,
                    ItemTouchHelper.DOWN | ItemTouchHelper.UP | ItemTouchHelper.START | ItemTouchHelper.END);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // reordering stays true from the first drag step until resetRunnable runs after the
            // drop.
            reordering = true;
            dragFrom = viewHolder.getAdapterPosition();
            dragTo = target.getAdapterPosition();
            // ItemTouchHelper calls onMove each time the dragged row passes another row, so a long
            // drag becomes a chain of single swaps.
            frequencyAdapter.swapItems(dragFrom, dragTo);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Returning false means a drag only starts through startDrag in onViewHolderClicked,
            // not by a long press.
            return false;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            dragFrom = dragTo = -1;

            handler.removeCallbacksAndMessages(resetRunnable);
            // Two seconds after the drop, resetRunnable clears reordering and redraws the whole
            // list.
            handler.postDelayed(resetRunnable, 2000L);
        }

        // Auto-scroll speed grows with the distance past the edge and with the time spent dragging there
        @Override
        public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll) {
            final int maxScroll = getMaxDragScroll(recyclerView);
            final int absOutOfBounds = Math.abs(viewSizeOutOfBounds);
            final int direction = (int) Math.signum(viewSizeOutOfBounds);
            // The distance past the edge is taken as a share of the row height, capped at 1; with
            // a 100 px row 50 px out, the ratio is 0.5 before the decelerate curve scales it
            // against maxScroll.
            float outOfBoundsRatio = Math.min(1,
                    1f * absOutOfBounds / viewSize);
            final int cappedScroll = (int) (direction * maxScroll
                    * ItemTouchHelpers.DECELERATE_INTERPOLATOR.getInterpolation(outOfBoundsRatio));
            final float timeRatio;
            // Time spent dragging at the edge is scaled over 2000 ms: 1000 ms gives 0.5, and
            // anything past 2000 ms counts as 1.
            if (msSinceStartScroll > 2000L) {
                timeRatio = 1F;
            } else {
                timeRatio = (float) msSinceStartScroll / 2000F;
            }
            final int value = (int) (cappedScroll * ItemTouchHelpers.EXPONENTIAL_INTERPOLATOR
                    .getInterpolation(timeRatio));
            // When both factors round down to 0, one pixel is still returned so that a held drag
            // at the edge keeps the list moving.
            if (value == 0) {
                return viewSizeOutOfBounds > 0 ? 1 : -1;
            }
            return value;
        }

        private int maxDragScroll = -1;

        private int getMaxDragScroll(RecyclerView recyclerView) {
            // The per-frame cap is read from resources once and kept for later calls; -1 marks it
            // as not yet read.
            if (maxDragScroll == -1) {
                maxDragScroll = recyclerView.getResources().getDimensionPixelSize(
                        R.dimen.item_touch_helper_max_drag_scroll_per_frame);
            }
            return maxDragScroll;
        }
    }

    int selectedPosition = 0;

    /**
     * Ends the reorder state set in onMove and redraws every row once dragging has settled.
     */
    private final Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            reordering = false;
            frequencyAdapter.notifyDataSetChanged();
        }
    };

    /**
     * FrequencyAdapter calls this through the listener passed to it in bindViews, handing over the
     * row that should start dragging.
     */
    @Override
    public void onViewHolderClicked(RecyclerView.ViewHolder viewHolder) {
        if (itemTouchHelper != null) {
            itemTouchHelper.startDrag(viewHolder);

        }
    }

    /**
     * True while the edit panel is open for a selected row.
     */
    private boolean editingItem ;

    /**
     * Starts as a live Timer so onDestroy can cancel it even if the description was never typed
     * in.
     */
    private Timer delayTimer = new Timer();

    /**
     * Replaced in onCreateView by the "id" argument, or null if absent, and set to the new
     * journey's id by saveNewJourney; the save button uses it to choose between updating and
     * creating.
     */
    private String journeyId = "";
    private String journeyKey= "";
    /**
     * Keeps at most one row selected: tapping the selected row clears it, while tapping another
     * row clears all selections and then selects that row.
     */
    private void selectItem(int position) {
        if (frequencyAdapter.isPositionSelected(position)) {
            frequencyAdapter.toggleSelection(position);
        } else {
            frequencyAdapter.resetSelection();
            frequencyAdapter.toggleSelection(position);
        }
    }

    /**
     * The selection is read before selectItem flips it, so an already selected row closes the
     * panel and a new row opens it with its values.
     */
    public void toggleEditItem(int position) {
        if (frequencyAdapter.isPositionSelected(position)) {
            selectItem(position);
            editingItem = false;
            addButton.setVisibility(View.VISIBLE);
            editPanel.setVisibility(View.GONE);
            // Only the fields for the row's own kind are cleared, and the matching tab is shown
            // again.
            secondsInput.setText("");
            minutesInput.setText("");
            if (items.get(position).isRange()) {
                sweepStartInput.setText("");
                sweepEndInput.setText("");
                showSweepInput();
            } else {
                frequencyInput.setText("");
                showFrequencyInput();
            }

        } else {
            selectItem(position);
            editingItem = true;
            // Focus moves to the list container so no input field keeps the cursor while the panel
            // is filled.
            itemListContainer.requestFocus();
            addButton.setVisibility(View.GONE);
            editPanel.setVisibility(View.VISIBLE);
            // String concatenation turns the stored numbers into text for the fields.
            secondsInput.setText("" + items.get(position).getSeconds());
            minutesInput.setText("" + items.get(position).getMinutes());
            if (items.get(position).isRange()) {
                // A range item's frequency is stored as "start,end". An item with no comma would
                // make sweepBounds[1] throw.
                String[] sweepBounds = items.get(position).getFrquency().split(",");
                sweepStartInput.setText("" + sweepBounds[0]);
                sweepEndInput.setText("" + sweepBounds[1]);
                showSweepInput();
            } else {
                frequencyInput.setText("" + items.get(position).getFrquency());
                showFrequencyInput();
            }
        }
    }

    /**
     * 0 while the details layout is shown, 1 while it is hidden.
     */
    private int expandState = 0;

    private ScrollView scrollView;
    private LinearLayout expandButton;
    private TextView expandText;
    private ImageView expandIcon;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Switches the form to single-frequency mode; the visibility of frequencyInput is the
            // flag the add and edit paths read to tell the two modes apart.
            case R.id.frequency_tab: {
                frequencyTabIcon.setBackgroundResource(R.drawable.sweep_freq_selected);
                sweepTabIcon.setBackgroundResource(R.drawable.sweep_freq_deselected);
                frequencyTabText.setTextColor(getActivity().getResources().getColor(R.color.white));
                // This resource id is pinned in public.xml, so it keeps its value in every build.
                sweepTabText.setTextColor(getActivity().getResources().getColor(2131624130));
                frequencyTab.setBackgroundResource(2130837895);
                sweepTab.setBackgroundResource(R.drawable.btn_bg);
                frequencyInput.setVisibility(View.VISIBLE);
                sweepStartInput.setVisibility(View.GONE);
                sweepEndInput.setVisibility(View.GONE);
                sweepStartInput.clearFocus();
                sweepEndInput.clearFocus();
                minutesInput.clearFocus();
                secondsInput.clearFocus();
                titleInput.clearFocus();
                descriptionInput.clearFocus();
                frequencyInput.requestFocus();
                break;
            }
            // Switches the form to sweep mode, showing the start and end fields and hiding the
            // single frequency field.
            case R.id.sweep_tab: {
                frequencyTabIcon.setBackgroundResource(R.drawable.sweep_freq_deselected);
                sweepTabIcon.setBackgroundResource(R.drawable.sweep_freq_selected);
                frequencyTabText.setTextColor(getActivity().getResources().getColor(2131624130));
                sweepTabText.setTextColor(getActivity().getResources().getColor(R.color.white));
                frequencyInput.setVisibility(View.GONE);
                sweepStartInput.setVisibility(View.VISIBLE);
                sweepEndInput.setVisibility(View.VISIBLE);
                frequencyTab.setBackgroundResource(R.drawable.btn_bg);
                sweepTab.setBackgroundResource(2130837895);
                frequencyInput.clearFocus();
                minutesInput.clearFocus();
                secondsInput.clearFocus();
                titleInput.clearFocus();
                descriptionInput.clearFocus();
                sweepStartInput.requestFocus();
                break;
            }
            // Appends a new item from the form after checking the time limit, the title and
            // description, and the time and frequency fields.
            case R.id.add_button: {
                titleInput.setError(null);
                descriptionInput.setError(null);

                int minutes = 0;
                if(!minutesInput.getText().toString().equalsIgnoreCase("")){
                    // Minutes become seconds for the limit check: "3" minutes and "30" seconds
                    // give 180 + 30 = 210, over the 180 s frequency limit but within the 7200 s
                    // sweep limit.
                    minutes = Integer.parseInt(minutesInput.getText().toString())*60;
                }
                int seconds = 0;
                if(!secondsInput.getText().toString().equalsIgnoreCase("")){
                     seconds = Integer.parseInt(secondsInput.getText().toString());
                }

                int totalSeconds = minutes + seconds;
                if(frequencyInput.getVisibility() == View.VISIBLE && totalSeconds > 180){
                    BasicDialog basicDialog = new BasicDialog();
                    basicDialog.showDialog(getActivity(), "Oops!", "Each frequency can only have a maximum time allocation of 3 minutes.", false, false, 0);
                } else if(frequencyInput.getVisibility() == View.GONE && totalSeconds > 7200){
                    BasicDialog basicDialog = new BasicDialog();
                    basicDialog.showDialog(getActivity(), "Oops!", "Each sweep frequency can only have a maximum time allocation of 120 minutes.", false, false, 0);
                } else{

                    // Title and description must be filled before any item is added, since each
                    // item carries them as its name and description.
                    if(titleInput.getText().toString().trim().equalsIgnoreCase("")){
                        titleInput.setError("Enter Title");
                    } else if(descriptionInput.getText().toString().trim().equalsIgnoreCase("")){
                        descriptionInput.setError("Enter Description");
                    }else {
                        // The new-journey and loaded-journey branches run the same checks and
                        // adds, so a change to one needs the same change in the other.
                        if (journey == null) {
                            minutesInput.setError(null);
                            titleInput.setError(null);
                            descriptionInput.setError(null);
                            secondsInput.setError(null);
                            frequencyInput.setError(null);
                            sweepStartInput.setError(null);
                            sweepEndInput.setError(null);
                            // With both time fields empty, the minutes error and the missing
                            // frequency errors are shown together in one pass.
                            if (minutesInput.getText().toString().trim().isEmpty() && secondsInput.getText().toString().trim().isEmpty()) {
                                minutesInput.setError("Enter Minutes");
                                if (frequencyInput.getVisibility() == View.VISIBLE) {
                                    if (frequencyInput.getText().toString().isEmpty()) {
                                        frequencyInput.setError("Enter Frequency");
                                    }
                                } else {
                                    sweepStartInput.setError("Enter Frequency");
                                    sweepEndInput.setError("Enter Frequency");
                                }
                            } else if (frequencyInput.getVisibility() == View.VISIBLE && frequencyInput.getText().toString().trim().isEmpty()) {
                                frequencyInput.setError("Enter Frequency");
                            } else if (frequencyInput.getVisibility() == View.GONE && (sweepStartInput.getText().toString().trim().isEmpty() || sweepEndInput.getText().toString().trim().isEmpty())) {
                                sweepStartInput.setError("Enter Frequency");
                                sweepEndInput.setError("Enter Frequency");
                            } else {


                                // An empty seconds field becomes "0", then an empty minutes field
                                // becomes "0", so the parseInt calls below always get a number.
                                if (secondsInput.getText().toString().equalsIgnoreCase("")) {
                                    secondsInput.setText("0");
                                }
                                if (Integer.parseInt(secondsInput.getText().toString().trim()) >= 0) {
                                    if (minutesInput.getText().toString().trim().equalsIgnoreCase("")) {
                                        minutesInput.setText("0");
                                    }
                                }
                                // 0 minutes and 0 seconds is refused, so every item lasts at least
                                // one second.
                                if ((Integer.parseInt(minutesInput.getText().toString().trim())) == 0 && (Integer.parseInt(secondsInput.getText().toString().trim())) == 0) {
                                    BasicDialog basicDialog = new BasicDialog();
                                    basicDialog.showDialog(getActivity(), "Oops!", "Please add your journey for atleast 1 Sec", false, false, 0);
                                } else {
                                    if (frequencyInput.getVisibility() == View.VISIBLE) {
                                        // Minutes and seconds are stored as typed, not normalised:
                                        // 1 minute 90 seconds stays as 1 and 90 and only becomes
                                        // 150 s when the journey is saved.
                                        addItem(frequencyInput.getText().toString(),titleInput.getText().toString(), Integer.parseInt(minutesInput.getText().toString()), Integer.parseInt(secondsInput.getText().toString()), false,descriptionInput.getText().toString().trim());
                                        frequencyInput.setText("");
                                        frequencyInput.requestFocus();
                                    } else {
                                        // A sweep is kept as one string with the start and end
                                        // joined by a comma, such as "100,200".
                                        addItem(sweepStartInput.getText().toString() + "," + sweepEndInput.getText().toString(),titleInput.getText().toString(), Integer.parseInt(minutesInput.getText().toString()), Integer.parseInt(secondsInput.getText().toString()), true,descriptionInput.getText().toString().trim());
                                        sweepStartInput.setText("");
                                        sweepEndInput.setText("");
                                        sweepStartInput.requestFocus();
                                    }
                                    // Only the time fields are cleared, so the title and
                                    // description carry over to the next item.
                                    secondsInput.setText("");
                                    minutesInput.setText("");
                                    frequencyAdapter.notifyDataSetChanged();
                                }
                            }
                        }else{
                            minutesInput.setError(null);
                            titleInput.setError(null);
                            descriptionInput.setError(null);
                            secondsInput.setError(null);
                            frequencyInput.setError(null);
                            sweepStartInput.setError(null);
                            sweepEndInput.setError(null);
                            if (minutesInput.getText().toString().trim().isEmpty() && secondsInput.getText().toString().trim().isEmpty()) {
                                minutesInput.setError("Enter Minutes");
                                if (frequencyInput.getVisibility() == View.VISIBLE) {
                                    if (frequencyInput.getText().toString().isEmpty()) {
                                        frequencyInput.setError("Enter Frequency");
                                    }
                                } else {
                                    sweepStartInput.setError("Enter Frequency");
                                    sweepEndInput.setError("Enter Frequency");
                                }
                            } else if (frequencyInput.getVisibility() == View.VISIBLE && frequencyInput.getText().toString().trim().isEmpty()) {
                                frequencyInput.setError("Enter Frequency");
                            } else if (frequencyInput.getVisibility() == View.GONE && (sweepStartInput.getText().toString().trim().isEmpty() || sweepEndInput.getText().toString().trim().isEmpty())) {
                                sweepStartInput.setError("Enter Frequency");
                                sweepEndInput.setError("Enter Frequency");
                            } else {


                                if (secondsInput.getText().toString().equalsIgnoreCase("")) {
                                    secondsInput.setText("0");
                                }
                                if (Integer.parseInt(secondsInput.getText().toString().trim()) >= 0) {
                                    if (minutesInput.getText().toString().trim().equalsIgnoreCase("")) {
                                        minutesInput.setText("0");
                                    }
                                }
                                if ((Integer.parseInt(minutesInput.getText().toString().trim())) == 0 && (Integer.parseInt(secondsInput.getText().toString().trim())) == 0) {
                                    BasicDialog basicDialog = new BasicDialog();
                                    basicDialog.showDialog(getActivity(), "Oops!", "Please add your journey for atleast 1 Sec", false, false, 0);
                                } else {
                                    if (frequencyInput.getVisibility() == View.VISIBLE) {
                                        addItem(frequencyInput.getText().toString(),titleInput.getText().toString(), Integer.parseInt(minutesInput.getText().toString()), Integer.parseInt(secondsInput.getText().toString()), false,descriptionInput.getText().toString().trim());
                                        frequencyInput.setText("");
                                        frequencyInput.requestFocus();
                                    } else {
                                        addItem(sweepStartInput.getText().toString() + "," + sweepEndInput.getText().toString(),titleInput.getText().toString(), Integer.parseInt(minutesInput.getText().toString()), Integer.parseInt(secondsInput.getText().toString()), true,descriptionInput.getText().toString().trim());
                                        sweepStartInput.setText("");
                                        sweepEndInput.setText("");
                                        sweepStartInput.requestFocus();
                                    }

                                    secondsInput.setText("");
                                    minutesInput.setText("");
                                    frequencyAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }


                break;
            }
            // Applies the edit panel to the selected row. The time limits are those of adding (180 s
            // for a frequency, 7200 s for a sweep), and the sweep start must be below the sweep end.
            case R.id.edit_panel: {
                // With an empty list the edit panel tap does nothing.
                if(items.size() > 0){
                    editingItem = false;
                    addButton.setVisibility(View.VISIBLE);
                    minutesInput.setError(null);
                    secondsInput.setError(null);
                    frequencyInput.setError(null);
                    sweepStartInput.setError(null);
                    sweepEndInput.setError(null);
                    int minutes = 0;
                    if(!minutesInput.getText().toString().equalsIgnoreCase("")){
                        minutes = Integer.parseInt(minutesInput.getText().toString())*60;
                    }
                    int seconds = 0;
                    if(!secondsInput.getText().toString().equalsIgnoreCase("")){
                        seconds = Integer.parseInt(secondsInput.getText().toString());
                    }

                    if(frequencyInput.getVisibility() == View.VISIBLE && minutes+seconds > 180){
                        BasicDialog basicDialog = new BasicDialog();
                        basicDialog.showDialog(getActivity(), "Oops!", "Only 3 minutes maximum per line item.", false, false, 0);
                    } else if(frequencyInput.getVisibility() == View.GONE && minutes+seconds > 7200){
                        BasicDialog basicDialog = new BasicDialog();
                        basicDialog.showDialog(getActivity(), "Oops!", "Each sweep frequency can only have a maximum time allocation of 120 minutes.", false, false, 0);
                    }else {
                        // Unlike adding, editing needs the minutes field filled; an empty seconds
                        // field is then taken as 0.
                        if (minutesInput.getText().toString().trim().isEmpty()) {
                            minutesInput.setError("Enter Minutes");
                            if (frequencyInput.getVisibility() == View.VISIBLE) {
                                if (frequencyInput.getText().toString().isEmpty()) {
                                    frequencyInput.setError("Enter Frequency");
                                }
                            } else {
                                sweepStartInput.setError("Enter Frequency");
                                sweepEndInput.setError("Enter Frequency");
                            }
                        } else if (frequencyInput.getVisibility() == View.VISIBLE && frequencyInput.getText().toString().trim().isEmpty()) {
                            frequencyInput.setError("Enter Frequency");
                        } else if (frequencyInput.getVisibility() == View.GONE && (sweepStartInput.getText().toString().trim().isEmpty() || sweepEndInput.getText().toString().trim().isEmpty())) {
                            sweepStartInput.setError("Enter Frequency");
                            sweepEndInput.setError("Enter Frequency");
                        } else if (frequencyInput.getVisibility() == View.GONE && Double.parseDouble(sweepStartInput.getText().toString()) >= Double.parseDouble(sweepEndInput.getText().toString())) {
                            sweepEndInput.setError("Enter Frequency greater than First Frequency");
                        } else {
                            if (secondsInput.getText().toString().equalsIgnoreCase("")) {
                                secondsInput.setText("0");
                            }
                            if ((Integer.parseInt(minutesInput.getText().toString().trim())) == 0 && (Integer.parseInt(secondsInput.getText().toString().trim())) == 0) {
                                BasicDialog basicDialog = new BasicDialog();
                                basicDialog.showDialog(getActivity(), "Oops!", "Please add your journey for atleast 1 Sec", false, false, 0);
                            } else {

                                if (frequencyInput.getVisibility() == View.GONE && Double.parseDouble(sweepStartInput.getText().toString()) >= Double.parseDouble(sweepEndInput.getText().toString())) {
                                    sweepEndInput.setError("Enter Frequency greater than First Frequency");
                                } else {

                                    // The row being edited is the adapter's first selected
                                    // position; selectItem keeps at most one selected.
                                    int editedPosition = frequencyAdapter.getFirstSelectedPosition();
                                    // Read before updateItem overwrites isRange, so the clearing
                                    // below matches the kind the row had before the edit.
                                    boolean wasRange = items.get(editedPosition).isRange();

                                    if (frequencyInput.getVisibility() == View.VISIBLE) {
                                        updateItem(frequencyInput.getText().toString(), titleInput.getText().toString(),Integer.parseInt(minutesInput.getText().toString()), Integer.parseInt(secondsInput.getText().toString()), false, descriptionInput.getText().toString().trim(), editedPosition);
                                        frequencyInput.setText("");
                                        frequencyInput.requestFocus();
                                    } else {
                                        updateItem(sweepStartInput.getText().toString() + "," + sweepEndInput.getText().toString(),titleInput.getText().toString(), Integer.parseInt(minutesInput.getText().toString()), Integer.parseInt(secondsInput.getText().toString()), true, descriptionInput.getText().toString().trim(), editedPosition);
                                        sweepStartInput.setText("");
                                        sweepEndInput.setText("");
                                        sweepStartInput.requestFocus();
                                    }

                                    // Resets the adapter's own edit state so no row keeps its
                                    // editing look.
                                    frequencyAdapter.editPosition = 0;
                                    itemListContainer.clearFocus();
                                    frequencyAdapter.editing = false;

                                    secondsInput.setText("");
                                    minutesInput.setText("");
                                    if (wasRange) {
                                        sweepStartInput.setText("");
                                        sweepEndInput.setText("");
                                    } else {
                                        frequencyInput.setText("");
                                    }
                                    // The selection is cleared so the next tap on this row opens
                                    // the edit panel again.
                                    frequencyAdapter.resetSelection();
                                    frequencyAdapter.notifyDataSetChanged();

                                    editPanel.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }

                break;
            }
            case R.id.button_help_video: {
                // Opens the help video in YouTubePlayerActivity, passing its id as the "videoId"
                // extra.
                Intent intent = new Intent(getActivity(), YouTubePlayerActivity.class);
                intent.putExtra("videoId", "ethfE43_LrQ");
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Builds a new ItemModal with the same fields, so later edits to the copy leave the original
     * unchanged, and appends it to the end of the list.
     */
    private void duplicateItem(ItemModal item) {
        ItemModal tempItem = new ItemModal();
        tempItem.setFrquency(item.getFrquency());
        tempItem.setMinutes(item.getMinutes());
        tempItem.setIsRange(item.isRange());
        tempItem.setSeconds(item.getSeconds());
        tempItem.setName(item.getName());
        tempItem.setDescription(item.getDescription());
        items.add(tempItem);
        frequencyAdapter.notifyDataSetChanged();
    }

    /**
     * Appends one row to items and redraws the list; the caller has already checked the inputs.
     */
    private void addItem(String freq, String name,int mins, int sec, boolean isRange, String description) {
        ItemModal model = new ItemModal();
        model.setFrquency(freq);
        model.setMinutes(mins);
        model.setIsRange(isRange);
        model.setSeconds(sec);
        model.setName(name);
        model.setDescription(description);
        items.add(model);
        frequencyAdapter.notifyDataSetChanged();
    }

    /**
     * Changes the ItemModal at position in place; the set call puts back the same object.
     */
    private void updateItem(String freq, String name,int mins, int sec, boolean isRange, String description, int position) {
        ItemModal model = items.get(position);
        model.setFrquency(freq);
        model.setMinutes(mins);
        model.setIsRange(isRange);
        model.setSeconds(sec);
        model.setName(name);
        model.setDescription(description);
        items.set(position, model);
        frequencyAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the single-frequency field and tab look, hides the sweep fields and gives focus to the
     * frequency field.
     */
    private void showFrequencyInput() {
        frequencyTabIcon.setBackgroundResource(R.drawable.sweep_freq_selected);
        sweepTabIcon.setBackgroundResource(R.drawable.sweep_freq_deselected);
        frequencyTabText.setTextColor(getActivity().getResources().getColor(R.color.white));
        sweepTabText.setTextColor(getActivity().getResources().getColor(2131624130));
        frequencyTab.setBackgroundResource(R.drawable.transparent_square_tab);
        sweepTab.setBackgroundResource(R.drawable.btn_bg);
        frequencyInput.setVisibility(View.VISIBLE);
        sweepStartInput.setVisibility(View.GONE);
        sweepEndInput.setVisibility(View.GONE);
        sweepStartInput.clearFocus();
        sweepEndInput.clearFocus();
        minutesInput.clearFocus();
        secondsInput.clearFocus();
        titleInput.clearFocus();
        descriptionInput.clearFocus();
        frequencyInput.requestFocus();
    }

    /**
     * Shows the sweep fields and tab look, hides the single-frequency field and ends with focus on
     * the sweep start field.
     */
    private void showSweepInput() {
        sweepStartInput.requestFocus();
        frequencyTabIcon.setBackgroundResource(R.drawable.sweep_freq_deselected);
        sweepTabIcon.setBackgroundResource(R.drawable.sweep_freq_selected);
        frequencyTabText.setTextColor(getActivity().getResources().getColor(2131624130));
        sweepTabText.setTextColor(getActivity().getResources().getColor(R.color.white));
        frequencyInput.setVisibility(View.GONE);
        sweepStartInput.setVisibility(View.VISIBLE);
        sweepEndInput.setVisibility(View.VISIBLE);
        frequencyTab.setBackgroundResource(R.drawable.btn_bg);
        sweepTab.setBackgroundResource(R.drawable.transparent_square_tab);
        frequencyInput.clearFocus();
        minutesInput.clearFocus();
        secondsInput.clearFocus();
        titleInput.clearFocus();
        descriptionInput.clearFocus();
        sweepStartInput.requestFocus();
    }

    /**
     * Set by the drag callback and cleared by resetRunnable.
     */
    private boolean reordering;
    private boolean textChanged = false;

    /**
     * Removes the journey through FirebaseManager and JourneyRealmHelper, then deletes each
     * phase's coil file found by journey and phase name, and posts a change event.
     */
    private void deleteJourney(){
        FirebaseManager.getInstance().deleteCustomJourney(getActivity(), journey);
        JourneyRealmHelper.deleteJourney(journey);

        for (JourneyPhase phase : journey.getPhases()){
            File f = FileUtils.findCoilFile(journey, phase.getPhaseName(), null);
            if(f != null){
                f.delete();
            }
        }
        postChangeEvent();
    }

    /**
     * Builds a new custom Journey from the form and items, stores it, generates each phase and
     * posts a change event, with a progress dialog shown for the whole run.
     */
    private void saveNewJourney(String journeyId) {
        ProgressBarDialog.show(getActivity(), "");
        journey = new Journey();
        // A random UUID gives the new journey its id.
        journey.setJourneyId(UUID.randomUUID().toString());
        // A later save updates this journey instead of making another one.
        this.journeyId = journey.getJourneyId();
        journey.setJourneyName(titleInput.getText().toString());
        journey.setDescription(descriptionInput.getText().toString());
        journey.setDateAdded(System.currentTimeMillis());
        journey.setCustom(true);
        if(betaSwitch.getChecked() == IconSwitch.Checked.RIGHT){
            journey.setBeta(true);
        }else{
            journey.setBeta(false);
        }
        // Phases are rebuilt from items on each save, one phase per row.
        journey.getPhases().clear();
        for(int i = 0; i < items.size(); i++){
            ItemModal item = items.get(i);
            JourneyPhase phase = new JourneyPhase();
            // Names follow list order, "Phase 1", "Phase 2" and so on, so moving a row changes
            // which name its phase gets.
            phase.setPhaseName("Phase " + (i + 1));
            phase.setHz(item.getFrquency());
            // Total length is minutes times 60 plus seconds: 2 minutes and 30 seconds give 150.
            int minuteSeconds = item.getMinutes() * 60;
            int secs = minuteSeconds + item.getSeconds();
            phase.setLengthSecondsTotal(secs);
            journey.getPhases().add(phase);
        }
        // The journey is stored locally and sent to FirebaseManager before any phase is generated.
        JourneyRealmHelper.saveJourney(journey);
        FirebaseManager.getInstance().saveCustomJourney(getActivity(), journey);

        for (JourneyPhase phase: journey.getPhases()){
            JourneyManager.getInstance().generatePhase(journey, phase);
        }
        ProgressBarDialog.dismiss(getActivity());
        postChangeEvent();
    }

    /**
     * Rewrites the loaded journey from the form and items, deletes the old coil files, sends the
     * change to FirebaseManager, regenerates each phase and posts a change event.
     */
    private void updateJourney(String journeyId) {
        ProgressBarDialog.show(getActivity(), "");

        // Old coil files are found by phase name and deleted before the phases are rebuilt, since
        // the new list reuses the names "Phase 1", "Phase 2" and so on.
        if(journey != null) {
            for (JourneyPhase phase : journey.getPhases()) {
                File f = FileUtils.findCoilFile(journey, phase.getPhaseName(), null);
                if (f != null) {
                    f.delete();
                }
            }
        }
        DataLogin user = AppController.getInstance().getDataLogin();

        journey.setJourneyName(titleInput.getText().toString());
        journey.setDescription(descriptionInput.getText().toString());
        // The first profile's email is used, and the "Email" value in Prefs takes over when that
        // email is empty.
        String email = user.getProfiles().get(0).getEmail().isEmpty() ? Prefs.getInstance(MyApplication.getInstance()).getString("Email", "") : user.getProfiles().get(0).getEmail();
        journey.setSharedBy(email);
        journey.setShared(true);
        journey.setDateModified(System.currentTimeMillis());
        if(betaSwitch.getChecked() == IconSwitch.Checked.RIGHT){
            journey.setBeta(true);
        }else{
            journey.setBeta(false);
        }
        // The old phases are dropped and rebuilt from items in the same way as saveNewJourney.
        journey.getPhases().clear();
        for(int i = 0; i < items.size(); i++){
            ItemModal item = items.get(i);
            JourneyPhase phase = new JourneyPhase();
            phase.setPhaseName("Phase " + (i + 1));
            phase.setHz(item.getFrquency());
            int minuteSeconds = item.getMinutes() * 60;
            int secs = minuteSeconds + item.getSeconds();
            phase.setLengthSecondsTotal(secs);
            journey.getPhases().add(phase);
        }
        FirebaseManager.getInstance().updateCustomJourney(getActivity(), journey);

        // Phases are generated only after the update is handed to FirebaseManager.
        for (JourneyPhase phase: journey.getPhases()){
            JourneyManager.getInstance().generatePhase(journey, phase);
        }
        ProgressBarDialog.dismiss(getActivity());
        postChangeEvent();
    }

    /**
     * Posts only when some subscriber is registered for CustomJourneyChangeEvent; without one no
     * event is made.
     */
    private void postChangeEvent() {
        if (EventBus.getDefault().hasSubscriberForEvent(CustomJourneyChangeEvent.class)) {
            CustomJourneyChangeEvent event = new CustomJourneyChangeEvent("Journey is being generated");
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Replaces the contents of fragContainer with slide animations; without addToBackStack, back
     * does not return to this screen.
     */
    private void showFragment(Fragment fragment, String tag) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.right_to_left_entry, R.anim.left_to_right_exit);
        ft.replace(R.id.fragContainer, fragment, tag);
        ft.commit();
    }

    /**
     * Null for a new journey until its first save; set in onCreateView when an "id" is given and
     * by saveNewJourney.
     */
    private Journey journey;

    /**
     * Turns each saved phase back into a row, splitting its total seconds into minutes and seconds
     * and marking it a range when its Hz string parses to more than one value.
     */
    private void loadJourney(){
        titleText.setText(journey.getJourneyName());

        titleInput.setText(journey.getJourneyName());
        descriptionInput.setText(journey.getDescription());
        for(JourneyPhase phase : journey.getPhases()){
            ItemModal item = new ItemModal();
            // The cast applies before the division, so both are integer operations: 150 s gives
            // 150 / 60 = 2 minutes and 150 % 60 = 30 seconds.
            item.setMinutes((int) phase.getLengthSecondsTotal()/60);
            item.setSeconds((int) phase.getLengthSecondsTotal()%60);
            item.setFrquency(phase.getHz());
            double[]freqs = Utils.parseDoubleArray(phase.getHz());
            // A phase whose Hz string yields a null array from parseDoubleArray is not added to
            // the list.
            if(freqs != null) {
                if (freqs.length > 1) {
                    item.setIsRange(true);
                } else {
                    item.setIsRange(false);
                }
                items.add(item);
            }
        }
        // The adapter already holds items, so one redraw shows every loaded row.
        frequencyAdapter.notifyDataSetChanged();

    }


}
