/*
 * Base of tests that open `MainActivity` as a returning user. `openMain` stores a login holding
 * one profile in `Prefs`, waits for the asset journeys in Realm, then taps that profile on
 * `ProfileActivity`. It builds `MainActivity` from the Intent that screen started. The other
 * helpers read and write Firebase, pick drawer entries and find Discover rows. They also search
 * views and dialogs for text and drive `BetterGuidePlayer` in one-second steps paced by
 * `ShadowAudioOutput`. After each test the player is stopped and the audio shadow reset, so
 * playback does not run into the next test.
 */
package com.briririx.betterguide;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.briririx.betterguide.activities.MainActivity;
import com.briririx.betterguide.activities.ProfileActivity;
import com.briririx.betterguide.database.JourneyRealmHelper;
import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.manager.BetterConstants;
import com.briririx.betterguide.mediaplayer.BetterGuidePlayer;
import com.briririx.betterguide.models.DataLogin;
import com.briririx.betterguide.models.Journey;
import com.briririx.betterguide.models.NavMenuItem;
import com.briririx.betterguide.models.Profile;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * The journey screens of MainActivity, reached as a returning user reaches them: a stored login,
 * the profile chosen on ProfileActivity, the asset journeys loaded after the anonymous sign-in.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowAudioOutput.class)
public abstract class JourneyScreensTest extends AppTest {

    /**
     * Used as the profile's id and also added to the login's save statuses, so the two must match.
     */
    protected static final String PROFILE_ID = "11";
    /**
     * The least number of journeys `openMain` waits for in Realm before opening the profile
     * screen.
     */
    protected static final int ASSET_JOURNEYS = 9;

    @After
    public void stopPlayback() {
        BetterGuidePlayer.getInstance().stop();
        ShadowAudioOutput.reset();
    }

    /** Stores the login as SignIn does, chooses its profile on ProfileActivity and opens MainActivity. */
    protected static MainActivity openMain() {
        Profile profile = new Profile();
        profile.setProfile_id(PROFILE_ID);
        profile.setUser_unique_id("u-11");
        profile.setName("ann");
        profile.setEmail("ann@mail.example");
        profile.setImage("");
        DataLogin login = new DataLogin();
        ArrayList<Profile> profiles = new ArrayList<>();
        profiles.add(profile);
        login.setProfiles(profiles);
        login.setName("ann");
        login.setImage("");
        login.getSaveStatuses().add(PROFILE_ID);
        Prefs.getInstance(RuntimeEnvironment.getApplication()).putObject("dataLogin", login);
        Prefs.getInstance(RuntimeEnvironment.getApplication()).putString("isProfleChoose", "no");
        Prefs.getInstance(RuntimeEnvironment.getApplication()).putInt("isAlreadyLoggedIn", 4);
        // `ProfileActivity` is launched only once the asset journeys are in Realm.
        waitFor(() -> JourneyRealmHelper.getAllJourneys().size() >= ASSET_JOURNEYS);

        ProfileActivity profileScreen = launch(ProfileActivity.class);
        RecyclerView grid = profileScreen.findViewById(R.id.profileRecyclerView);
        // The grid holds the single stored profile, so child 0 is that profile's card.
        grid.getChildAt(0).findViewById(R.id.container).performClick();
        // `MainActivity` is built from the Intent the profile screen started, so it gets whatever
        // extras that screen set.
        Intent next = started(profileScreen);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next);
        // As the system does from the manifest (Robolectric leaves it unspecified).
        controller.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        MainActivity main = controller.setup().get();
        idle(100);
        return main;
    }

    protected static DatabaseReference firebase() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /** What the server holds at the path, or null. */
    protected static <T> T firebaseValue(DatabaseReference ref, Class<T> type) {
        // Single-element arrays let the anonymous listener write results back, since it can only
        // capture effectively final locals.
        Object[] value = new Object[1];
        boolean[] read = new boolean[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.exists() ? snapshot.getValue(type) : null;
                read[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // A cancelled read also ends the wait, leaving the value null instead of hanging
                // `waitFor`.
                read[0] = true;
            }
        });
        waitFor(() -> read[0]);
        // `type.cast(null)` returns null, so a missing path yields null rather than an exception.
        return type.cast(value[0]);
    }

    /** A journey on the server (Firebase "journeys"), loaded into Realm once a profile is chosen. */
    protected static void serverJourney(Journey journey) {
        firebase().child("journeys").child(journey.getJourneyId()).setValue(journey, null);
    }

    protected static void openDrawerItem(MainActivity main, String name) {
        ListView drawer = main.findViewById(R.id.drawer);
        ArrayList<NavMenuItem> items = NavMenuItem.getNavMenuItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getItemName().equals(name)) {
                // The click goes to position i + 1, one past the item's index in the menu list; a
                // name at index 0 is clicked at position 1.
                drawer.performItemClick(null, i + 1, i + 1);
                idle(500);
                return;
            }
        }
        // An unknown name fails the test rather than silently clicking nothing.
        throw new AssertionError("no drawer item " + name);
    }

    /** The row of the Discover list at the position, scrolled into view. */
    protected static View discoverRow(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.journeys_list);
        // Scrolling first is needed because `findViewHolderForAdapterPosition` returns null for a
        // row that is not laid out.
        list.scrollToPosition(position);
        idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static int discoverPosition(MainActivity main, String journeyName) {
        RecyclerView list = main.findViewById(R.id.journeys_list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row is scrolled into view in turn, so a search costs one 100 ms idle per row
            // until a match.
            TextView name = discoverRow(main, i).findViewById(R.id.name_text);
            if (name.getText().toString().equals(journeyName)) {
                return i;
            }
        }
        throw new AssertionError("no journey " + journeyName);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null both when no dialog was ever shown and when the latest one has been
        // dismissed.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Whether a TextView under the view shows the text. */
    protected static boolean shows(View view, String text) {
        // `isShown` also requires every ancestor to be visible, so text in a hidden subtree does
        // not count; child groups are searched depth-first.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Lets the player play for the time, a second of the clock at a time once its sound is written. */
    protected static void play(long millis) {
        // The time is taken in whole seconds, rounded up: 2500 ms runs the loop at t = 0, 1000 and
        // 2000, which is three seconds.
        for (long t = 0; t < millis; t += 1000) {
            // Each second waits until the audio shadow has its sound written, or until the player
            // is no longer playing, so a pause or stop does not hang the wait.
            waitFor(() -> BetterGuidePlayer.getInstance().getQueueState() != BetterConstants.QUEUE_STATE.PLAYING
                    || ShadowAudioOutput.filled());
            idle(1000);
        }
    }

    protected static void playToTheEnd() {
        // The loop is capped at 3600 one-second steps, which is at most an hour of playback, and
        // ends early once the queue reports `STOPPED`.
        for (int i = 0; i < 3600 && BetterGuidePlayer.getInstance().getQueueState() != BetterConstants.QUEUE_STATE.STOPPED; i++) {
            play(1000);
        }
    }
}
