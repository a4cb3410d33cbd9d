package com.briririx.betterguide;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.briririx.betterguide.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the app as it joins itself (manifest, MyApplication) against the
 * backend stand-in on 127.0.0.1, with a fresh process state per test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Static, so one server serves every test class of the run.
     */
    protected static BackendServer backend;

    /** Singletons of the app and libraries whose state a new process would not have. */
    private static final String[][] STATICS = {
            {"com.briririx.betterguide.helpers.Prefs", "instance"},
            {"com.briririx.betterguide.helpers.Prefs1", "instance"},
            {"com.briririx.betterguide.helpers.Prefs5", "instance"},
            {"com.briririx.betterguide.retrofit.RestClient", "cachedApi"},
            {"com.briririx.betterguide.mediaplayer.PlayEndJourneyTone", "instance"},
            {"com.briririx.betterguide.mediaplayer.BetterGuidePlayer", "instance"},
            {"com.briririx.betterguide.mediaplayer.AudioGenerator", "instance"},
            {"com.briririx.betterguide.manager.PrefsManager", "instance"},
            {"com.briririx.betterguide.manager.FirebaseManager", "instance"},
            {"com.briririx.betterguide.manager.StorageManager", "instance"},
            {"com.briririx.betterguide.manager.OldVoiceAnalysisTracks", "instance"},
            {"com.briririx.betterguide.manager.NetworkManager", "instance"},
            {"com.briririx.betterguide.manager.SettingsManager", "instance"},
            {"com.briririx.betterguide.manager.SoundMeter", "instance"},
            {"com.briririx.betterguide.manager.AudioTrackManager", "instance"},
            {"com.briririx.betterguide.manager.AppController", "instance"},
            {"com.briririx.betterguide.manager.JourneyManager", "instance"},
            {"org.greenrobot.eventbus.EventBus", "defaultInstance"},
            {"com.briririx.betterguide.dialogs.ProgressBarDialog", "dialog"},
            {"com.briririx.betterguide.dialogs.ProgressBarDialog", "progressBar"},
            {"com.briririx.betterguide.MyApplication", "debugEnabled"},
            {"com.briririx.betterguide.MyApplication", "initialized"},
            {"com.briririx.betterguide.services.BetterGuideService", "currentJourney"},
    };

    @BeforeClass
    public static void startBackend() throws Exception {
        if (backend == null) {
            // Port 0 lets the system pick a free port.
            backend = BackendServer.start(0);
            // Published as a system property before any test starts the app.
            System.setProperty("betterguide.baseUrl", backend.getBaseUrl());
        }
        // Retrofit 2 calls back on the main looper when it finds a "Dalvik" VM, as on a phone; the
        // sandbox's JVM says so while Retrofit's platform is picked (once per sandbox).
        String vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        // Loading the class runs its static set-up while the VM name reads "Dalvik".
        Class.forName("retrofit2.Platform");
        // Restored at once so nothing else sees the changed name.
        System.setProperty("java.vm.name", vmName);
    }

    @Before
    public void installPlayServices() {
        // Installed before each test so a lookup of Google Play services by package name finds it.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
    }

    @After
    public void resetStatics() throws Exception {
        for (String[] entry : STATICS) {
            Field field = Class.forName(entry[0]).getDeclaredField(entry[1]);
            field.setAccessible(true);
            // A primitive boolean cannot be set to null, so it gets false; every other listed
            // field must be a reference.
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
    }

    /** Runs the main looper (its clock included) and lets background work go on until done. */
    protected static void waitFor(BooleanSupplier done) {
        // Waits at most 10 s of real time.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Moves the looper clock 50 ms, then sleeps 20 ms so background threads can go on.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs what the finished work posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Advances the main looper's clock by the given time, running what falls due. */
    protected static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** The activity that the given one started last, or null. */
    protected static Intent started(Activity activity) {
        // Each call takes the intent off Robolectric's record, so a second call does not return it
        // again.
        return shadowOf(activity).getNextStartedActivity();
    }
}
