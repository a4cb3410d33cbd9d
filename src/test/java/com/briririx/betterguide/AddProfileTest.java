/*
 * Tests the screen that adds a profile to a stored login. Before each test, a fresh account is
 * registered with two profiles and its login is stored. Camera and storage permissions are granted
 * and a gallery app is made available. The main test fills the name, picks the first gender
 * choice, takes a gallery photo through to the cropper and submits. It then checks the stored
 * login, the server's own profile list and the profile grid. The other tests cover the input
 * checks, a missing network, denied permissions, a photo that fails to compress and the back key.
 */
package com.briririx.betterguide;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.briririx.betterguide.activities.AddProfile;
import com.briririx.betterguide.activities.ProfileActivity;
import com.briririx.betterguide.models.DataLogin;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddProfileTest extends AccountTest {

    /**
     * Set anew before each test, and used again by the first test to log in on the server
     * directly.
     */
    private String email;

    @Before
    public void storedLoginWithTwoProfiles() throws Exception {
        email = newEmail();
        // Two profile names are registered, so a new profile lands at index 2 and a rejected one
        // leaves the count at 2.
        storeLogin(app(), register(email, "secret1", "Ann Lee", "Bob Lee"));
        // With both permissions held, tapping the photo goes straight to the source choice; the
        // permission test denies them again.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        installGallery();
    }

    /**
     * Fills the name and opens the gender dialog, then clicks list item 0; the server later
     * reports that choice as "M".
     */
    private static void fill(AddProfile screen, String name) {
        ((EditText) screen.findViewById(R.id.firstNameField)).setText(name);
        // The gender dialog is the newest dialog, so the click right after it reaches the right
        // list.
        screen.findViewById(R.id.genderContainer).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
    }

    private static void choosePhotoFromGallery(AddProfile screen) throws Exception {
        screen.findViewById(R.id.photo).performClick();
        pickTile(screen, "Gallery");
        answerGallery(screen, photo());
        // The gallery answer must lead on to the crop activity, started for a result; this
        // assertion checks that step.
        assertEquals(CropImageActivity.class.getName(), runStartedForResult(screen).intent.getComponent().getClassName());
    }

    @Test
    public void addingAProfileUploadsItsPhotoCreatesItAndJoinsTheGrid() throws Exception {
        AddProfile screen = launch(AddProfile.class);
        fill(screen, "Cy Lee");
        choosePhotoFromGallery(screen);
        screen.findViewById(R.id.submitLayout).performClick();

        assertEquals("Success!: Congratulations! You have successfully Created Your Profile.", awaitMessage());
        DataLogin stored = storedLogin();
        // The new profile is appended after the two registered ones, hence size 3 and index 2
        // below.
        assertEquals(3, stored.getProfiles().size());
        assertEquals("Cy Lee", stored.getProfiles().get(2).getName());
        // An image URL under the backend's uploads path shows the photo was uploaded, not kept as
        // a local path.
        assertTrue(stored.getProfiles().get(2).getImage().startsWith(backend.getBaseUrl() + "uploads/"));
        // Logging in again on the server reads its profile list without the app's stored copy, so
        // both sides can be compared by profile_id.
        JSONArray onServer = post("users/api_login", "email", email, "password", "secret1").getJSONArray("profile");
        assertEquals("M", onServer.getJSONObject(2).getString("gender"));
        assertEquals(stored.getProfiles().get(2).getProfile_id(), onServer.getJSONObject(2).getString("profile_id"));

        pressOk();
        assertEquals(ProfileActivity.class.getName(), started(screen).getComponent().getClassName());
        ProfileActivity profiles = launch(ProfileActivity.class);
        // Running the looper for 100 ms lets the grid bind its rows before counting.
        idle(100);
        // Three profiles give four child views, so the grid holds one view besides the profiles.
        assertEquals(4, ((android.support.v7.widget.RecyclerView) profiles.findViewById(R.id.profileRecyclerView)).getChildCount());
    }

    @Test
    public void inputChecksShowTheirMessages() throws Exception {
        AddProfile screen = launch(AddProfile.class);
        screen.findViewById(R.id.submitLayout).performClick();
        assertEquals("Please enter first name", String.valueOf(((EditText) screen.findViewById(R.id.firstNameField)).getError()));
        // An empty submit flags both fields at once, not only the first.
        assertEquals("Please select Gender", String.valueOf(((TextView) screen.findViewById(R.id.genderText)).getError()));

        fill(screen, "C");
        screen.findViewById(R.id.submitLayout).performClick();
        // Gender is now chosen, so only the one-character name is flagged.
        assertEquals("Please enter at least 2 characters", String.valueOf(((EditText) screen.findViewById(R.id.firstNameField)).getError()));

        ((EditText) screen.findViewById(R.id.firstNameField)).setText("Cy Lee");
        screen.findViewById(R.id.submitLayout).performClick();
        assertEquals("Oops!: Please choose Your Profile Picture", message());
        // With name and gender valid but no photo, only a dialog appears and the stored login
        // keeps its two profiles.
        assertEquals(2, storedLogin().getProfiles().size());
    }

    @Test
    public void withoutNetworkShowsItsMessage() throws Exception {
        AddProfile screen = launch(AddProfile.class);
        fill(screen, "Cy Lee");
        choosePhotoFromGallery(screen);
        // The network is cut after the photo is chosen, so only the submit meets the missing
        // connection.
        noNetwork(screen);
        screen.findViewById(R.id.submitLayout).performClick();
        assertEquals("No Internet Connection!: " + screen.getString(R.string.msg_internet), message());
    }

    @Test
    public void aDeniedPermissionIsAskedAgainOnlyAtTheNextTap() throws Exception {
        // Overrides the grant made before each test, so the first tap on the photo meets denied
        // permissions.
        shadowOf((Application) app()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AddProfile screen = launch(AddProfile.class);
        denyThenGrantEachPermission(screen, () -> screen.findViewById(R.id.photo).performClick());
    }

    @Test
    public void aPhotoThatCannotBeCompressedStartsNoCrop() throws Exception {
        AddProfile screen = launch(AddProfile.class);
        compressionFailsForGalleryAndCamera(screen, () -> screen.findViewById(R.id.photo).performClick());
    }

    @Test
    public void backReturnsToTheProfiles() {
        AddProfile screen = launch(AddProfile.class);
        screen.onBackPressed();
        assertEquals(ProfileActivity.class.getName(), started(screen).getComponent().getClassName());
        // Back both starts the profile list and finishes this screen.
        assertTrue(screen.isFinishing());
    }
}
