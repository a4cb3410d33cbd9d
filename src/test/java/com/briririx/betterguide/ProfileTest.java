/*
 * Covers the profile-choice screen: a grid of profile tiles with an add tile at the end, what a
 * tap on a tile stores and which screen it opens, and deletion by long press. Tests set up state
 * through the stored login and Prefs flags, then launch the activity. They read tiles only after
 * tiles() has let the grid lay out. The next intent is inspected through started(), and the
 * outcome of a server call through awaitMessage().
 */
package com.briririx.betterguide;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import com.briririx.betterguide.activities.AddProfile;
import com.briririx.betterguide.activities.MainActivity;
import com.briririx.betterguide.activities.ProfileActivity;
import com.briririx.betterguide.activities.VoiceAnalysis;
import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.models.DataLogin;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AccountTest {

    /**
     * Idles briefly so the RecyclerView has bound its children, then reads each child's name text
     * in on-screen order. Only rows that are laid out are listed.
     */
    private static List<String> tiles(ProfileActivity screen) {
        idle(100);
        RecyclerView grid = screen.findViewById(R.id.profileRecyclerView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.nameText)).getText().toString());
        }
        return names;
    }

    /**
     * This helper does not wait for layout, so callers run tiles() first. Position indexes the
     * grid's child views, not adapter positions.
     */
    private static View tile(ProfileActivity screen, int position) {
        return ((RecyclerView) screen.findViewById(R.id.profileRecyclerView)).getChildAt(position).findViewById(R.id.container);
    }

    /**
     * Returns null when the screen started nothing.
     */
    private static String startedClass(ProfileActivity screen) {
        Intent next = started(screen);
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void choosingAProfileStoresItIdentifiesItAndOpensThePermissionScreens() throws Exception {
        storeLogin(app(), register(newEmail(), "secret1", "Ann Lee", "Bob Lee"));
        // isProfleChoose is set to no here. The third test sets it to yes for the case where a
        // profile was chosen before.
        Prefs.getInstance(app()).putString("isProfleChoose", "no");
        ProfileActivity screen = launch(ProfileActivity.class);
        assertEquals(java.util.Arrays.asList("Ann Lee", "Bob Lee", "Add Profile"), tiles(screen));

        tile(screen, 1).performClick();
        assertEquals(VoiceAnalysis.class.getName(), startedClass(screen));
        DataLogin stored = storedLogin();
        // The tapped tile's profile id, name and unique id replace the login's current ones.
        assertEquals(stored.getProfiles().get(1).getProfile_id(), stored.getProfileId());
        assertEquals("Bob Lee", stored.getName());
        assertEquals(stored.getProfiles().get(1).getUser_unique_id(), stored.getUniqueId());
        // The registration is checked at a fixed distance from the end of the tag's log, so any
        // extra entry logged after it would shift the index.
        List<ShadowLog.LogItem> intercom = ShadowLog.getLogsForTag("Intercom");
        assertTrue(intercom.get(intercom.size() - 3).msg.startsWith("Registered boblee-"));
    }

    @Test
    public void aProfilePastThePermissionScreensOrWithAllPermissionsOpensMain() throws Exception {
        DataLogin login = storeLogin(app(), register(newEmail(), "secret1", "Ann Lee", "Bob Lee"));
        // A save-status entry is added to the stored login and written back under dataLogin before
        // launch. With it present, the tap opens the main screen instead of the permission
        // screens.
        login.getSaveStatuses().add(login.getProfiles().get(0).getProfile_id());
        Prefs.getInstance(app()).putObject("dataLogin", login);
        ProfileActivity screen = launch(ProfileActivity.class);
        tiles(screen);
        tile(screen, 1).performClick();
        assertEquals(MainActivity.class.getName(), startedClass(screen));

        storeLogin(app(), register(newEmail(), "secret1", "Cy Lee", "Di Lee"));
        // For the second account, these four permissions are granted instead, and that alone also
        // sends the tap to the main screen.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        screen = launch(ProfileActivity.class);
        tiles(screen);
        tile(screen, 0).performClick();
        assertEquals(MainActivity.class.getName(), startedClass(screen));
    }

    @Test
    public void switchingProfilesFromMainReplacesTheTaskOrReturns() throws Exception {
        JSONObject login = register(newEmail(), "secret1", "Ann Lee", "Bob Lee");
        Prefs.getInstance(app()).putString("isProfleChoose", "yes");

        // a profile was chosen before: the choice starts over in a new task
        storeLogin(app(), login, 0);
        ProfileActivity screen = launch(ProfileActivity.class);
        tiles(screen);
        tile(screen, 1).performClick();
        Intent next = started(screen);
        assertEquals(VoiceAnalysis.class.getName(), next.getComponent().getClassName());
        // These flags clear the existing task, so the opened screen starts with nothing below it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(screen.isFinishing());

        // none chosen yet, back from the permission screens: the same
        storeLogin(app(), login);
        // After the tap, this flag is left as an empty string rather than removed, as the
        // assertion below checks.
        Prefs.getInstance(app()).putString("isBackPressed", "yes");
        screen = launch(ProfileActivity.class);
        tiles(screen);
        tile(screen, 1).performClick();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started(screen).getFlags());
        assertEquals("", Prefs.getInstance(app()).getString("isBackPressed", null));

        // none chosen yet otherwise: the screen just closes, the choice stored
        storeLogin(app(), login);
        screen = launch(ProfileActivity.class);
        tiles(screen);
        tile(screen, 1).performClick();
        // In this case no intent is started at all; the choice is only stored and the screen
        // finishes.
        assertNull(started(screen));
        assertTrue(screen.isFinishing());
        assertEquals("Bob Lee", storedLogin().getName());
    }

    @Test
    public void theAddTileOpensAddProfile() throws Exception {
        storeLogin(app(), register(newEmail(), "secret1", "Ann Lee", "Bob Lee"));
        ProfileActivity screen = launch(ProfileActivity.class);
        tiles(screen);
        // Position 2 is the add tile, which comes after the two profiles.
        tile(screen, 2).performClick();
        assertEquals(AddProfile.class.getName(), startedClass(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void deletingAProfileOnLongPressTakesTheServersList() throws Exception {
        String email = newEmail();
        storeLogin(app(), register(email, "secret1", "Ann Lee", "Bob Lee"));
        ProfileActivity screen = launch(ProfileActivity.class);
        tiles(screen);
        tile(screen, 1).performLongClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The dialog's views are looked up by raw numeric id. The title text confirms the dialog
        // is the right one before the other view is clicked to go ahead with the delete.
        assertEquals("Delete Profile", ((TextView) confirm.findViewById(2131755428)).getText().toString());
        confirm.findViewById(2131755431).performClick();

        assertEquals("Success!: Congratulations! You have successfully deleted your Profile.", awaitMessage());
        // The stored list, the server's list from a fresh login and the grid must all drop to the
        // one remaining profile.
        assertEquals(1, storedLogin().getProfiles().size());
        assertEquals("Ann Lee", storedLogin().getProfiles().get(0).getName());
        assertEquals(1, post("users/api_login", "email", email, "password", "secret1").getJSONArray("profile").length());
        assertEquals(java.util.Arrays.asList("Ann Lee", "Add Profile"), tiles(screen));
    }

    @Test
    public void aTileHeldDownOnlyAsksToDeleteAndItsViewThenShowsTheNextProfilesOwnPicture() throws Exception {
        DataLogin login = storeLogin(app(), register(newEmail(), "secret1", "Ann Lee", "Bob Lee"));
        // Ann has a picture (a local file here), Bob none
        login.getProfiles().get(0).setImage(Uri.fromFile(photo()).toString());
        Prefs.getInstance(app()).putObject("dataLogin", login);
        ProfileActivity screen = launch(ProfileActivity.class);
        tiles(screen);
        View ann = tile(screen, 0);
        ImageView picture = ann.findViewById(R.id.image);
        waitFor(() -> picture.getDrawable() != null && picture.getDrawable().getClass().getName().equals("com.squareup.picasso.PicassoDrawable"));
        // A raw down event, a wait past the long-press timeout and an up event reproduce a finger
        // held on the tile. The test then checks that this opened only the delete dialog and
        // started no screen.
        long down = SystemClock.uptimeMillis();
        ann.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        ann.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle(100);
        assertNull(started(screen));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Delete Profile", ((TextView) confirm.findViewById(2131755428)).getText().toString());
        confirm.findViewById(2131755431).performClick();

        assertEquals("Success!: Congratulations! You have successfully deleted your Profile.", awaitMessage());
        assertEquals(java.util.Arrays.asList("Bob Lee", "Add Profile"), tiles(screen));
        ImageView bob = tile(screen, 0).findViewById(R.id.image);
        // The view now at position 0 must show the default profile_img resource, not the picture
        // of the profile that used to sit there.
        assertEquals(R.drawable.profile_img, shadowOf(bob.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aDeleteThatAnotherDeviceMadeFirstShowsItsProgressAndSaysWhyItFailed() throws Exception {
        JSONObject login = register(newEmail(), "secret1", "Ann Lee", "Bob Lee");
        JSONObject bob = login.getJSONArray("profile").getJSONObject(1);
        storeLogin(app(), login);
        // frames come as the clock moves: a spinner left on the closed screen would hold the looper
        ShadowChoreographer.setPaused(true);
        // The second profile is deleted on the server directly, so the screen's own delete request
        // for it fails afterwards.
        post("profile/delete_profile", "profile_id", bob.getString("profile_id"), "unique_id", bob.getString("user_unique_id"));

        // the screen is left while its delete is on the way
        ActivityController<ProfileActivity> left = Robolectric.buildActivity(ProfileActivity.class).setup();
        tiles(left.get());
        tile(left.get(), 1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(2131755431).performClick();
        left.pause().stop().destroy();
        assertEquals("Oops!: Please check your profile id: there is no such profile.", awaitMessage());

        ProfileActivity screen = launch(ProfileActivity.class);
        tiles(screen);
        tile(screen, 1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(2131755431).performClick();
        // Right after confirming, the latest dialog is the progress dialog. It must be showing now
        // and hidden once the failure message has arrived.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing() && progress.findViewById(R.id.dialog_progress) != null);
        assertEquals("Oops!: Please check your profile id: there is no such profile.", awaitMessage());
        assertFalse(progress.isShowing());
    }
}
