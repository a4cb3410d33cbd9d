/*
 * Covers ways out of a signed-in session. A back press on the awaiting-activation screen and the
 * drawer's log-out entry both clear the stored login and start SignIn. Back on the main screen
 * returns to profile selection instead. assertLoggedOut gathers the shared log-out checks (login
 * gone, last Intercom log "Logged out", SignIn started as a new cleared task, source activity
 * finishing), and each log-out test ends with it after confirming its dialog.
 */
package com.briririx.betterguide;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.briririx.betterguide.activities.AwaitActivationActivity;
import com.briririx.betterguide.activities.MainActivity;
import com.briririx.betterguide.activities.ProfileActivity;
import com.briririx.betterguide.activities.SignIn;
import com.briririx.betterguide.helpers.IntercomHelper;
import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.models.DataLogin;
import com.briririx.betterguide.models.NavMenuItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Awaiting activation, log out (code 7) and back to the profile choice (code 8). */
public class LogoutTest extends AccountTest {

    /**
     * Returns the newest message logged under the Intercom tag. With nothing logged under that
     * tag, get(-1) throws IndexOutOfBoundsException.
     */
    private static String lastIntercomLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Intercom");
        return logs.get(logs.size() - 1).msg;
    }

    private static void assertLoggedOut(android.app.Activity from) {
        assertNull(Prefs.getInstance(from).getObject("dataLogin", DataLogin.class));
        assertEquals("Logged out", lastIntercomLog());
        Intent next = started(from);
        assertEquals(SignIn.class.getName(), next.getComponent().getClassName());
        // The flags must equal NEW_TASK|CLEAR_TASK exactly; any extra flag fails the comparison.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(from.isFinishing());
    }

    @Test
    public void awaitingActivationOpensTheAppLinkAndBackLogsOut() throws Exception {
        // Stores a login with one profile and identifies the user with Intercom before the screen
        // opens, so the later "Logged out" entry is the newest Intercom log.
        DataLogin login = storeLogin(app(), register(newEmail(), "secret1", "Ann Lee"));
        IntercomHelper.identifyMainUser(app(), login);
        AwaitActivationActivity await = launch(AwaitActivationActivity.class);
        // The action button must start an ACTION_VIEW intent for the app link string resource.
        await.findViewById(R.id.actionButton).performClick();
        Intent link = started(await);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse(await.getString(R.string.app_link)), link.getData());

        await.onBackPressed();
        assertEquals("Logout Application!: Do you really want to Logout from application?", message());
        // Cancel must keep the stored login. Only the second back press, confirmed with OK, logs
        // out.
        pressCancel();
        assertNotNull(Prefs.getInstance(app()).getObject("dataLogin", DataLogin.class));
        await.onBackPressed();
        pressOk();
        assertLoggedOut(await);
    }

    @Test
    public void drawerLogOutClearsTheLoginAndReturnsToSignIn() throws Exception {
        storeLogin(app(), register(newEmail(), "secret1", "Ann Lee", "Bob Lee"));
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.rl_logout).performClick();
        assertEquals("Log out Application!: Do you really want to Log out from application?", message());
        pressOk();
        assertLoggedOut(main);
    }

    @Test
    public void backOnTheVoiceAnalysisOrAnEmptyStackReturnsToTheProfiles() throws Exception {
        storeLogin(app(), register(newEmail(), "secret1", "Ann Lee", "Bob Lee"));
        MainActivity main = launch(MainActivity.class);
        // With an empty back stack, back on the main screen starts ProfileActivity directly, with
        // no dialog, and writes "yes" under isProfleChoose.
        main.onBackPressed();
        assertEquals(ProfileActivity.class.getName(), started(main).getComponent().getClassName());
        assertEquals("yes", Prefs.getInstance(main).getString("isProfleChoose", ""));

        // Reset to "no" so the second check proves the flag was written again.
        Prefs.getInstance(main).putString("isProfleChoose", "no");
        ListView drawer = main.findViewById(R.id.drawer);
        // Finds the 1-based position of Discover: the loop looks up index discover - 1, so drawer
        // position n maps to menu item n - 1.
        int discover = 1;
        while (!"Discover".equals(NavMenuItem.getNavMenuItems().get(discover - 1).getItemName())) {
            discover++;
        }
        drawer.performItemClick(null, discover, discover);
        idle(1000);
        Thread.sleep(600); // back presses closer than 500 ms of wall-clock time are ignored
        main.onBackPressed();
        assertEquals("Log out Profile: Do you want to exit to the profile selection screen?", message());
        pressOk();
        assertEquals(ProfileActivity.class.getName(), started(main).getComponent().getClassName());
        assertEquals("yes", Prefs.getInstance(main).getString("isProfleChoose", ""));
    }
}
