package com.briririx.betterguide;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.briririx.betterguide.activities.AddProfile;
import com.briririx.betterguide.activities.MainActivity;
import com.briririx.betterguide.activities.ProfileActivity;
import com.briririx.betterguide.activities.VoiceAnalysis;
import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.models.DataLogin;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AccountTest {

    private static List<String> tiles(ProfileActivity screen) {
        idle(100);
        RecyclerView grid = screen.findViewById(R.id.profileRecyclerView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.nameText)).getText().toString());
        }
        return names;
    }

    private static View tile(ProfileActivity screen, int position) {
        return ((RecyclerView) screen.findViewById(R.id.profileRecyclerView)).getChildAt(position).findViewById(R.id.container);
    }

    private static String startedClass(ProfileActivity screen) {
        Intent next = started(screen);
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void choosingAProfileStoresItIdentifiesItAndOpensThePermissionScreens() throws Exception {
        storeLogin(app(), register(newEmail(), "secret1", "Ann Lee", "Bob Lee"));
        Prefs.getInstance(app()).putString("isProfleChoose", "no");
        ProfileActivity screen = launch(ProfileActivity.class);
        assertEquals(java.util.Arrays.asList("Ann Lee", "Bob Lee", "Add Profile"), tiles(screen));

        tile(screen, 1).performClick();
        assertEquals(VoiceAnalysis.class.getName(), startedClass(screen));
        DataLogin stored = storedLogin();
        assertEquals(stored.getProfiles().get(1).getProfile_id(), stored.getProfileId());
        assertEquals("Bob Lee", stored.getName());
        assertEquals(stored.getProfiles().get(1).getUser_unique_id(), stored.getUniqueId());
        List<ShadowLog.LogItem> intercom = ShadowLog.getLogsForTag("Intercom");
        assertTrue(intercom.get(intercom.size() - 3).msg.startsWith("Registered boblee-"));
    }

    @Test
    public void aProfilePastThePermissionScreensOrWithAllPermissionsOpensMain() throws Exception {
        DataLogin login = storeLogin(app(), register(newEmail(), "secret1", "Ann Lee", "Bob Lee"));
        login.getSaveStatuses().add(login.getProfiles().get(0).getProfile_id());
        Prefs.getInstance(app()).putObject("dataLogin", login);
        ProfileActivity screen = launch(ProfileActivity.class);
        tiles(screen);
        tile(screen, 1).performClick();
        assertEquals(MainActivity.class.getName(), startedClass(screen));

        storeLogin(app(), register(newEmail(), "secret1", "Cy Lee", "Di Lee"));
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
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(screen.isFinishing());

        // none chosen yet, back from the permission screens: the same
        storeLogin(app(), login);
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
        assertNull(started(screen));
        assertTrue(screen.isFinishing());
        assertEquals("Bob Lee", storedLogin().getName());
    }

    @Test
    public void theAddTileOpensAddProfile() throws Exception {
        storeLogin(app(), register(newEmail(), "secret1", "Ann Lee", "Bob Lee"));
        ProfileActivity screen = launch(ProfileActivity.class);
        tiles(screen);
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
        assertEquals("Delete Profile", ((TextView) confirm.findViewById(2131755428)).getText().toString());
        confirm.findViewById(2131755431).performClick();

        assertEquals("Success!: Congratulations! You have successfully deleted your Profile.", awaitMessage());
        assertEquals(1, storedLogin().getProfiles().size());
        assertEquals("Ann Lee", storedLogin().getProfiles().get(0).getName());
        assertEquals(1, post("users/api_login", "email", email, "password", "secret1").getJSONArray("profile").length());
        assertEquals(java.util.Arrays.asList("Ann Lee", "Add Profile"), tiles(screen));
    }
}
