package com.briririx.betterguide;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briririx.betterguide.activities.MainActivity;
import com.briririx.betterguide.adapter.DiscoverAdapter;
import com.briririx.betterguide.database.JourneyRealmHelper;
import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.manager.FirebaseManager;
import com.briririx.betterguide.models.DataLogin;
import com.briririx.betterguide.models.Journey;
import com.briririx.betterguide.models.JourneyPhase;
import com.briririx.betterguide.models.NavMenuItem;
import com.briririx.betterguide.models.Profile;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Base of the journey tests: an account registered on the backend stand-in, its login stored
 * and its first profile chosen as ProfileActivity leaves them, then the main screen.
 */
public abstract class JourneysTest extends AppTest {

    /** Registers a new account on the backend over HTTP and returns the reply as SignIn reads it. */
    protected static DataLogin register(String email) throws Exception {
        // The password and confirmation must match; the image is left empty.
        String form = "name=" + URLEncoder.encode("Ann Lee", "UTF-8") + "&email=" + URLEncoder.encode(email, "UTF-8")
                + "&password=secret1&confirm_password=secret1&gender=Female&image=";
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.getBaseUrl()
                + "dev/healthnavigation/activation/better_guide/API_V2/users/api_registration").openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Closing the stream completes the request body before the reply is read.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // For an error status, getInputStream throws an IOException, failing the test.
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            // Reads until the end of the stream, when read returns -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        return new Gson().fromJson(body.toString("UTF-8"), DataLogin.class);
    }

    /**
     * A registered account whose first profile is chosen: the login stored as SignIn and
     * ProfileActivity store it, the profile's Firebase listeners started as ProfileActivity starts
     * them, then MainActivity.
     */
    protected static MainActivity signedIn(String email) throws Exception {
        DataLogin dataLogin = register(email);
        Profile profile = dataLogin.getProfiles().get(0);
        // Copies the first profile's fields onto the login, as ProfileActivity does when it is
        // chosen.
        dataLogin.setImage(profile.getImage());
        dataLogin.setName(profile.getName());
        dataLogin.setProfileId(profile.getProfile_id());
        dataLogin.setUniqueId(profile.getUser_unique_id());
        Prefs.getInstance(RuntimeEnvironment.getApplication()).putObject("dataLogin", dataLogin);
        Prefs.getInstance(RuntimeEnvironment.getApplication()).putString("Email", email);
        // Started before MainActivity launches, so journeys saved under the profile reach Realm.
        FirebaseManager.getInstance().startListening();
        // Frames come as the clock moves, as on a phone: ProgressBarDialog's spinner, started and
        // dismissed within one click, keeps animating and would otherwise hold the looper.
        ShadowChoreographer.setPaused(true);
        MainActivity main = launch(MainActivity.class);
        // On a phone the system applies the manifest's screenOrientation; Robolectric leaves -1.
        main.setRequestedOrientation(main.getPackageManager().getActivityInfo(main.getComponentName(), 0).screenOrientation);
        idle(100);
        return main;
    }

    protected static String newEmail() {
        // Eight random hex characters, so each call registers a fresh account.
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@mail.example";
    }

    /** Clicks the drawer entry of that name. */
    protected static void drawer(MainActivity main, String name) {
        ListView list = main.findViewById(R.id.drawer);
        for (int i = 0; i < NavMenuItem.getNavMenuItems().size(); i++) {
            if (((NavMenuItem) NavMenuItem.getNavMenuItems().get(i)).getItemName().equals(name)) {
                // Clicks one past the index, the drawer's position for the item; every entry of
                // that name is clicked.
                list.performItemClick(null, i + 1, 0);
            }
        }
        idle(500);
    }

    /** Lets 100 ms pass that many times: the paused Choreographer gives one frame per step. */
    protected static void frames(int steps) {
        for (int i = 0; i < steps; i++) {
            idle(100);
        }
    }

    /** Clicks a button of the Discover row showing that journey. */
    protected static void discoverRow(MainActivity main, String name, int button) {
        // Reads the shown fragment's view, so Discover must be on screen.
        RecyclerView list = shown(main).getView().findViewById(R.id.journeys_list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (((DiscoverAdapter) list.getAdapter()).getJourney(i).getJourneyName().equals(name)) {
                list.scrollToPosition(i);
                idle(100);
                // The holder exists only once the row is scrolled in and laid out.
                list.findViewHolderForAdapterPosition(i).itemView.findViewById(button).performClick();
                idle(500);
                return;
            }
        }
        throw new AssertionError(name + " not in Discover");
    }

    /** Whether Discover lists a journey of that name. */
    protected static boolean discoverHas(MainActivity main, String name) {
        RecyclerView list = shown(main).getView().findViewById(R.id.journeys_list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (((DiscoverAdapter) list.getAdapter()).getJourney(i).getJourneyName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** The fragment shown in MainActivity's container. */
    protected static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The message of the message dialog on top, or null when none shows. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog or one without a message view both give null.
        TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.basic_message);
        return message == null ? null : message.getText().toString();
    }

    /** Clicks OK on the message dialog on top. */
    protected static void dialogOk() {
        // A dialog must have been shown, or there is no latest dialog to click.
        ShadowDialog.getLatestDialog().findViewById(R.id.basic_ok).performClick();
        idle(500);
    }

    /** A finger down and up at the middle of view, given to the list that holds it. */
    protected static void tap(RecyclerView list, View view) {
        // The event goes to the list, so the point is taken relative to it.
        int[] at = centre(list, view);
        touch(list, MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(list, MotionEvent.ACTION_UP, at[0], at[1]);
        idle(100);
    }

    protected static int[] centre(RecyclerView list, View view) {
        int[] listAt = new int[2];
        int[] viewAt = new int[2];
        list.getLocationInWindow(listAt);
        view.getLocationInWindow(viewAt);
        // E.g. list at (0, 100) and a 200 x 80 view at (20, 300) gives (120, 240).
        return new int[] {viewAt[0] - listAt[0] + view.getWidth() / 2, viewAt[1] - listAt[1] + view.getHeight() / 2};
    }

    protected static void touch(RecyclerView list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up share the same time; the meta state is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        // The event is no longer used once dispatched, so it goes back to the pool.
        event.recycle();
    }

    /**
     * A journey of two phases (432 Hz for 5 s, 528 Hz for 4 s) as a save of an earlier session
     * left it under customJourneys/<profile>; returns once the profile's listener has put it in Realm.
     */
    protected static Journey savedEarlier(String name) {
        Journey journey = new Journey();
        journey.setJourneyId(UUID.randomUUID().toString());
        journey.setJourneyName(name);
        journey.setDescription("Saved before");
        journey.setDateAdded(System.currentTimeMillis());
        journey.setCustom(true);
        String[] hz = {"432", "528"};
        for (int i = 0; i < hz.length; i++) {
            JourneyPhase phase = new JourneyPhase();
            phase.setPhaseName("Phase " + (i + 1));
            phase.setHz(hz[i]);
            // Phase 1 gets 5 s and phase 2 gets 4 s.
            phase.setLengthSecondsTotal(5 - i);
            journey.getPhases().add(phase);
        }
        // Needs the login stored by signedIn, which supplies the profile id.
        String profileId = Prefs.getInstance(RuntimeEnvironment.getApplication()).getObject("dataLogin", DataLogin.class).getProfileId();
        FirebaseDatabase.getInstance().getReference().child("customJourneys/" + profileId + "/" + journey.getJourneyId()).setValue(journey, null);
        // Returns only once the profile's listener has stored the journey in Realm.
        waitFor(() -> JourneyRealmHelper.getJourney(journey.getJourneyId()) != null);
        return journey;
    }

    /** The value stored in the Firebase stand-in at path, as JSON (null when absent). */
    protected static String firebase(String path) {
        final String[] value = {null};
        final boolean[] read = {false};
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Read as a JsonElement so any value comes back as its JSON text.
                JsonElement object = snapshot.getValue(JsonElement.class);
                value[0] = object == null ? null : object.toString();
                read[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Only a delivered value ends this wait; a cancelled read sets nothing.
        waitFor(() -> read[0]);
        return value[0];
    }
}
