package com.briririx.betterguide;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briririx.betterguide.activities.MainActivity;
import com.briririx.betterguide.activities.ProfileActivity;
import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.models.DataLogin;
import com.briririx.betterguide.models.Profile;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that begin behind the activation check: a stored login (Prefs "dataLogin" as
 * Splash reads it) whose profile is chosen on ProfileActivity, which starts the Firebase listeners.
 */
public abstract class ChosenProfileTest extends AppTest {

    /**
     * The stored profile's IDs, kept constant so tests can find the same profile's data.
     */
    protected static final String UNIQUE_ID = "u-1001";
    protected static final String PROFILE_ID = "7";

    /** The tone at the end of a play or of the admin generator is a raw resource of one second. */
    @Before
    public void describeTheRawTone() {
        // Every media source reports 1000 ms of length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Stores a login with one profile of the given account e-mail, as SignIn leaves it. */
    protected static DataLogin storeLogin(String email) {
        Profile profile = new Profile();
        profile.setProfile_id(PROFILE_ID);
        profile.setUser_unique_id(UNIQUE_ID);
        profile.setName("Ann Lee");
        profile.setEmail(email);
        // Both images are empty strings.
        profile.setImage("");
        ArrayList<Profile> profiles = new ArrayList<>();
        profiles.add(profile);
        DataLogin login = new DataLogin();
        login.setName("Ann Lee");
        login.setImage("");
        login.setProfiles(profiles);
        // Prefs key "dataLogin" holds the login, "Email" the account address.
        Prefs.getInstance(RuntimeEnvironment.getApplication()).putObject("dataLogin", login);
        Prefs.getInstance(RuntimeEnvironment.getApplication()).putString("Email", email);
        return login;
    }

    /** Chooses the stored profile on ProfileActivity (all permissions held) and opens MainActivity. */
    protected static MainActivity chooseProfile(String email) {
        storeLogin(email);
        // All four are held, so choosing a profile asks for none of them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ProfileActivity profiles = launch(ProfileActivity.class);
        RecyclerView grid = profiles.findViewById(R.id.profileRecyclerView);
        // The login holds one profile, so it is row 0.
        row(grid, 0).findViewById(R.id.container).performClick();
        Intent next = started(profiles);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // the system applies the manifest's screen orientation (Robolectric does not)
        try {
            main.setRequestedOrientation(main.getPackageManager().getActivityInfo(main.getComponentName(), 0).screenOrientation);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        // Lets the work MainActivity posts at start run.
        idle(100);
        return main;
    }

    /** The row view at the position, laying the list out first when it has not been yet. */
    protected static View row(RecyclerView list, int position) {
        // Width exactly 1080 px, height up to 20000 px, so enough rows are laid out to be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // Null, and so a NullPointerException, for a position that was not laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The names of the drawer rows the user sees (the header excluded). */
    protected static List<String> drawerNames(MainActivity main) {
        ListView drawer = main.findViewById(R.id.drawer);
        List<String> names = new ArrayList<>();
        // Adapter positions count the header views, so the loop starts after them.
        for (int i = drawer.getHeaderViewsCount(); i < drawer.getAdapter().getCount(); i++) {
            View view = drawer.getAdapter().getView(i, null, drawer);
            names.add(((TextView) view.findViewById(R.id.tv_text)).getText().toString());
        }
        return names;
    }

    /** Clicks the drawer row of the given name, as the user does. */
    protected static void clickDrawer(MainActivity main, String name) {
        ListView drawer = main.findViewById(R.id.drawer);
        // indexOf gives -1 for an unknown name, which lands below the header count.
        int position = drawer.getHeaderViewsCount() + drawerNames(main).indexOf(name);
        if (position < drawer.getHeaderViewsCount()) {
            throw new AssertionError("no drawer row " + name);
        }
        // The position is passed as the item ID too.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        // Lets the chosen screen or fragment come up.
        idle(500);
    }

    /** A location in the Firebase database (the stand-in's in-memory tree). */
    protected static DatabaseReference firebase(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /** Writes a value at a Firebase location, as another device or the console would. */
    protected static void putFirebase(String path, Object value) {
        // No completion listener; the write is not awaited here.
        firebase(path).setValue(value, null);
    }

    /** Reads the value now at a Firebase location. */
    protected static <T> T readFirebase(String path, Class<T> type) {
        AtomicReference<T> value = new AtomicReference<>();
        // Kept apart from the value, since a location may hold null.
        AtomicReference<Boolean> read = new AtomicReference<>(false);
        firebase(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value.set(dataSnapshot.getValue(type));
                read.set(true);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        waitFor(read::get);
        return value.get();
    }
}
