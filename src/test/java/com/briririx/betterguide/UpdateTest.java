/*
 * Drives the app's update flows end to end. A version record put under version/android makes
 * MainActivity ripple its update button; the update dialog then starts a DownloadManager request,
 * and a completed download starts the package installer and ends the process. exitStatusOf
 * installs a SecurityManager that turns System.exit into an ExitTrapped exception, so a test can
 * assert the exit status and keep running. Further tests cover a foreign or failed download,
 * Discover's once-per-version-code dialogs, and the splash asking for storage before showing
 * Update Required when the Google Play services package is absent.
 */
package com.briririx.betterguide;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.briririx.betterguide.activities.MainActivity;
import com.briririx.betterguide.activities.Splash;
import com.briririx.betterguide.manager.AppController;
import com.briririx.betterguide.manager.PrefsManager;
import com.briririx.betterguide.models.UpdateChecker;
import com.skyfishjy.library.RippleBackground;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends ChosenProfileTest {

    /** Thrown in place of ending the test JVM when the app exits its process. */
    static class ExitTrapped extends SecurityException {
        /**
         * The message carries the requested status, so an uncaught trap still names the exit in a
         * failure report.
         */
        ExitTrapped(int status) {
            super("System.exit(" + status + ")");
        }
    }

    /**
     * Runs the step and returns the exit status the app asked for; the JVM is kept (the app may
     * catch the exception that stops the exit).
     */
    private static int exitOf(Runnable step) {
        // -1 means no exit was asked for, so a step that returns normally fails here instead of
        // yielding a status.
        int status = exitStatusOf(step);
        assertTrue("the app did not exit", status != -1);
        return status;
    }

    /** Runs the step as exitOf does; -1 when the app did not exit. */
    private static int exitStatusOf(Runnable step) {
        // Starts at -1, and compareAndSet keeps only the first status, so a second exit attempted
        // while unwinding cannot overwrite it.
        AtomicInteger exit = new AtomicInteger(-1);
        SecurityManager previous = System.getSecurityManager();
        // Both checkPermission overloads allow everything, so installing this manager changes
        // nothing but exits.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                exit.compareAndSet(-1, status);
                // Throwing refuses the exit, because Runtime.exit consults checkExit before
                // halting; the JVM stays up and the exception unwinds through the app.
                throw new ExitTrapped(status);
            }
        });
        try {
            step.run();
        } catch (RuntimeException e) {
            // A failure before any exit is rethrown. Once an exit has been recorded, any
            // RuntimeException (the trap itself or one raised while unwinding from it) is
            // swallowed.
            if (exit.get() == -1) {
                throw e;
            }
        } finally {
            // Restored in finally, so a failing step does not leave exits trapped for later tests.
            System.setSecurityManager(previous);
        }
        return exit.get();
    }

    static UpdateChecker version(int code, boolean major, String downloadUrl) {
        // Every record shares this version name and notes; only code, major flag and download URL
        // vary. The dialog assertions show each _newline token rendered as a line break.
        UpdateChecker version = new UpdateChecker("4.1.0.2", code, "Faster sync_newlineFixes", downloadUrl, false);
        version.setMajorUpdate(major);
        version.setUpdateLink("127.0.0.1/notes");
        version.setWhatsNewNotes("Now with sync_newlineSee _updatelink");
        return version;
    }

    /** Publishes a file on the backend stand-in, which then serves it at /uploads/<name>. */
    private static String publish(byte[] content) throws Exception {
        // The multipart body is a single part named file, wrapped in boundary lines. Headers are
        // encoded ISO-8859-1 so each char becomes exactly one byte.
        String boundary = "b0undary";
        HttpURLConnection post = (HttpURLConnection) new URL(backend.getBaseUrl()
                + "dev/healthnavigation/activation/better_guide/API_V2/fileUpload/upload_file").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"app.apk\"\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            out.write(content);
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        String reply = new String(read(post.getInputStream()), StandardCharsets.UTF_8);
        // Pulls the stored name out of the reply's filename field. If the pattern does not match,
        // replaceAll returns the reply unchanged and it ends up in the URL.
        String name = reply.replaceAll(".*\"filename\":\"([^\"]+)\".*", "$1");
        return backend.getBaseUrl() + "uploads/" + name;
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until end of stream (-1), then closes the stream, so the caller hands ownership of
        // it over.
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }

    private static String text(Dialog dialog, int id) {
        // A null from findViewById gives a NullPointerException, and a view that is not a TextView
        // gives a ClassCastException.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void aNewerVersionRipplesAndItsApkIsDownloadedAndInstalled() throws Exception {
        // The bytes are arbitrary; the test only checks that they reach the installer unchanged.
        byte[] apk = "PK new BetterGuide build".getBytes(StandardCharsets.UTF_8);
        String url = publish(apk);
        MainActivity main = chooseProfile("ann@mail.example");
        RippleBackground ripple = main.findViewById(R.id.rb_update);
        assertEquals(View.GONE, ripple.getVisibility());

        // Code 4102 with major false is an optional version, which the app treats as newer, as the
        // ripple check shows.
        putFirebase("version/android", version(4102, false, url));
        waitFor(() -> ripple.getVisibility() == View.VISIBLE);
        assertTrue(ripple.isRippleAnimationRunning());

        main.findViewById(R.id.bt_update).performClick();
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("Update Available", text(update, R.id.dialog_title));
        assertEquals("Faster sync\nFixes", text(update, R.id.dialog_message));
        update.findViewById(R.id.ok).performClick();

        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request must exist, which also bounds the id probe below; with none it would
        // never end.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = null;
        // Request ids are not handed to the test, so ids are probed from 0 until one maps to a
        // request.
        for (long id = 0; request == null; id++) {
            request = shadowOf(downloads).getRequest(id);
        }
        assertEquals(url, shadowOf(request).getUri().toString());
        // the download manager fetches the file into the destination and reports completion
        File destination = new File(shadowOf(request).getDestination().getPath());
        destination.getParentFile().mkdirs();
        Files.write(destination.toPath(), read(new URL(shadowOf(request).getUri().toString()).openStream()));
        // The status set here decides the outcome: the next test marks the same kind of request
        // STATUS_FAILED and gets an error dialog instead.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        long id = shadowOf(request).getId();
        // Completion starts the installer and exits with status 1; idle runs inside the trapped
        // step so the broadcast reaches its receiver there.
        assertEquals(1, exitOf(() -> {
            main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            idle(100);
        }));

        Intent install = started(main);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer must point at the written file, whose bytes equal the published ones.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void anotherDownloadEndingOrThisOneFailingInstallsNothingAndTheAppGoesOn() {
        MainActivity main = chooseProfile("ann@mail.example");
        // frames come as the clock moves: the progress spinner stays up while the download runs
        ShadowChoreographer.setPaused(true);
        putFirebase("version/android", version(4102, false, backend.getBaseUrl() + "uploads/none.apk"));
        waitFor(() -> main.findViewById(R.id.rb_update).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.bt_update).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = null;
        for (long id = 0; request == null; id++) {
            request = shadowOf(downloads).getRequest(id);
        }
        long id = shadowOf(request).getId();

        // id + 1 matches no request of this app, so the broadcast is ignored: no exit, and the
        // progress dialog stays up.
        assertEquals(-1, exitStatusOf(() -> {
            main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
            idle(100);
        }));
        assertTrue(progress.isShowing());
        // A failed download with the app's own id hides the progress dialog, shows Oops!, starts
        // no installer and leaves MainActivity running.
        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
        assertEquals(-1, exitStatusOf(() -> {
            main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            idle(100);
        }));
        assertFalse(progress.isShowing());
        assertEquals("Oops!", text(ShadowDialog.getLatestDialog(), R.id.basic_title));
        assertNull(started(main));
        assertFalse(main.isFinishing());
    }

    /** Opens Discover anew from another screen, so it resumes again. */
    private static void reopenDiscover(MainActivity main) {
        clickDrawer(main, "Cleanse History");
        clickDrawer(main, "Discover");
    }

    @Test
    public void discoverShowsWhatsNewAndTheUpdatePromptOncePerVersionCode() {
        MainActivity main = chooseProfile("ann@mail.example");
        // A major version with no download URL brings its what's-new notes, but the update ripple
        // stays hidden.
        putFirebase("version/android", version(4101, true, null));
        waitFor(() -> AppController.getInstance().getUpdateChecker().getWhatsNewNotes() != null);
        assertEquals(View.GONE, main.findViewById(R.id.rb_update).getVisibility());

        clickDrawer(main, "Discover");
        // Discover's dialogs are checked only after the looper runs 5.5 s.
        idle(5500);
        Dialog whatsNew = ShadowDialog.getLatestDialog();
        assertEquals("Now with sync\nSee 127.0.0.1/notes", text(whatsNew, R.id.dialog_message));
        whatsNew.findViewById(R.id.ok_button).performClick();
        // Dismissing stores the version code; on a later visit the latest dialog is the same
        // object, so no new dialog is shown for that code.
        assertEquals(4101, PrefsManager.getInstance().getWhatsNewVersionCode());
        reopenDiscover(main);
        idle(5500);
        assertSame(whatsNew, ShadowDialog.getLatestDialog());

        // A second code with a download URL brings the Update Available prompt, and one cancel
        // keeps it away for that code.
        putFirebase("version/android", version(4102, false, backend.getBaseUrl() + "uploads/none.apk"));
        waitFor(() -> main.findViewById(R.id.rb_update).getVisibility() == View.VISIBLE);
        reopenDiscover(main);
        idle(5500);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Update Available", text(prompt, R.id.dialog_title));
        prompt.findViewById(R.id.cancel_button).performClick();
        reopenDiscover(main);
        idle(5500);
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    @Test
    public void splashWithoutPlayServicesAsksForStorageOnceAndUpdatesWhenItIsGrantedLater() {
        // With the Google Play services package gone, the splash asks for storage as soon as it is
        // set up.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.google.android.gms");
        ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
        Splash splash = controller.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        splash.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        // on a phone the splash resumes when the request's screen closes
        controller.pause().resume();
        // The same request object means resuming after a denial does not ask again.
        assertSame(asked, shadowOf(splash).getLastRequestedPermission());

        // the user grants storage in the settings and comes back
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once storage is granted in settings, the next resume goes straight to the Update
        // Required dialog.
        controller.pause().resume();
        assertEquals("Update Required", text(ShadowDialog.getLatestDialog(), R.id.dialog_title));
    }

    @Test
    public void splashWithoutPlayServicesAsksForStorageThenUpdatesAndRestartsOnceInstalled() {
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packages).removePackage("com.google.android.gms");
        ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
        Splash splash = controller.get();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        // The permission request shows up as a started activity; no further activity is started
        // while the next 7 s pass.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, started(splash).getAction());
        idle(7000);
        assertNull(started(splash));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        splash.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Update Required", text(dialog, R.id.dialog_title));
        // Cancel is hidden, so the update cannot be skipped, and the prefs flag records that a
        // Play services update is under way.
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel_button).getVisibility());
        assertTrue(PrefsManager.getInstance().isUpdatingPlayServices());

        // the user installs Play services and comes back
        installPlayServices();
        // Resuming after the install exits with status 0, clears the flag and schedules an alarm
        // whose intent restarts Splash.
        assertEquals(0, exitOf(() -> {
            controller.pause().resume();
            idle(100);
        }));
        assertFalse(PrefsManager.getInstance().isUpdatingPlayServices());
        AlarmManager alarms = (AlarmManager) splash.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm restart = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(Splash.class.getName(), shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());
    }
}
