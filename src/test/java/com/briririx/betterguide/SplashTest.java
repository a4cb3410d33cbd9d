package com.briririx.betterguide;

import com.briririx.betterguide.activities.ProfileActivity;
import com.briririx.betterguide.activities.SignIn;
import com.briririx.betterguide.activities.Splash;
import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.models.DataLogin;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Checks where Splash goes after its delay. Without stored login data it starts SignIn. With a
 * DataLogin in Prefs it starts ProfileActivity and records "no" under isProfleChoose.
 */
public class SplashTest extends AppTest {

    @Test
    public void withoutStoredLoginOpensSignInAfterItsDelays() {
        Splash splash = launch(Splash.class);
        // Nothing has started at 5.5 s but SignIn has by 6.5 s, so the delay lies between the two;
        // the other test idles 6500 ms for the same reason.
        idle(5500);
        assertNull(started(splash));
        idle(1000);
        assertEquals(SignIn.class.getName(), started(splash).getComponent().getClassName());
    }

    @Test
    public void withStoredLoginAndAutoLoginOpensTheProfiles() {
        Prefs.getInstance(RuntimeEnvironment.getApplication()).putObject("dataLogin", new DataLogin());
        Splash splash = launch(Splash.class);
        idle(6500);
        assertEquals(ProfileActivity.class.getName(), started(splash).getComponent().getClassName());
        assertEquals("no", Prefs.getInstance(splash).getString("isProfleChoose", ""));
    }
}
