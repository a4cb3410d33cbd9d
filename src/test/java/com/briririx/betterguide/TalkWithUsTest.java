/*
 * Checks that the support chat follows the account in use. After the splash, the main login is
 * registered as a main account. Choosing a profile re-registers the chat under that profile's own
 * address as a profile account. The drawer's Talk with us entry then lists that profile's
 * conversations. Every check reads the app's Intercom log lines, not a chat screen.
 */
package com.briririx.betterguide;

import com.briririx.betterguide.activities.MainActivity;
import com.briririx.betterguide.activities.Splash;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TalkWithUsTest extends ChosenProfileTest {

    /**
     * Walks the Intercom log from the newest entry back, so after a re-registration it returns the
     * latest matching message; null when none starts with the prefix.
     */
    private static String lastIntercom(String prefix) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Intercom");
        for (int i = logs.size() - 1; i >= 0; i--) {
            if (logs.get(i).msg.startsWith(prefix)) {
                return logs.get(i).msg;
            }
        }
        return null;
    }

    @Test
    public void talkWithUsOpensTheConversationsOfTheIdentifiedProfile() {
        String email = "ann@mail.example";
        storeLogin(email);
        launch(Splash.class);
        idle(6500);
        assertEquals("Registered " + email, lastIntercom("Registered"));
        assertTrue(lastIntercom("User attributes").contains("account_type=main"));

        MainActivity main = chooseProfile(email);
        // The profile address is built from a fixed prefix and the email's String.hashCode, so it
        // differs from the main login's address.
        String profileAddress = "annlee-" + email.hashCode() + "@mail.example";
        assertEquals("Registered " + profileAddress, lastIntercom("Registered"));
        assertTrue(lastIntercom("User attributes").contains("account_type=profile"));

        clickDrawer(main, "Talk with us");
        assertEquals("Conversations list for " + profileAddress, lastIntercom("Conversations"));
    }
}
