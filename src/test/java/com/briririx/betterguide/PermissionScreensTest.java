/*
 * Walks a profile through the three permission screens: microphone, camera and storage. Each
 * screen's Next requests one permission under its own code (1, 3 and 2) and, once granted, starts
 * the following screen. The last grant starts MainActivity and adds the profile id to the login's
 * save statuses. An installed search app holding RECORD_AUDIO diverts the storage screen to
 * VoiceAnalysisGoogle. That screen opens the search app's settings and moves on once, at a resume,
 * the app no longer holds the permission. Later and back both return to ProfileActivity with
 * isBackPressed set to "yes" and nothing marked done.
 */
package com.briririx.betterguide;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.briririx.betterguide.activities.MainActivity;
import com.briririx.betterguide.activities.ProfileActivity;
import com.briririx.betterguide.activities.VoiceAnalysis;
import com.briririx.betterguide.activities.VoiceAnalysisCamera;
import com.briririx.betterguide.activities.VoiceAnalysisGoogle;
import com.briririx.betterguide.activities.VoiceAnalysisStorage;
import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.models.DataLogin;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "know your permissions" screens a profile goes through before the main screen. */
public class PermissionScreensTest extends AccountTest {

    /**
     * The package the fake search app is installed under, and the package the settings intent must
     * point to.
     */
    private static final String SEARCH_APP = "com.google.android.googlequicksearchbox";

    /**
     * Kept so its profile id can be compared with the saved statuses.
     */
    private DataLogin login;

    @Before
    public void storedLoginWithAProfileChosen() throws Exception {
        login = storeLogin(app(), register(newEmail(), "secret1", "Ann Lee", "Bob Lee"), 1);
    }

    /** Taps Next; the system asks for the permission and the user grants or denies it. */
    private static void next(Activity screen, String permission, int requestCode, boolean grant) throws Exception {
        // The request's first permission and its code are checked before answering, so a screen
        // that asks for the wrong permission fails here.
        screen.findViewById(R.id.containerNext).performClick();
        assertEquals(permission, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(requestCode, shadowOf(screen).getLastRequestedPermission().requestCode);
        answerPermissionRequest(screen, grant);
    }

    private static String startedClass(Activity screen) {
        Intent next = started(screen);
        // Null when the screen started nothing, so callers can assert that no navigation happened.
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Installs a package whose RECORD_AUDIO request is flagged granted, the state under which the
     * storage screen's Next leads to VoiceAnalysisGoogle in the test below.
     */
    private static void installSearchAppHoldingTheMicrophone() {
        PackageInfo search = new PackageInfo();
        search.packageName = SEARCH_APP;
        search.requestedPermissions = new String[] {Manifest.permission.RECORD_AUDIO};
        search.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app().getPackageManager()).installPackage(search);
    }

    @Test
    public void grantingEachPermissionLeadsToTheMainScreenAndMarksTheProfileDone() throws Exception {
        VoiceAnalysis microphone = launch(VoiceAnalysis.class);
        next(microphone, Manifest.permission.RECORD_AUDIO, 1, true);
        assertEquals(VoiceAnalysisCamera.class.getName(), startedClass(microphone));
        // The microphone screen finishes itself as it hands over to the camera screen.
        assertTrue(microphone.isFinishing());

        VoiceAnalysisCamera camera = launch(VoiceAnalysisCamera.class);
        next(camera, Manifest.permission.CAMERA, 3, true);
        assertEquals(VoiceAnalysisStorage.class.getName(), startedClass(camera));

        VoiceAnalysisStorage storage = launch(VoiceAnalysisStorage.class);
        next(storage, Manifest.permission.WRITE_EXTERNAL_STORAGE, 2, true);
        assertEquals(MainActivity.class.getName(), startedClass(storage));
        // Only after the third grant is the profile id the first entry in the saved statuses.
        assertEquals(login.getProfileId(), storedLogin().getSaveStatuses().get(0));
    }

    /** A denial asks nothing more (after "don't ask again" the system would deny at once): Next asks again. */
    @Test
    public void aDeniedPermissionIsAskedAgainAtNextUntilGranted() throws Exception {
        // Each row holds the screen class, the permission it asks for, its request code, and the
        // screen it starts once granted.
        Object[][] screens = {
                {VoiceAnalysis.class, Manifest.permission.RECORD_AUDIO, 1, VoiceAnalysisCamera.class},
                {VoiceAnalysisCamera.class, Manifest.permission.CAMERA, 3, VoiceAnalysisStorage.class},
                {VoiceAnalysisStorage.class, Manifest.permission.WRITE_EXTERNAL_STORAGE, 2, MainActivity.class}};
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Activity asking = launch((Class<? extends Activity>) screen[0]);
            asking.findViewById(R.id.containerNext).performClick();
            ShadowActivity.PermissionsRequest denied = shadowOf(asking).getLastRequestedPermission();
            answerPermissionRequest(asking, false);
            // The last request is still the same object and the screen stays open, so a denial
            // neither asks again nor navigates.
            assertSame(denied, shadowOf(asking).getLastRequestedPermission());
            assertFalse(asking.isFinishing());
            // The next Next asks again, and this time the grant moves on.
            next(asking, (String) screen[1], (int) screen[2], true);
            assertEquals(((Class<?>) screen[3]).getName(), startedClass(asking));
        }
    }

    @Test
    public void whileTheSearchAppHoldsTheMicrophoneItsSettingsAreOpenedFirst() {
        installSearchAppHoldingTheMicrophone();
        // Storage is already granted, so the storage screen's Next needs no answer and goes
        // straight to the search-app screen.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VoiceAnalysisStorage storage = launch(VoiceAnalysisStorage.class);
        storage.findViewById(R.id.containerNext).performClick();
        assertEquals(VoiceAnalysisGoogle.class.getName(), startedClass(storage));

        // Built through a controller, not launch, so the test can pause and resume this same
        // instance later.
        ActivityController<VoiceAnalysisGoogle> controller = Robolectric.buildActivity(VoiceAnalysisGoogle.class).setup();
        VoiceAnalysisGoogle google = controller.get();
        // Setting up the screen starts nothing; the settings intent comes only from Next.
        assertNull(started(google));
        google.findViewById(R.id.containerNext).performClick();
        Intent settings = started(google);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals(Uri.fromParts("package", SEARCH_APP, null), settings.getData());
        // Nothing is marked done while the search app still holds the microphone.
        assertTrue(storedLogin().getSaveStatuses().isEmpty());

        // the user takes the microphone from the search app and comes back
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(SEARCH_APP).requestedPermissionsFlags[0] = 0;
        // The pause/resume cycle makes the screen look at the holder again. On resume it starts
        // MainActivity and marks the profile done.
        controller.pause().resume();
        assertEquals(MainActivity.class.getName(), startedClass(google));
        assertEquals(login.getProfileId(), storedLogin().getSaveStatuses().get(0));
    }

    @Test
    public void laterOrBackReturnsToTheProfiles() {
        VoiceAnalysis microphone = launch(VoiceAnalysis.class);
        microphone.findViewById(R.id.containerLater).performClick();
        assertEquals(ProfileActivity.class.getName(), startedClass(microphone));
        assertEquals("yes", Prefs.getInstance(app()).getString("isBackPressed", ""));

        // Cleared so the back press on the storage screen must write "yes" again.
        Prefs.getInstance(app()).putString("isBackPressed", "");
        VoiceAnalysisStorage storage = launch(VoiceAnalysisStorage.class);
        storage.onBackPressed();
        assertEquals(ProfileActivity.class.getName(), startedClass(storage));
        assertEquals("yes", Prefs.getInstance(app()).getString("isBackPressed", ""));
        // Leaving through Later or back marks no profile done.
        assertTrue(storedLogin().getSaveStatuses().isEmpty());
    }
}
