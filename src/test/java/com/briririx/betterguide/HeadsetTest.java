/*
 * Tests how the app reacts to the system's headset-plug broadcast. A plugged headset turns
 * `MyApplication.debugEnabled` on and an unplugged one turns it off. The test drives the music
 * volume through `AudioManager` and checks the app's response to a settings change. It then checks
 * that a plug starts the sound meter only once Discover has made the app ready, and not while
 * Voice Analysis holds the microphone. `ShadowMicrophone` records whether the microphone is taken,
 * and its static state is reset after each test.
 */
package com.briririx.betterguide;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;

import com.briririx.betterguide.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = {ShadowAudioOutput.class, ShadowMicrophone.class})
public class HeadsetTest extends JourneyScreensTest {

    // `ShadowMicrophone` keeps its in-use flag in static state, so it is cleared after every test
    // to keep one test's microphone from showing as taken in the next.
    @After
    public void freeTheMicrophone() {
        ShadowMicrophone.reset();
    }

    @Test
    public void aPluggedHeadsetStartsTheSoundMeterOnceDiscoverHasMadeTheAppReady() {
        // Without the `RECORD_AUDIO` grant the meter could not take the microphone, and the later
        // `inUse()` checks would fail for that reason alone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = openMain();

        headset(1);
        assertTrue(MyApplication.debugEnabled);
        // Debug mode is on, but Discover has not yet made the app ready, so the plug must not
        // start the meter.
        assertFalse(ShadowMicrophone.inUse());
        // the music volume raised to its maximum, as the system records it in its settings
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        // Raising the volume alone is not enough; the change is also announced on the
        // `VOLUME_MUSIC` settings URI, and `idle(100)` lets the app handle it before the volume is
        // read back.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Settings.System.getUriFor(Settings.System.VOLUME_MUSIC), null);
        idle(100);
        // The app brings a maximum volume down to 85% with integer division; for a maximum of 15
        // that is 15 * 85 / 100 = 12.
        assertEquals(max * 85 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        headset(0);
        assertFalse(MyApplication.debugEnabled);

        openDrawerItem(main, "Discover");
        // Five seconds let Discover make the app ready, so the next plug must start the meter.
        idle(5000);
        assertFalse(ShadowMicrophone.inUse());
        headset(1);
        assertTrue(ShadowMicrophone.inUse());

        // The voice analysis takes the microphone from the meter, and gives it back when left.
        openDrawerItem(main, "Voice Analysis");
        assertFalse(ShadowMicrophone.inUse());
        // While Voice Analysis holds the microphone, a further plug must not restart the meter.
        headset(1);
        assertFalse(ShadowMicrophone.inUse());
        openDrawerItem(main, "Discover");
        assertTrue(ShadowMicrophone.inUse());

        // A state other than 0 or 1 must leave debug mode off.
        headset(-1);
        assertFalse(MyApplication.debugEnabled);
    }

    /** The system's broadcast for a headset plugged (1), unplugged (0) or in an unknown state. */
    private static void headset(int state) {
        // The broadcast carries only the `state` extra, and `idle(100)` runs the app's receiver
        // before the caller asserts.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", state));
        idle(100);
    }
}
