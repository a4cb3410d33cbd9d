/*
 * A single shared controller holds app-wide state: flags for readiness, playback, syncing and
 * sound, the config, an update checker, the device name and a voice-analysis log buffer. init must
 * run first, because starting services and reading preferences use the Context it stores. After
 * init, connectivity events arrive on the ThreadManager executor and update the network fields.
 * Each time the network becomes connected while FirebaseManager reports a login,
 * BetterGuideService is asked to sync and to generate.
 */
package com.briririx.betterguide.manager;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.helpers.StringBuilderPlus;
import com.briririx.betterguide.helpers.Utils;
import com.briririx.betterguide.models.Config;
import com.briririx.betterguide.models.DataLogin;
import com.briririx.betterguide.models.Journey;
import com.briririx.betterguide.models.UpdateChecker;
import com.briririx.betterguide.models.UserItem;
import com.briririx.betterguide.models.VoiceAnalysisItem;
import com.briririx.betterguide.services.BetterGuideService;
import com.briririx.betterguide.tasks.CustomTrackGeneratorTask;
import com.crashlytics.android.Crashlytics;
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;
import com.jaredrummler.android.device.DeviceName;

import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class AppController {

    private static final String logTag
            = AppController.class.getName();
    /**
     * Created by the first getInstance call and returned unchanged by every later call.
     */
    private static AppController instance;
    private Config config = new Config();
    private Context context;
    private UpdateChecker updateChecker;

    /**
     * Null until the first connectivity event arrives after init.
     */
    private NetworkInfo.State networkState;
    /**
     * Holds the state from the event before the latest one, so a change into CONNECTED can be told
     * apart from a repeated CONNECTED event.
     */
    private NetworkInfo.State previousNetworkState;
    private boolean wifiConnected;
    private boolean enabled = false;
    private boolean ready;
    private boolean playing;
    private HashMap<String, CustomTrackGeneratorTask> trackGenerators = new HashMap<>();
    private boolean soundEnabled = true;
    private boolean syncing;
    private boolean journeyChanged;
    private ArrayList<VoiceAnalysisItem> voiceAnalysisItems = new ArrayList<>();
    private ArrayList<UserItem> userItems = new ArrayList<>();
    /**
     * Replaced with a new builder by each resetAnalysisLog call.
     */
    private StringBuilderPlus vaResultsBuilder;
    private String deviceName;

    private AppController() {

    }

    public static AppController getInstance() {
        if (instance == null) {
            instance = new AppController();
        }

        return instance;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * Returns the field itself, not a copy, so changes made by a caller are seen by every other
     * user of the controller.
     */
    public ArrayList<VoiceAnalysisItem> getVoiceAnalysisItems() {
        return voiceAnalysisItems;
    }

    public ArrayList<UserItem> getUserItems() {
        return userItems;
    }

    public boolean isSyncing() {
        return syncing;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setJourneyChanged(boolean journeyChanged) {
        this.journeyChanged = journeyChanged;
    }

    /**
     * Any exception from parsing the URL or starting the activity is sent to Crashlytics and not
     * rethrown, so callers never see the failure.
     */
    public void openUrl(String url) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(browserIntent);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public NetworkInfo.State getNetworkState() {
        return  networkState;
    }

    /**
     * Sends two separate start requests to the same service, "sync" and then "generate"; needs
     * init to have set the context.
     */
    public void onNetworkConnected() {
        context.startService(new Intent(context, BetterGuideService.class).setAction("sync"));
        context.startService(new Intent(context, BetterGuideService.class).setAction("generate"));
    }

    public void onJourneyChanged(Journey journey) {
        // Only the journey id travels to the service, as the "data" extra; journey must not be
        // null.
        context.startService(new Intent(context, BetterGuideService.class).setAction("syncjourney").putExtra("data", journey.getJourneyId()));
    }

    private void observeNetwork() {

        // Both subscription and callbacks run on the ThreadManager executor, so the network fields
        // are written off the main thread.
        ReactiveNetwork.observeNetworkConnectivity(context)
                .subscribeOn(Schedulers.from(ThreadManager.getInstance().getExecutor()))
                .observeOn(Schedulers.from(ThreadManager.getInstance().getExecutor()))
                .subscribe(connectivity -> {
                    NetworkInfo.State state = connectivity.state();
                    previousNetworkState = networkState;
                    networkState = state;

                    wifiConnected = connectivity.type() == ConnectivityManager.TYPE_WIFI;

                    // DISCONNECTED then CONNECTED while logged in starts the sync; CONNECTED then
                    // CONNECTED again does not. On the first event previousNetworkState is null,
                    // so a network that is already connected at startup also starts it.
                    if (networkState == NetworkInfo.State.CONNECTED && previousNetworkState != NetworkInfo.State.CONNECTED && FirebaseManager.getInstance().isLoggedIn()) {
                        onNetworkConnected();
                    }

                });
    }

    public DataLogin getDataLogin() {
        // Reads the object stored under the "dataLogin" key through Prefs, using the context from
        // init.
        return Prefs.getInstance(context).getObject("dataLogin", DataLogin.class);
    }

    /**
     * Starts a fresh log: deletes the "vaResults" text file, creates an empty builder and writes
     * the current time as its first entry.
     */
    public void resetAnalysisLog() {
        Utils.deleteTextFile( "vaResults");
        vaResultsBuilder = new StringBuilderPlus();
        // The pattern gives abbreviated weekday, day, abbreviated month, year and 24-hour time,
        // with names in the device's default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, d MMM yyyy, HH:mm");
        String currentDateAndTime = simpleDateFormat.format(Calendar.getInstance().getTime());
        getAnalysisLog().append(currentDateAndTime);
    }

    /**
     * Null until resetAnalysisLog has run at least once.
     */
    public StringBuilderPlus getAnalysisLog() {
        return vaResultsBuilder;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public UpdateChecker getUpdateChecker() {
        return updateChecker;
    }

    public void setUpdateChecker(UpdateChecker updateChecker) {
        this.updateChecker = updateChecker;
    }

    /**
     * Stores the context before the other steps, because observeNetwork and later service calls
     * depend on it.
     */
    public void init(Context context) {
        this.context = context;

        // The name is looked up asynchronously, so getDeviceName returns null until this callback
        // has run.
        DeviceName.with(this.context).request((info, error) -> {
            deviceName = info.marketName;
        });

        observeNetwork();

        // Replaces any checker set earlier through setUpdateChecker each time init runs.
        updateChecker = new UpdateChecker("4.1.0.1", 4101, "", null, false);
    }
}
