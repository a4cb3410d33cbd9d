package com.briririx.betterguide;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.briririx.betterguide.activities.CameraActivity;
import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.manager.NetworkManager;
import com.briririx.betterguide.models.DataLogin;
import com.briririx.betterguide.models.Profile;
import com.flipboard.bottomsheet.commons.ImagePickerSheetView;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the account and profile tests: accounts made on the backend stand-in over HTTP as the
 * app's own calls make them, the stored login a returning user has, and the app's message dialog.
 */
public abstract class AccountTest extends AppTest {

    /**
     * Joined to the base URL by plain concatenation, so the base URL must end in '/'.
     */
    private static final String API = "dev/healthnavigation/activation/better_guide/API_V2/";
    /**
     * The counter keeps addresses distinct within a run; nanoTime keeps them distinct from
     * accounts earlier runs left on the same backend.
     */
    private static final AtomicInteger count = new AtomicInteger();

    /**
     * Must match the app's dialog text exactly, since tests compare whole messages.
     */
    protected static final String SERVER_ERROR = "Oops!: Our server is not responding. Please check your internet connection and try again.";

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's server is one that answers every call with 404 Not found (until the test ends). */
    protected static void serverAnswersNotFound() {
        // No call is served under the "gone/" prefix; NetworkManager is initialised again so the
        // app reads the changed property.
        System.setProperty("betterguide.baseUrl", backend.getBaseUrl() + "gone/");
        NetworkManager.getInstance().init(app());
    }

    @After
    public void restoreServer() {
        System.setProperty("betterguide.baseUrl", backend.getBaseUrl());
    }

    /** No network is connected, as the app's connectivity checks see it. */
    protected static void noNetwork(Context context) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
    }

    /** An e-mail address no earlier test has registered. */
    protected static String newEmail() {
        return "user" + count.incrementAndGet() + "-" + System.nanoTime() + "@mail.example";
    }

    /** Registers an account (its first profile named after it), adds the other profiles, logs in. */
    protected static JSONObject register(String email, String password, String name, String... otherProfiles) throws Exception {
        // The registration reply's unique_id is what the extra profiles are attached to.
        JSONObject reply = post("users/api_registration", "email", email, "password", password,
                "confirm_password", password, "name", name, "gender", "F", "image", "");
        for (String other : otherProfiles) {
            post("profile/api_createProfile", "unique_id", reply.getString("unique_id"), "name", other, "gender", "M", "image", "");
        }
        // Returns the login reply, not the registration reply; storeLogin reads its profile list.
        return post("users/api_login", "email", email, "password", password);
    }

    /** Stores the login reply as the sign-in screen does, so the app starts as for a returning user. */
    protected static DataLogin storeLogin(Context context, JSONObject login) throws Exception {
        DataLogin dataLogin = new Gson().fromJson(login.toString(), DataLogin.class);
        // Written under both key spellings, as the sign-in screen writes them.
        Prefs.getInstance(context).putString("email", login.getString("email"));
        Prefs.getInstance(context).putString("Email", login.getString("email"));
        Prefs.getInstance(context).putObject("dataLogin", dataLogin);
        return dataLogin;
    }

    /** Stores the login with one of its profiles chosen, as the profile screen stores it. */
    protected static DataLogin storeLogin(Context context, JSONObject login, int chosen) throws Exception {
        DataLogin dataLogin = storeLogin(context, login);
        // chosen indexes the login reply's profile list; an index outside it throws.
        Profile profile = dataLogin.getProfiles().get(chosen);
        dataLogin.setImage(profile.getImage());
        dataLogin.setName(profile.getName());
        dataLogin.setProfileId(profile.getProfile_id());
        dataLogin.setUniqueId(profile.getUser_unique_id());
        // Overwrites the login stored just above with the chosen profile's fields.
        Prefs.getInstance(context).putObject("dataLogin", dataLogin);
        return dataLogin;
    }

    protected static DataLogin storedLogin() {
        return Prefs.getInstance(app()).getObject("dataLogin", DataLogin.class);
    }

    protected static JSONObject post(String call, String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        // Arguments come as key, value pairs; an odd count throws on the missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // No '&' goes before the first pair.
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(keysAndValues[i], "UTF-8"))
                    .append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.getBaseUrl() + API + call).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // HttpURLConnection throws here on an error status, so a failed call fails the test
        // instead of returning a reply.
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        // The reply must be one JSON object; anything else throws.
        return new JSONObject(body.toString("UTF-8"));
    }

    /** A photo in the app's cache dir (inside the sandbox), as a camera or gallery would give. */
    protected static File photo() throws Exception {
        // A 640x480 grey JPEG at quality 90, well under the 4 MB the camera case goes over.
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        File file = File.createTempFile("photo", ".jpg", app().getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * The user answers the activity's pending permission request, and the system hands the answer
     * back as it does on a phone (the activity's request is then no longer pending).
     */
    protected static void answerPermissionRequest(Activity activity, boolean grant) throws Exception {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Java fills the array with 0, which is PERMISSION_GRANTED, so a grant needs no fill.
        int[] results = new int[request.requestedPermissions.length];
        if (grant) {
            // Granted on the application too, so later permission checks agree with the answer.
            shadowOf((Application) app()).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Activity routes results whose key starts with "@android:requestPermissions:" to
        // onRequestPermissionsResult, the route the system's own answer takes.
        Method dispatch = Activity.class.getDeclaredMethod("dispatchActivityResult", String.class, int.class, int.class, Intent.class, String.class);
        dispatch.setAccessible(true);
        dispatch.invoke(activity, "@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer, "permission answer");
    }

    /**
     * The user taps the picture and denies the camera, taps again, grants it and denies storage,
     * then taps once more and grants it: each denial ends the requests, and the picker opens.
     */
    protected static void denyThenGrantEachPermission(Activity screen, Runnable tapPicture) throws Exception {
        // The app asks for the camera before storage; the loop relies on that order.
        for (String permission : new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            tapPicture.run();
            if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // On the second tap the camera is asked first again and granted here, so the next
                // request is for storage.
                answerPermissionRequest(screen, true);
            }
            ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            assertEquals(permission, request.requestedPermissions[0]);
            answerPermissionRequest(screen, false);
            // The same request object means the denial started no new request.
            assertSame(request, shadowOf(screen).getLastRequestedPermission());
        }
        tapPicture.run();
        // The camera is granted by now, so this answer grants storage and the picker opens.
        answerPermissionRequest(screen, true);
        assertNotNull(findGrid(screen.getWindow().getDecorView()));
    }

    /**
     * A gallery pick, then a camera photo over 4 MB, while the image compressor's folder is
     * blocked by a file: each compression fails, and no crop starts.
     */
    protected static void compressionFailsForGalleryAndCamera(Activity screen, Runnable tapPicture) throws Exception {
        // A plain file named "images" takes the place of the folder the compressor writes to, so
        // its output cannot be created.
        assertTrue(new File(app().getCacheDir(), "images").createNewFile());
        tapPicture.run();
        pickTile(screen, "Gallery");
        answerGallery(screen, photo());
        // The count of matching failures before this step; the camera step waits for more than 1.
        awaitCompressionFailure(0);
        assertNull(shadowOf(screen).peekNextStartedActivityForResult());

        tapPicture.run();
        pickTile(screen, "Camera");
        ShadowActivity.IntentForResult camera = awaitStartedForResult(screen);
        File taken = photo();
        try (RandomAccessFile file = new RandomAccessFile(taken, "rw")) {
            // Padded to 5,000,000 bytes, over 4 MB.
            file.setLength(5000000);
        }
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra(CameraActivity.filePathExtra, taken.getPath()));
        awaitCompressionFailure(1);
        assertNull(shadowOf(screen).peekNextStartedActivityForResult());
    }

    private static void awaitCompressionFailure(long before) {
        // A failure is recognised by a logged FileNotFoundException whose message names the
        // "images" path.
        waitFor(() -> ShadowLog.getLogs().stream().filter(log -> log.throwable instanceof FileNotFoundException
                && log.throwable.getMessage().contains("images")).count() > before);
        try {
            // Real time, so work still running after the log line can finish before the main
            // looper is idled.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle(100);
    }

    /** A gallery app is installed: something answers ACTION_PICK for images. */
    protected static void installGallery() {
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.android.gallery3d";
        gallery.activityInfo.name = "com.android.gallery3d.app.PickActivity";
        // Without this, ACTION_PICK on images resolves to no activity.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
    }

    /** Taps the image picker's tile with the given label ("Camera" or "Gallery"). */
    protected static void pickTile(Activity activity, String label) {
        GridView grid = findGrid(activity.getWindow().getDecorView());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // A fresh tile view per position; its text must equal the label exactly.
            View tile = grid.getAdapter().getView(i, null, grid);
            if (tile instanceof TextView && label.contentEquals(((TextView) tile).getText())) {
                // The position serves as the item id as well.
                grid.performItemClick(tile, i, i);
                return;
            }
        }
        throw new AssertionError("no " + label + " tile");
    }

    private static GridView findGrid(View view) {
        if (view instanceof ImagePickerSheetView) {
            // The grid is taken as the sheet's second child; this relies on ImagePickerSheetView's
            // layout.
            return (GridView) ((ViewGroup) view).getChildAt(1);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth first; the first grid found wins.
                GridView grid = findGrid(((ViewGroup) view).getChildAt(i));
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }

    /** Waits until the activity starts another for a result and returns that request. */
    protected static ShadowActivity.IntentForResult awaitStartedForResult(Activity caller) {
        // peek leaves the request queued; the get below removes it, so the next call sees the next
        // request.
        waitFor(() -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        return shadowOf(caller).getNextStartedActivityForResult();
    }

    /** The gallery answers the caller's pick with the given file. */
    protected static void answerGallery(Activity caller, File picked) {
        ShadowActivity.IntentForResult pick = awaitStartedForResult(caller);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(caller).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    /** Runs the app's (or a stand-in's) activity the caller started for a result and hands the result back. */
    protected static ShadowActivity.IntentForResult runStartedForResult(Activity caller) throws Exception {
        ShadowActivity.IntentForResult request = awaitStartedForResult(caller);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(request.intent.getComponent().getClassName());
        // The called activity runs synchronously, so its result is read right after setup; it must
        // set it by then.
        Activity called = Robolectric.buildActivity(type, request.intent).setup().get();
        shadowOf(caller).receiveResult(request.intent, shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
        return request;
    }

    /** Waits for the app's message dialog and returns its "title: message". */
    protected static String awaitMessage() {
        waitFor(() -> messageDialog() != null);
        return message();
    }

    /** The shown message dialog's "title: message", or null when none is shown. */
    protected static String message() {
        Dialog dialog = messageDialog();
        // Assumes both the title and the message view exist; messageDialog only checks the title.
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.basic_title)).getText() + ": "
                + ((TextView) dialog.findViewById(R.id.basic_message)).getText();
    }

    /** Presses OK on the shown message dialog. */
    protected static void pressOk() {
        messageDialog().findViewById(R.id.basic_ok).performClick();
        // Lets the dismissal and whatever the click started run on the main looper.
        idle(100);
    }

    /** Presses Cancel on the shown message dialog. */
    protected static void pressCancel() {
        messageDialog().findViewById(R.id.basic_cancel).performClick();
        idle(100);
    }

    private static Dialog messageDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked; a message dialog behind a newer dialog is not found.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.basic_title) != null ? dialog : null;
    }
}
