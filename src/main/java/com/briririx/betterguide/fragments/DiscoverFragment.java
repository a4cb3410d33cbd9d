/*
 * Shows the journeys kept in the local Realm store and sends taps on them to sharing, custom
 * editing, access checks or playback screens in MainActivity. The list is filled once when the
 * view is made. After that, EventBus events for sync progress, sync state and finished custom
 * loads keep it current, and these arrive only between onStart and onStop. A WeakHandler runs two
 * delayed jobs: a syncing notice three seconds after the view is made, and permission, update and
 * what's-new checks five seconds after every resume. Protected journeys go through
 * AccessProtectedJourneyDialog, which reports its result back through this fragment's listener
 * callbacks.
 */
package com.briririx.betterguide.fragments;

import android.graphics.Point;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briririx.betterguide.MyApplication;
import com.briririx.betterguide.R;
import com.briririx.betterguide.activities.MainActivity;
import com.briririx.betterguide.adapter.DiscoverAdapter;
import com.briririx.betterguide.database.JourneyRealmHelper;
import com.briririx.betterguide.dialogs.AccessProtectedJourneyDialog;
import com.briririx.betterguide.dialogs.BasicDialog;
import com.briririx.betterguide.dialogs.ShareJourneyDialog;
import com.briririx.betterguide.dialogs.UpdateDialog;
import com.briririx.betterguide.dialogs.WhatsNewDialog;
import com.briririx.betterguide.events.CustomJourneyLoadCompleteEvent;
import com.briririx.betterguide.events.NoNetworkEvent;
import com.briririx.betterguide.events.SyncProgressEvent;
import com.briririx.betterguide.events.SyncStateEvent;
import com.briririx.betterguide.helpers.DownloadHelper;
import com.briririx.betterguide.helpers.MarshMallowPermission;
import com.briririx.betterguide.interfaces.DiscoverRecyclerItemListener;
import com.briririx.betterguide.manager.AppController;
import com.briririx.betterguide.manager.BetterConstants;
import com.briririx.betterguide.manager.FirebaseManager;
import com.briririx.betterguide.manager.PrefsManager;
import com.briririx.betterguide.manager.SettingsManager;
import com.briririx.betterguide.manager.SoundMeter;
import com.briririx.betterguide.models.Journey;
import com.briririx.betterguide.models.UpdateChecker;
import com.briririx.betterguide.services.BetterGuideService;
import com.badoo.mobile.util.WeakHandler;

import java.util.ArrayList;

import org.aviran.cookiebar2.CookieBar;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rmn.androidscreenlibrary.ASSL;

/**
 * Serves both as the listener for the protected-journey password dialog and as the item listener
 * handed to DiscoverAdapter.
 */
public class DiscoverFragment extends Fragment implements AccessProtectedJourneyDialog.ProtectedJourneyDialogListener, DiscoverRecyclerItemListener {

    private static final String TAG = DiscoverFragment.class.getName();

    private TextView statusView;
    private MainActivity mainActivity;
    private MarshMallowPermission permission;

    private RecyclerView recyclerView;
    private DiscoverAdapter adapter;
    /**
     * Backing list shared with DiscoverAdapter; it is never reassigned, only cleared, refilled or
     * updated in place, after which the adapter is notified.
     */
    private ArrayList<Journey> journeys = new ArrayList<>();
    /**
     * Holds the delayed jobs posted from onCreateView and onResume; onDestroy clears all of them.
     */
    private WeakHandler handler = new WeakHandler();
    /**
     * Time in milliseconds of the last reload done by onCustomJourneyLoadCompleteEvent; it starts
     * at zero, so the first such event always reloads.
     */
    private long lastLoadTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(2130968674, container, false);

        // Must run before loadJourneys, which configures the RecyclerView that this call looks up.
        bindRecyclerView(rootView);

        mainActivity = ((MainActivity)getActivity());
        // Marks Discover as selected in MainActivity, using the enum constant's name as the id.
        mainActivity.selectJourneyById(BetterConstants.journeys.DISCOVER.name());

        statusView = (TextView) rootView.findViewById(R.id.statusTextView);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // On displays narrower than 1536 pixels the container layout is handed to ASSL with the
        // values 1134 and 720; wider screens keep the layout as inflated.
        if (width < 1536) {
            RelativeLayout relative = (RelativeLayout) rootView.findViewById(R.id.container);
            ASSL assl = new ASSL(getActivity(), relative, 1134, 720, false);
        }

        statusView.setVisibility(View.GONE);

        loadJourneys();

        // Three seconds after the view is made, the syncing notice appears only if AppController
        // reports that it is playing; the job is dropped if the fragment is destroyed first.
        handler.postDelayed(() ->{
            if(AppController.getInstance().isPlaying()){
                showSyncingDialog();
            }
        }, 3000);

        return rootView;
    }

    /**
     * Bottom CookieBar that stays up for up to three minutes (3 * 60 * 1000 = 180000 ms) unless
     * dismissed; its action dismisses it through the current activity.
     */
    private void showSyncingDialog(){
        CookieBar.build(getActivity())
                .setTitle("Syncing Custom Journeys")
                .setMessage("You can dismiss this dialog and we will let you know when they are ready")
                .setIcon(2130837745)
                .setIconAnimation(2131099655)
                .setTitleColor(R.color.white)
                .setMessageColor(R.color.white)
                .setActionColor(R.color.white)
                .setBackgroundColor(2131623963)
                .setCookiePosition(Gravity.BOTTOM)
                .setDuration(3 * 60 * 1000)
                .setAction("Dismiss", () -> CookieBar.dismiss(getActivity()))
                .show();
    }

    /**
     * Five-second bottom CookieBar, built on mainActivity, confirming that custom journeys are
     * synced.
     */
    private void showSyncReadyDialog(){
        CookieBar.build(mainActivity)
                .setTitle("Ready!")
                .setMessage("Your custom journeys are now synced")
                .setIcon(2130837699)
                .setTitleColor(R.color.white)
                .setMessageColor(R.color.white)
                .setActionColor(R.color.white)
                .setBackgroundColor(2131623963)
                .setCookiePosition(Gravity.BOTTOM)
                .setDuration(5 * 1000)
                .setAction("Dismiss", () -> CookieBar.dismiss(getActivity()))
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sound is re-enabled on every resume, before the delayed checks below run.
        AppController.getInstance().setSoundEnabled(true);

        // permission, sync and update checks run after a short delay
        handler.postDelayed(() -> {
            permission = new MarshMallowPermission(getActivity());
            // The SoundMeter is started, and MyApplication marked initialized, only when
            // record-audio permission is already held; nothing here asks for it.
            if(permission.hasRecordAudioPermission()){
                SoundMeter.getInstance().start();
                MyApplication.initialized = true;
            }

            FirebaseManager.getInstance().listenToUpdates();

            UpdateChecker updateChecker = AppController.getInstance().getUpdateChecker();
            if(updateChecker != null){
                // The what's-new dialog is considered only when no update is pending, so a user on
                // an older build gets the update prompt instead.
                if(!updateChecker.isUpdateAvailable()) {
                    // The version code is stored before the dialog shows, so each version triggers
                    // it once: with 10 stored and 12 latest the dialog appears and 12 is saved,
                    // and on the next resume 12 < 12 is false.
                    if (updateChecker.isMajorUpdate() && PrefsManager.getInstance().getWhatsNewVersionCode() < updateChecker.getLatestVersionCode()) {
                        PrefsManager.getInstance().setWhatsNewVersionCode(updateChecker.getLatestVersionCode());
                        new WhatsNewDialog().show(getActivity(), AppController.getInstance().getUpdateChecker().getWhatsNewNotes());
                    }
                }

                // The same once-per-version rule applies to the update prompt, tracked in its own
                // preference so it does not touch the what's-new record.
                if(updateChecker.isUpdateAvailable() && PrefsManager.getInstance().getUpdatePromptVersionCode() < updateChecker.getLatestVersionCode()){
                    PrefsManager.getInstance().setUpdatePromptVersionCode(updateChecker.getLatestVersionCode());
                    new UpdateDialog().show(getActivity(),"Update Available", AppController.getInstance().getUpdateChecker().getReleaseNotes());
                }
            }
        }, 5000);

    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Removes every pending delayed job, so neither the syncing notice nor the resume checks
        // run after the fragment is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits event delivery to the time the
        // fragment is started; MAIN mode delivers each event on the UI thread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop(){
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Finds the row for the synced journey by case-insensitive id and passes the progress, cast to
     * an int, to the adapter; when no row matches, the adapter receives -1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncProgressEvent(SyncProgressEvent event){
        int index = -1;
        for(int i=0;i<journeys.size();i++){
            Journey journey = journeys.get(i);
            if(journey.getJourneyId().equalsIgnoreCase(event.getJourney().getJourneyId())){
                index = i;
                break;
            }
        }
        adapter.updateProgress(index, (int)event.getProgress());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncStateEvent(SyncStateEvent event){
        // A state event that carries no journey refreshes every row.
        if(event.getJourney() == null){
            adapter.notifyDataSetChanged();
        }else{
            // The journey is read again from Realm, so the row shows its stored state rather than
            // the object carried by the event.
            Journey journey = JourneyRealmHelper.getJourney(event.getJourney().getJourneyId());
            int index = -1;
            for(int i=0;i<journeys.size();i++){
                Journey j = journeys.get(i);
                if(j.getJourneyId().equalsIgnoreCase(event.getJourney().getJourneyId())){
                    index = i;
                    break;
                }
            }
            // A journey not in the list (index -1) has no row to refresh.
            if (index != -1) {
                journeys.set(index, journey);
                adapter.notifyItemChanged(index);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCustomJourneyLoadCompleteEvent(CustomJourneyLoadCompleteEvent event){
        // Reloads at most once every three seconds. With the last reload at 10000 ms, an event at
        // 12000 ms is skipped (13000 is not less than 12000), while one at 13001 ms reloads. The
        // ready notice below shows on every event, reloaded or not.
        if(lastLoadTime + 3000 < System.currentTimeMillis()){
            lastLoadTime = System.currentTimeMillis();
            journeys.clear();
            journeys.addAll(JourneyRealmHelper.getAllJourneys());
            adapter.notifyDataSetChanged();
        }
        showSyncReadyDialog();
    }

    private void bindRecyclerView(View layout){
        recyclerView = (RecyclerView) layout.findViewById(R.id.journeys_list);
    }

    /**
     * Fills the shared list from Realm and sets up a vertical list with nested scrolling turned
     * off; the adapter gets the same list object and this fragment as its item listener.
     */
    private void loadJourneys(){
        journeys.clear();
        journeys.addAll(JourneyRealmHelper.getAllJourneys());

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new DiscoverAdapter(getActivity(), journeys, this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Sharing needs a connection. When offline, a NoNetworkEvent is posted only if something
     * subscribes to it; otherwise the tap does nothing.
     */
    @Override
    public void onDiscoverItemClicked(int position) {
        if(AppController.getInstance().getNetworkState() != NetworkInfo.State.CONNECTED){
            if(EventBus.getDefault().hasSubscriberForEvent(NoNetworkEvent.class)) {
                NoNetworkEvent event = new NoNetworkEvent("No Internet Connection!", "You need an internet connection to share a journey. Please connect to the internet and try again");
                EventBus.getDefault().post(event);
            }
        }else {
            Journey journey = adapter.getJourney(position);
            new ShareJourneyDialog().show(getActivity(), journey);
        }
    }

    /**
     * A long press opens the custom-journey screen for that row, with no network or access check.
     */
    @Override
    public void onDiscoverItemLongClicked(int position) {
        Journey journey = adapter.getJourney(position);
        mainActivity.openCustomJourneyFor(journey);
    }

    /**
     * Negative positions are ignored, and custom journeys open directly. In playback mode 2, if
     * the journey has missing tracks and BetterGuideService is already playing it, nothing
     * happens. With missing tracks in any other case, AppController is told the journey changed.
     * Without missing tracks, it goes on to the access check. In every other mode the access check
     * runs without looking at tracks.
     */
    @Override
    public void onDiscoverItemAction(int position) {
        if(position >= 0){
            Journey journey = adapter.getJourney(position);
            if (journey.isCustom()) {
                mainActivity.openJourneyGeneric(journey);
                return;
            }else {
                boolean hasMissingTracks = DownloadHelper.hasMissingTracks(journey);
                if(SettingsManager.getInstance().getPlaybackMode() == 2){
                    if(!hasMissingTracks || BetterGuideService.currentJourney == null || !journey.getJourneyId().equalsIgnoreCase(BetterGuideService.currentJourney.getJourneyId())){
                        if(hasMissingTracks){
                            AppController.getInstance().onJourneyChanged(journey);
                        }else{
                            // A protected journey needs stored protected access or a password
                            // entered in the dialog; otherwise GENERALDETOX opens its step screen
                            // and every other journey opens the generic screen.
                            if (journey.isProtected() && !PrefsManager.getInstance().hasProtectedAccess()) {
                                AccessProtectedJourneyDialog dialog = new AccessProtectedJourneyDialog(getActivity(), journey, this);
                                dialog.show();
                            } else {
                                if (journey.getJourneyId().equalsIgnoreCase(BetterConstants.journeys.GENERALDETOX.name())) {
                                    mainActivity.openJourneySteps(journey);
                                } else {
                                    mainActivity.openJourneyGeneric(journey);
                                }
                            }
                        }
                    }
                }else {
                    if (journey.isProtected() && !PrefsManager.getInstance().hasProtectedAccess()) {
                        AccessProtectedJourneyDialog dialog = new AccessProtectedJourneyDialog(getActivity(), journey, this);
                        dialog.show();
                    } else {
                        if (journey.getJourneyId().equalsIgnoreCase(BetterConstants.journeys.GENERALDETOX.name())) {
                            mainActivity.openJourneySteps(journey);
                        } else {
                            mainActivity.openJourneyGeneric(journey);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onAccessGranted(Journey journey) {
        // After a correct password the journey opens on the generic screen, even GENERALDETOX,
        // which otherwise goes to its step screen.
        mainActivity.openJourneyGeneric(journey);
    }

    @Override
    public void onAccessDenied(Journey journey) {
        BasicDialog dialog = new BasicDialog();
        // Tells the user the password was wrong; the journey is not opened.
        dialog.showDialog(getActivity(), "Authentication failed", "The password you entered for this journey is incorrect", false, false, 0);
    }

}
