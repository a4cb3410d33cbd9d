/*
 * Connects the app to the Firebase Realtime Database. It signs in anonymously, attaches value
 * listeners to the journey, history, shared, config, version and account-gated nodes, and writes
 * journeys, history items, user records and voice-analysis results. init must come first: it
 * stores the context that Prefs reads and turns on disk persistence before any other database use,
 * and a successful sign-in then wipes the local Realm journey data and asks JourneyManager to
 * reload. Most listener callbacks parse their snapshot in an AsyncJob background task and store
 * the result in Realm or AppController; the history and custom-journey listeners then post
 * EventBus completion events. Each listener is kept beside its reference in paired fields so
 * removeListeners can detach it, and the write methods log failures to Crashlytics, with
 * custom-journey writes also showing a dialog.
 */
package com.briririx.betterguide.manager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.briririx.betterguide.MyApplication;
import com.briririx.betterguide.database.HistoryRealmHelper;
import com.briririx.betterguide.database.JourneyRealmHelper;
import com.briririx.betterguide.dialogs.BasicDialog;
import com.briririx.betterguide.events.CustomJourneyLoadCompleteEvent;
import com.briririx.betterguide.events.HistoryLoadCompleteEvent;
import com.briririx.betterguide.events.UpdaterEvent;
import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.models.Config;
import com.briririx.betterguide.models.DataLogin;
import com.briririx.betterguide.models.HistoryItem;
import com.briririx.betterguide.models.Journey;
import com.briririx.betterguide.models.JourneyPhase;
import com.briririx.betterguide.models.UpdateChecker;
import com.briririx.betterguide.models.UserItem;
import com.briririx.betterguide.models.VoiceAnalysisItem;
import com.arasthel.asyncjob.AsyncJob;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class FirebaseManager {

    private static final String TAG = FirebaseManager.class.getSimpleName();
    /**
     * Each listened path is held as a reference and listener pair so removeListeners can hand the
     * same listener back to the reference it was added to. The write methods also reassign several
     * of these references (history, custom journeys, voice analysis, users), so after a write a
     * field may point at the path just written.
     */
    private DatabaseReference journeysRef;
    private ValueEventListener journeysListener;
    private DatabaseReference customJourneysRef;
    private ValueEventListener customJourneysListener;
    private DatabaseReference journeyRefFallback;
    private ValueEventListener journeyListenerFallback;
    private DatabaseReference sharedJourneysRefForEmail;
    private ValueEventListener sharedJourneysListenerForEmail;
    private DatabaseReference otherSharedJourneysRef;
    private ValueEventListener otherSharedJourneysListener;
    private DatabaseReference sharedJourneysRef;
    private ValueEventListener sharedJourneysListener;
    private DatabaseReference tracksRef;
    private ValueEventListener tracksListener;
    private DatabaseReference historyRef;
    private ValueEventListener historyListener;
    private DatabaseReference voiceAnalysisRef;
    private ValueEventListener voiceAnalysisListener;
    private DatabaseReference userRef;
    private ValueEventListener userListener;
    private DatabaseReference configRef;
    private ValueEventListener configListener;
    private DatabaseReference versionRef;
    private ValueEventListener versionListener;
    private DatabaseReference extraDeepsRef;
    private ValueEventListener extraDeepsListener;
    // the listeners that fill a list afresh on each change take their changes one at a time
    private final ExecutorService listJobs = Executors.newSingleThreadExecutor();
    private FirebaseAuth auth;
    private Context context;
    /**
     * Set to true only by startListening; nothing in this class sets it back to false,
     * removeListeners included. refreshIfLoggedIn reads it.
     */
    private boolean loggedIn = false;
    private static FirebaseManager instance;
    /**
     * Ids of journeys shared to the profile's email or to the stored 'Email' preference. It is
     * filled by listenToSharedIds and listenToOtherSharedIds without duplicates and emptied only
     * by removeListeners; deleteLocalSharedJourneys matches against it.
     */
    private ArrayList<String> sharedJourneyIds = new ArrayList<>();
    /**
     * Journeys read from every child of the sharedJourneys root by listenToSharedJourneys; emptied
     * only by removeListeners.
     */
    private ArrayList<Journey> sharedJourneys = new ArrayList<>();

    private FirebaseManager() {

    }

    /**
     * Creates the single instance on the first call and returns it afterwards. Creating it
     * connects nothing, so init must still be called once with a context before the other methods.
     */
    public static FirebaseManager getInstance(){
        if(instance == null){
            instance = new FirebaseManager();
        }

        return instance;
    }

    /**
     * Realtime Database keys may not contain '.', so every '.' becomes ','; for example "x.y.z"
     * becomes "x,y,z". Every path built from an email, whether read or written, goes through this
     * conversion, so both sides agree. A null key throws NullPointerException.
     */
    public static String toFirebaseKey(String key){
        return key.replace(".",",");
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Notifies AppController only once startListening has run. The journeys listener calls this
     * after each batch of journeys is saved, so a batch that arrives before listening starts
     * triggers no refresh.
     */
    public void refreshIfLoggedIn(){
        if(isLoggedIn()){
            AppController.getInstance().onNetworkConnected();
        }
    }

    /**
     * Each getter builds a child of the database root on every call. Node names are
     * case-sensitive, so 'voiceAnalysisHistory' and 'voiceanalysisTracks' must keep their
     * differing spellings; a changed name addresses a different node.
     */
    private DatabaseReference getDatabase(){
        return FirebaseDatabase.getInstance().getReference();
    }

    private DatabaseReference getJourneysRef(){
        return getDatabase().child("journeys");
    }

    private DatabaseReference getExtraDeepsRef(){
        return getDatabase().child("extraDeeps");
    }

    private DatabaseReference getConfigRef(){
        return getDatabase().child("config");
    }

    private DatabaseReference getCustomJourneysRef(){
        return getDatabase().child("customJourneys");
    }

    private DatabaseReference getSharedJourneysRef(){
        return getDatabase().child("sharedJourneys");
    }

    private DatabaseReference getHistoryRef(){
        return getDatabase().child("history");
    }

    private DatabaseReference getUsersRef(){
        return getDatabase().child("users");
    }

    private DatabaseReference getVersionRef(){ return getDatabase().child("version"); }

    private DatabaseReference getVoiceAnalysisHistoryRef(){
        return getDatabase().child("voiceAnalysisHistory");
    }

    private DatabaseReference getVoiceAnalysisTracksRef(){
        return getDatabase().child("voiceanalysisTracks");
    }

    /**
     * Must be the first call: it stores the context that Prefs reads in startListening and the
     * history methods, initializes the default Firebase app, and starts anonymous sign-in.
     */
    public void init(Context context) {
        this.context = context;
        FirebaseApp.initializeApp(context);
        // The library accepts this only before any other use of the database instance and throws
        // otherwise. It must therefore stay ahead of every reference lookup, and init must not run
        // again once references exist.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        signIn();
    }

    /**
     * The sign-in result arrives later on the task's listener, so this returns before sign-in
     * finishes; loggedIn is not touched here.
     */
    private void signIn() {
        try {
            auth = FirebaseAuth.getInstance();

            // On success the local journeys and Realm data are wiped before JourneyManager
            // reloads. The clear must come before the reload: in the reverse order the freshly
            // loaded journeys would be wiped. On failure nothing is cleared and the failure is
            // only logged.
            auth.signInAnonymously().addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    Log.w(TAG, "Firebase login failed", task.getException());
                } else {
                    Log.d(TAG, "Firebase login successful" + task.isSuccessful());

                    // Clear current journey data
                    JourneyRealmHelper.clearJourneys();
                    JourneyRealmHelper.clearRealm();

                    // Initiate data reload
                    JourneyManager.getInstance().loadJourneys(false);
                    JourneyManager.getInstance().refreshData();
                }
            });
        }catch (Exception e){
            // Only exceptions thrown while starting sign-in reach this catch; a task that
            // completes unsuccessfully is handled by the log call above.
            Crashlytics.logException(e);
        }
    }

    /**
     * Empties both shared lists first, then detaches each listener whose listener and reference
     * fields are both set. The fields keep their values afterwards, and startListening overwrites
     * them when it attaches new listeners.
     */
    public void removeListeners() {
        sharedJourneys.clear();
        sharedJourneyIds.clear();

        if(historyListener != null && historyRef != null)
            historyRef.removeEventListener(historyListener);

        if(journeysListener != null && journeysRef != null)
            journeysRef.removeEventListener(journeysListener);

        if(customJourneysListener != null && customJourneysRef != null) {
            customJourneysRef.removeEventListener(customJourneysListener);
            // Clears the playing flag that the custom-journeys load sets, so it is not left on
            // after listening stops.
            AppController.getInstance().setPlaying(false);
        }

        if(journeyListenerFallback != null && journeyRefFallback != null)
            journeyRefFallback.removeEventListener(journeyListenerFallback);

        if(sharedJourneysListenerForEmail!=null && sharedJourneysRefForEmail!=null)
            sharedJourneysRefForEmail.removeEventListener(sharedJourneysListenerForEmail);

        if(otherSharedJourneysListener!=null && otherSharedJourneysRef!=null)
            otherSharedJourneysRef.removeEventListener(otherSharedJourneysListener);

        if(sharedJourneysListener!=null && sharedJourneysRef!=null)
            sharedJourneysRef.removeEventListener(sharedJourneysListener);

        if(historyListener != null && historyRef != null)
            historyRef.removeEventListener(historyListener);

        if(tracksListener != null && voiceAnalysisRef != null)
            voiceAnalysisRef.removeEventListener(tracksListener);

        if(configListener != null && configRef != null)
            configRef.removeEventListener(configListener);

        if(versionListener != null && versionRef != null)
            versionRef.removeEventListener(versionListener);

        if(extraDeepsListener != null && extraDeepsRef != null)
            extraDeepsRef.removeEventListener(extraDeepsListener);

        if(voiceAnalysisListener != null && voiceAnalysisRef != null)
            voiceAnalysisRef.removeEventListener(voiceAnalysisListener);
    }

    /**
     * Requires AppController to hold login data with at least one profile. Only the two
     * email-based shared-id listeners sit inside the null guard; the calls after it read
     * getDataLogin() and the first profile without any check.
     */
    public void startListening() {
        if(AppController.getInstance().getDataLogin() != null){

            // A profile with an empty email gets no shared-id listener for its own address.
            if(!AppController.getInstance().getDataLogin().getProfiles().get(0).getEmail().isEmpty()){
                sharedJourneysRefForEmail = getSharedJourneysRef().child(toFirebaseKey(AppController.getInstance().getDataLogin().getProfiles().get(0).getEmail()));
                listenToSharedIds();
            }

            // A second shared-id listener is added for the 'Email' preference only when it differs
            // from the profile email, ignoring case, so the same address is never listened to
            // twice.
            if(!Prefs.getInstance(context).getString("Email", "").equalsIgnoreCase(AppController.getInstance().getDataLogin().getProfiles().get(0).getEmail())){
                otherSharedJourneysRef = getSharedJourneysRef().child(toFirebaseKey(Prefs.getInstance(context).getString("Email", "")));
                listenToOtherSharedIds();
            }

        }

        listenToJourneys();
        listenToCustomJourneys();
        listenToHistory();
        listenToTracks();
        // Set before the remaining listeners are attached; refreshIfLoggedIn reads it from inside
        // the journeys listener's background job.
        loggedIn = true;
        // Listens to the whole sharedJourneys root. shareJourney writes both per-email nodes and
        // per-journey copies there.
        sharedJourneysRef = getSharedJourneysRef();
        listenToSharedJourneys();

        listenToConfig();
        listenToUpdates();
        listenToExtraDeeps();
        listenToVoiceAnalysis();
        listenToUsers();
    }

    /**
     * Writes the item under voiceAnalysisHistory/<voiceAnalysisId>, replacing any item with the
     * same id. A failure is only logged and sent to Crashlytics, with no notice to the user. It
     * also repoints voiceAnalysisRef, the field removeListeners detaches from, at that root node.
     */
    public void saveVoiceAnalysis(VoiceAnalysisItem voiceAnalysisItem){
        voiceAnalysisRef = getVoiceAnalysisHistoryRef();

        voiceAnalysisRef.child(voiceAnalysisItem.getVoiceAnalysisId()).setValue(voiceAnalysisItem, (databaseError, databaseReference) -> {
            if (databaseError != null) {
                Log.w(TAG, databaseError.getMessage(), databaseError.toException());
                Crashlytics.logException(databaseError.toException());
            }
        });
    }

    /**
     * Overwrites the whole users/<uniqueId> node with the login's name and profiles plus a fixed
     * version name and build code. That build code is the same value listenToUpdates compares
     * against. Runs each time listenToHistory registers.
     */
    private void saveUser(DataLogin data){
        UserItem userItem = new UserItem(data.getUniqueId(),
                data.getName(),
                "4.1.0.1",
                4101,
                data.getProfiles());

        userRef = getUsersRef().child(data.getUniqueId());

        if(userRef != null) {
            userRef.setValue(userItem, (databaseError, databaseReference) -> {
                if (databaseError != null) {
                    Log.w(TAG, databaseError.getMessage(), databaseError.toException());
                    Crashlytics.logException(databaseError.toException());
                }
            });
        }
    }

    /**
     * Writes the journey to customJourneys/<profileId>/<journeyId>, so saving with an existing id
     * replaces that journey. The outcome appears in a dialog on the given activity: an error
     * dialog on failure, otherwise a success dialog whose last argument is 987 instead of 0.
     * Requires login data in AppController.
     */
    public void saveCustomJourney(Activity activity, Journey journey){
        customJourneysRef = getCustomJourneysRef().child(AppController.getInstance().getDataLogin().getProfileId());

        customJourneysRef.child(journey.getJourneyId()).setValue(journey, (databaseError, databaseReference) -> {
            if (databaseError != null) {
                Log.w(TAG, databaseError.getMessage(), databaseError.toException());
                Crashlytics.logException(databaseError.toException());

                BasicDialog basicDialog = new BasicDialog();
                basicDialog.showDialog(activity, "Oops!", "Our server is not responding. Please check your internet connection and try again.", false, false, 0);
            }else{
                // handle success
                BasicDialog basicDialog = new BasicDialog();
                basicDialog.showDialog(activity, "Success!", "Congratulations! Your Custom Journey was saved successfully", false, false, 987);
            }
        });
    }

    /**
     * Makes two separate writes of the same journey. The first goes to sharedJourneys/<recipient
     * key>/<journeyId>, the node a recipient's shared-id listener reads; the second goes to
     * sharedJourneys/<journeyId>. The two writes are not atomic, so one can succeed while the
     * other fails.
     */
    public void shareJourney(Activity activity, String email, Journey journey){
        getSharedJourneysRef().child(toFirebaseKey(email)).child(journey.getJourneyId()).setValue(journey, (databaseError, databaseReference) -> {
            if (databaseError != null) {
                Log.w(TAG, databaseError.getMessage(), databaseError.toException());
                Crashlytics.logException(databaseError.toException());
            }
        });

        // Only this second write drives the success dialog; the result of the first write is only
        // logged.
        getSharedJourneysRef().child(journey.getJourneyId()).setValue(journey, (databaseError, databaseReference) -> {
            if (databaseError != null) {
                Log.w(TAG, databaseError.getMessage(), databaseError.toException());
                Crashlytics.logException(databaseError.toException());
            }else{
                // handle success
                BasicDialog basicDialog = new BasicDialog();
                basicDialog.showDialog(activity, "Success!", "You successfully shared the journey with " + email, false, false, 0);
            }
        });
    }

    /**
     * Overwrites the custom journey the same way saveCustomJourney does, then refreshes the
     * top-level shared copy. The two chains run independently, and the dialog reports only the
     * custom-journey write.
     */
    public void updateCustomJourney(Activity activity, Journey journey){
        // update custom journey
        customJourneysRef = getCustomJourneysRef().child(AppController.getInstance().getDataLogin().getProfileId());

        customJourneysRef.child(journey.getJourneyId()).setValue(journey, (databaseError, databaseReference) -> {
            if (databaseError != null) {
                Log.w(TAG, databaseError.getMessage(), databaseError.toException());
                Crashlytics.logException(databaseError.toException());

                BasicDialog basicDialog = new BasicDialog();
                basicDialog.showDialog(activity, "Oops!", "Our server is not responding. Please check your internet connection and try again.", false, false, 0);
            }else{
                // handle success
                BasicDialog basicDialog = new BasicDialog();
                basicDialog.showDialog(activity, "Success!", "Congratulations! Your Custom Journey have been updated successfully", false, false, 987);
            }
        });

        // shared journey
        getSharedJourneysRef().child(journey.getJourneyId()).child(journey.getJourneyId()).removeValue((databaseError, databaseReference) -> {
            if (databaseError != null) {
                Log.w(TAG, databaseError.getMessage(), databaseError.toException());
                Crashlytics.logException(databaseError.toException());
            }else{
                // Runs only after the removal has succeeded, and then replaces the whole
                // sharedJourneys/<journeyId> node with the updated journey. If the removal fails,
                // no rewrite happens.
                getSharedJourneysRef().child(journey.getJourneyId()).setValue(journey, (saveError, saveReference) -> {
                    if (saveError != null) {
                        Log.w(TAG, saveError.getMessage(), saveError.toException());
                        Crashlytics.logException(saveError.toException());
                    }
                });
            }
        });
    }

    /**
     * Removes only customJourneys/<profileId>/<journeyId>; copies under sharedJourneys stay in
     * place. The dialogs follow the same error and success pattern as saveCustomJourney.
     */
    public void deleteCustomJourney(Activity activity, Journey journey){
        customJourneysRef = getCustomJourneysRef().child(AppController.getInstance().getDataLogin().getProfileId());

        customJourneysRef.child(journey.getJourneyId()).removeValue((databaseError, databaseReference) -> {
            if (databaseError != null) {
                Log.w(TAG, databaseError.getMessage(), databaseError.toException());
                Crashlytics.logException(databaseError.toException());

                BasicDialog basicDialog = new BasicDialog();
                basicDialog.showDialog(activity, "Oops!", "Our server is not responding. Please check your internet connection and try again.", false, false, 0);
            }else{
                // handle success
                BasicDialog basicDialog = new BasicDialog();
                basicDialog.showDialog(activity, "Success!", "Congratulations! Your Custom Journey was deleted successfully", false, false, 987);
            }
        });
    }

    /**
     * Removes the journey from sharedJourneys/<email key>/<journeyId>. The email comes from the
     * first profile, or from the 'Email' preference when the profile email is empty. The top-level
     * sharedJourneys/<journeyId> copy is not touched.
     */
    public void removeSharedJourney(Journey journey){
            String email;
            if(AppController.getInstance().getDataLogin().getProfiles().get(0).getEmail().isEmpty()){
                email = Prefs.getInstance(MyApplication.getInstance()).getString("Email", "");
            }else{
                email = AppController.getInstance().getDataLogin().getProfiles().get(0).getEmail();
            }

            getSharedJourneysRef().child(toFirebaseKey(email)).child(journey.getJourneyId()).removeValue((databaseError, databaseReference) -> {
                if (databaseError != null) {
                    Log.w(TAG, databaseError.getMessage(), databaseError.toException());
                    Crashlytics.logException(databaseError.toException());
                }
            });
    }

    /**
     * Reads the login from the 'dataLogin' preference rather than from AppController; if none is
     * stored, nothing is written. The item goes to history/<uniqueId>/<historyId>, so a repeated
     * id overwrites, and historyRef is repointed at that user's node.
     */
    public void saveHistoryItem(HistoryItem historyItem){
        DataLogin data = Prefs.getInstance(context).getObject("dataLogin", DataLogin.class);

        if(data != null){
            historyRef = getHistoryRef().child(data.getUniqueId());

            historyRef.child(historyItem.getHistoryId()).setValue(historyItem, (databaseError, databaseReference) -> {
                if (databaseError != null) {
                    Log.w(TAG, databaseError.getMessage(), databaseError.toException());
                    Crashlytics.logException(databaseError.toException());
                }
            });

        }
    }

    /**
     * For each id in sharedJourneyIds, saves into Realm, through JourneyRealmHelper.saveJourney,
     * every cached shared journey whose id matches ignoring case; nothing is removed from Realm
     * here. Example: ids ["abc"] with cached journeys "ABC" and "def" saves only "ABC".
     */
    public void deleteLocalSharedJourneys(){
        for(String firebaseJourneyId : sharedJourneyIds){
            for(Journey localJourney : sharedJourneys){
                if(firebaseJourneyId.equalsIgnoreCase(localJourney.getJourneyId())){
                    JourneyRealmHelper.saveJourney(localJourney);
                }
            }
        }
    }

    /**
     * Performs the same write as saveHistoryItem. Because the path ends in the item's historyId, a
     * retry replaces the earlier attempt rather than adding a second entry.
     */
    public void retryHistoryItem(HistoryItem historyItem){
        DataLogin data = Prefs.getInstance(context).getObject("dataLogin", DataLogin.class);

        if(data != null){
            historyRef = getHistoryRef().child(data.getUniqueId());

            historyRef.child(historyItem.getHistoryId()).setValue(historyItem, (databaseError, databaseReference) -> {
                if (databaseError != null) {
                    Log.w(TAG, databaseError.getMessage(), databaseError.toException());
                    Crashlytics.logException(databaseError.toException());
                }
            });

        }
    }

    /**
     * Public, so it can run outside startListening. Each call rereads the stored login, rewrites
     * the user record and attaches a new listener under history/<uniqueId>; with no stored login
     * it does nothing.
     */
    public void listenToHistory(){
        DataLogin data = Prefs.getInstance(context).getObject("dataLogin", DataLogin.class);
        if(data != null) {
            historyRef = getHistoryRef().child(data.getUniqueId());

            saveUser(data);

            historyListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Parsing and Realm writes run off the callback thread. AppController's ready
                    // flag is true while the loop runs and false after it.
                    AsyncJob.doInBackground(() -> {
                        if (dataSnapshot.exists()) {
                            AppController.getInstance().setReady(true);
                            for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                HistoryItem historyItem = postSnapshot.getValue(HistoryItem.class);

                                if(historyItem != null) {
                                    // Entries without a journey are skipped, and entries marked
                                    // deleted are not saved; this loop never removes anything
                                    // Realm already holds.
                                    if(historyItem.getJourney() == null) {
                                        continue;
                                    }

                                    if(!historyItem.isDeleted()) {
                                        HistoryRealmHelper.saveHistoryItem(historyItem);
                                        HistoryRealmHelper.updateHistoryItem(historyItem);
                                    }
                                }
                            }
                            AppController.getInstance().setReady(false);
                            // The completion event is posted only when a subscriber is registered
                            // and only when the node exists. An empty history posts nothing and
                            // leaves the ready flag untouched.
                            if (EventBus.getDefault().hasSubscriberForEvent(HistoryLoadCompleteEvent.class)) {
                                HistoryLoadCompleteEvent event = new HistoryLoadCompleteEvent(0);
                                EventBus.getDefault().post(event);
                            }
                        }
                    });
                }

                // A cancelled read clears the ready flag and posts the same completion event as a
                // finished load, so subscribers get one signal either way.
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Crashlytics.logException(databaseError.toException());
                    AppController.getInstance().setReady(false);
                    if (EventBus.getDefault().hasSubscriberForEvent(HistoryLoadCompleteEvent.class)) {
                        HistoryLoadCompleteEvent event = new HistoryLoadCompleteEvent(0);
                        EventBus.getDefault().post(event);
                    }
                }
            };

            historyRef.addValueEventListener(historyListener);
        }
    }

    /**
     * Saves every child of the journeys node into Realm on each change. Entries missing from a
     * later snapshot are not removed here; within this class, only the clear in signIn wipes them.
     * After each pass refreshIfLoggedIn asks AppController to react.
     */
    private void listenToJourneys(){
        journeysRef = getJourneysRef();
        journeysListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                AsyncJob.doInBackground(() -> {
                    if(dataSnapshot.exists()){
                        for(DataSnapshot postSnapshot: dataSnapshot.getChildren()){
                            Journey journey = postSnapshot.getValue(Journey.class);

                            if(journey != null) {
                                JourneyRealmHelper.saveJourney(journey);
                            }

                        }
                        refreshIfLoggedIn();
                    }
                });

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Crashlytics.logException(databaseError.toException());
            }
        };
        journeysRef.addValueEventListener(journeysListener);
    }

    /**
     * Public, and requires login data in AppController. The listener captures the profile id read
     * at registration, so after a profile change it keeps writing under the old id until this is
     * called again.
     */
    public void listenToCustomJourneys(){
        String profileId = AppController.getInstance().getDataLogin().getProfileId();
        customJourneysRef = getCustomJourneysRef().child(profileId);
        customJourneysListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                AsyncJob.doInBackground(() -> {
                    if(dataSnapshot.exists()){
                        // The playing flag stays set while the loop saves journeys and is cleared
                        // just before the completion event. An empty node leaves both the flag and
                        // the event untouched.
                        AppController.getInstance().setPlaying(true);
                        for(DataSnapshot postSnapshot: dataSnapshot.getChildren()){
                            Journey journey = postSnapshot.getValue(Journey.class);
                            if(journey != null) {
                                // Phase names are rewritten by position before saving, overriding
                                // any stored names: a journey with three phases ends up with
                                // 'Phase 1', 'Phase 2' and 'Phase 3'.
                                for(int i = 0; i < journey.getPhases().size(); i++){
                                    journey.getPhases().get(i).setPhaseName("Phase " + (i + 1));
                                }
                                JourneyRealmHelper.saveCustomJourney(profileId, journey);
                            }
                        }

                        AppController.getInstance().setPlaying(false);
                        if (EventBus.getDefault().hasSubscriberForEvent(CustomJourneyLoadCompleteEvent.class)) {
                            CustomJourneyLoadCompleteEvent event = new CustomJourneyLoadCompleteEvent(0);
                            EventBus.getDefault().post(event);
                        }
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Crashlytics.logException(databaseError.toException());
                AppController.getInstance().setPlaying(false);
                if (EventBus.getDefault().hasSubscriberForEvent(CustomJourneyLoadCompleteEvent.class)) {
                    CustomJourneyLoadCompleteEvent event = new CustomJourneyLoadCompleteEvent(0);
                    EventBus.getDefault().post(event);
                }
            }
        };
        customJourneysRef.addValueEventListener(customJourneysListener);
    }

    /**
     * Collects into sharedJourneyIds the ids of journeys stored under the profile email's shared
     * node. Ids only accumulate: a journey later removed from the node stays in the list until
     * removeListeners.
     */
    private synchronized void listenToSharedIds(){
        sharedJourneysListenerForEmail = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                AsyncJob.doInBackground(() -> {
                    if(dataSnapshot.exists()){
                        for(DataSnapshot postSnapshot: dataSnapshot.getChildren()){

                            Journey journey = postSnapshot.getValue(Journey.class);
                            if(journey != null && journey.getJourneyId() != null) {
                                // Every change delivers the whole node again, so this check keeps
                                // each id once.
                                if(!sharedJourneyIds.contains(journey.getJourneyId())){
                                    sharedJourneyIds.add(journey.getJourneyId());
                                }
                            }
                        }
                    }

                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Crashlytics.logException(databaseError.toException());
            }
        };
        sharedJourneysRefForEmail.addValueEventListener(sharedJourneysListenerForEmail);
    }

    /**
     * Works like listenToSharedIds but for the node keyed by the 'Email' preference. Both
     * listeners feed the one sharedJourneyIds list, so it holds the union of the two addresses'
     * ids.
     */
    private synchronized void listenToOtherSharedIds(){
        otherSharedJourneysListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                AsyncJob.doInBackground(() -> {
                    if(dataSnapshot.exists()){
                        for(DataSnapshot postSnapshot: dataSnapshot.getChildren()){

                            Journey journey = postSnapshot.getValue(Journey.class);
                            if(journey != null && journey.getJourneyId() != null) {
                                if(!sharedJourneyIds.contains(journey.getJourneyId())){
                                    sharedJourneyIds.add(journey.getJourneyId());
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Crashlytics.logException(databaseError.toException());
            }
        };
        otherSharedJourneysRef.addValueEventListener(otherSharedJourneysListener);
    }

    /**
     * Reads every child of the whole sharedJourneys root as a Journey and appends those that have
     * an id to sharedJourneys, the list deleteLocalSharedJourneys draws from.
     */
    private synchronized void listenToSharedJourneys(){

        sharedJourneysListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                AsyncJob.doInBackground(() -> {
                    if(dataSnapshot.exists()){
                        for(DataSnapshot postSnapshot: dataSnapshot.getChildren()){

                            Journey journey = postSnapshot.getValue(Journey.class);
                            if(journey != null && journey.getJourneyId() != null) {
                                if(!sharedJourneys.contains(journey.getJourneyId())){
                                    sharedJourneys.add(journey);
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Crashlytics.logException(databaseError.toException());
            }
        };
        sharedJourneysRef.addValueEventListener(sharedJourneysListener);
    }

    /**
     * Attaches nothing unless the first profile's email matches one of four fixed addresses,
     * ignoring case; for any other account voiceAnalysisRef and the listener keep their earlier
     * values.
     */
    private void listenToVoiceAnalysis(){
        // only for admin accounts, and for those that the drawer offers VA Results to
        String email = AppController.getInstance().getDataLogin().getProfiles().get(0).getEmail();
        if(email.equalsIgnoreCase("first.admin@mail.example") || email.equalsIgnoreCase("second.admin@mail.example")
                || email.equalsIgnoreCase("lead@company.example") || email.equalsIgnoreCase("reviewer@company.example")){
            voiceAnalysisRef = getVoiceAnalysisHistoryRef();

            // Emptied before registering, so items from an earlier session are gone even before
            // the first snapshot arrives.
            AppController.getInstance().getVoiceAnalysisItems().clear();

            voiceAnalysisListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // Submitted to listJobs, so when two changes arrive close together the second
                    // clear waits until the first refill has finished, and the list never mixes
                    // two snapshots.
                    AsyncJob.doInBackground(() -> {
                        // each change brings the whole node, so the list is filled afresh
                        AppController.getInstance().getVoiceAnalysisItems().clear();
                        if(dataSnapshot.exists()) {
                            for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                VoiceAnalysisItem voiceAnalysisItem = postSnapshot.getValue(VoiceAnalysisItem.class);
                                if (voiceAnalysisItem != null) {
                                    AppController.getInstance().getVoiceAnalysisItems().add(voiceAnalysisItem);
                                }
                            }
                        }
                    }, listJobs);

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Crashlytics.logException(databaseError.toException());
                }
            };

            voiceAnalysisRef.addValueEventListener(voiceAnalysisListener);
        }
    }

    /**
     * Attaches a listener to the whole users node only for two fixed addresses, ignoring case.
     * userRef is also the field that saveUser repoints at a single user's node.
     */
    private void listenToUsers(){
        // only for admin accounts
        String email = AppController.getInstance().getDataLogin().getProfiles().get(0).getEmail();
        if(email.equalsIgnoreCase("first.admin@mail.example") || email.equalsIgnoreCase("second.admin@mail.example")){
            userRef = getUsersRef();

            AppController.getInstance().getUserItems().clear();

            userListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    AsyncJob.doInBackground(() -> {
                        // each change brings the whole node, so the list is filled afresh
                        AppController.getInstance().getUserItems().clear();
                        if(dataSnapshot.exists()) {
                            for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                UserItem userItem = postSnapshot.getValue(UserItem.class);
                                if (userItem != null) {
                                    AppController.getInstance().getUserItems().add(userItem);
                                }
                            }
                        }
                    }, listJobs);

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Crashlytics.logException(databaseError.toException());
                }
            };

            userRef.addValueEventListener(userListener);
        }
    }

    /**
     * Each child of config is parsed as a Config and handed to AppController in turn, so with
     * several valid children the last one in snapshot order wins: with children a and b, b's
     * values are kept.
     */
    private void listenToConfig() {
        configRef = getConfigRef();
        configListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                AsyncJob.doInBackground(() -> {
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            Config config = postSnapshot.getValue(Config.class);
                            if (config != null) {
                                AppController.getInstance().setConfig(config);
                            }
                        }
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Crashlytics.logException(databaseError.toException());
            }
        };
        configRef.addValueEventListener(configListener);
    }

    /**
     * Reads the voiceanalysisTracks node once. addListenerForSingleValueEvent fires a single time
     * and then detaches itself, so later changes are not picked up until this runs again.
     */
    private void listenToTracks(){
        tracksRef = getVoiceAnalysisTracksRef();
        tracksListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                AsyncJob.doInBackground(() -> {
                    if(dataSnapshot.exists()) {
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            Journey journey = postSnapshot.getValue(Journey.class);
                            if (journey != null) {
                                // Journey ids are matched exactly and case-sensitively against the
                                // CLEANSE, ORGANS and NUTRITION constant names. A match has
                                // buildFreqs applied and its result stored in the matching
                                // OldVoiceAnalysisTracks setter; any other id is ignored.
                                if(journey.getJourneyId().equals(BetterConstants.journeys.CLEANSE.name())){
                                    //cleansing journey
                                    OldVoiceAnalysisTracks.getInstance().setCleanseTracks(
                                            OldVoiceAnalysisTracks.getInstance().buildFreqs(journey)
                                    );
                                }

                                if(journey.getJourneyId().equals(BetterConstants.journeys.ORGANS.name())){
                                    // Organs journey
                                    OldVoiceAnalysisTracks.getInstance().setOrgansTracks(
                                            OldVoiceAnalysisTracks.getInstance().buildFreqs(journey)
                                    );
                                }

                                if(journey.getJourneyId().equals(BetterConstants.journeys.NUTRITION.name())){
                                    // Nutrition journey
                                    OldVoiceAnalysisTracks.getInstance().setNutritionTracks(
                                            OldVoiceAnalysisTracks.getInstance().buildFreqs(journey)
                                    );
                                }
                            }

                        }
                    }
                });

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Crashlytics.logException(databaseError.toException());
            }
        };
        tracksRef.addListenerForSingleValueEvent(tracksListener);
    }

    /**
     * Replaces the stored extra phases on each change: the old ones are cleared, then each child
     * is saved together with its position.
     */
    private void listenToExtraDeeps(){
        extraDeepsRef = getExtraDeepsRef();
        extraDeepsListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Runs on listJobs, so a second change's clear cannot start while the first refill
                // is still saving.
                AsyncJob.doInBackground(() -> {
                    if(dataSnapshot.exists()){

                        // Clearing happens only when the node exists, so a missing node leaves the
                        // previous phases in Realm.
                        JourneyRealmHelper.clearExtraDeeps();

                        int i = 0;
                        for(DataSnapshot postSnapshot: dataSnapshot.getChildren()){
                            JourneyPhase phase = postSnapshot.getValue(JourneyPhase.class);
                            if(phase != null) {
                                JourneyRealmHelper.savePhase(phase, "extraDeeps", i);
                            }
                            // The index advances even when a child fails to parse, so saved
                            // positions match snapshot positions: children [A, unreadable, C] are
                            // saved at 0 and 2.
                            i++;
                        }
                    }
                }, listJobs);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Crashlytics.logException(databaseError.toException());
            }
        };
        extraDeepsRef.addValueEventListener(extraDeepsListener);
    }

    /**
     * Public so it can be called on its own. It first detaches any earlier version listener, so
     * repeated calls leave just one attached. Unlike the other listeners, its callback does its
     * work directly on the main thread where Firebase delivers it, with no background job.
     */
    public void listenToUpdates() {
        if(versionListener != null && versionRef != null){
            versionRef.removeEventListener(versionListener);
        }

        versionRef = getVersionRef();
        versionListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if(dataSnapshot.exists()) {

                    // Every child is treated as an UpdateChecker. Each one is stored in
                    // AppController and posts its own UpdaterEvent, so with several children the
                    // last one processed is what stays stored.
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        UpdateChecker updateChecker = postSnapshot.getValue(UpdateChecker.class);
                        if(updateChecker != null){
                            // An update is flagged only when the remote code is strictly greater
                            // than the build code written in saveUser: 4102 gives true, 4101 gives
                            // false.
                            if(updateChecker.getLatestVersionCode() > 4101){
                                updateChecker.setUpdateAvailable(true);
                            }else{
                                updateChecker.setUpdateAvailable(false);
                            }

                            // expand the placeholder tokens in the notes
                            updateChecker.setReleaseNotes(updateChecker.getReleaseNotes().replace("_newline", "\n"));
                            // Release notes only get line breaks, so "A_newlineB" becomes "A" and
                            // "B" on two lines. The whats-new notes also have each '_updatelink'
                            // replaced by the value of getUpdateLink().
                            updateChecker.setWhatsNewNotes(updateChecker
                                    .getWhatsNewNotes()
                                    .replace("_newline", "\n")
                                    .replace("_updatelink", updateChecker.getUpdateLink()));
                            AppController.getInstance().setUpdateChecker(updateChecker);

                            // Posted for every parsed child whether or not an update is available,
                            // so subscribers must read the update flag themselves.
                            EventBus.getDefault().post(new UpdaterEvent(updateChecker));
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Crashlytics.logException(databaseError.toException());
            }
        };
        versionRef.addValueEventListener(versionListener);
    }

}
