package com.briririx.betterguide;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briririx.betterguide.activities.MainActivity;
import com.briririx.betterguide.helpers.Prefs;
import com.briririx.betterguide.helpers.Prefs5;
import com.briririx.betterguide.models.DataLogin;
import com.briririx.betterguide.models.NavMenuItem;
import com.briririx.betterguide.models.Profile;
import com.briririx.betterguide.models.SavedResultsForData;
import com.briririx.betterguide.models.VoiceData;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the voice-analysis tests: a registered account with its profile chosen (as ProfileActivity
 * leaves it), the microphone fed with a voice-like signal made of known tones, and the app's own
 * screens driven from MainActivity.
 */
public abstract class VoiceAppTest extends AppTest {

    /** The tones of the fed voice (Hz) and their amplitudes: a fundamental and two harmonics. */
    protected static final double[] TONES = {210, 420, 630};
    /**
     * At loudness 1 the peaks add up to 18000, within a short's 32767. Above about 1.82 (less with
     * a bias) the cast in speak wraps around instead of clipping.
     */
    protected static final double[] AMPLITUDES = {9000, 6000, 3000};

    /**
     * Uses the default locale, so it matches dates the app formats the same way.
     */
    protected static final String TODAY = new SimpleDateFormat("dd MMM yyyy").format(new Date());

    protected DataLogin login;

    @Before
    public void freshRecorder() throws Exception {
        // Signal keeps its recorder (with the listeners MainActivity adds) in a static: a new
        // process starts with a new one.
        Class<?> rec = Class.forName("com.briririx.betterguide.voiceAnalysis.Signal.Rec");
        // The constructor is not public, so setAccessible is needed. getField finds only a public
        // static field, which set(null, ...) requires.
        Constructor<?> constructor = rec.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field recorder = Class.forName("com.briririx.betterguide.voiceAnalysis.Signal.Signal").getField("recorder");
        recorder.set(null, constructor.newInstance());
    }

    @After
    public void unplugMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    /** Registers an account on the backend and stores its login with its profile chosen. */
    protected DataLogin storeLogin(String name) throws Exception {
        // A random 8-character local part gives each run a new account on the backend.
        String email = UUID.randomUUID().toString().substring(0, 8) + "@example.com";
        String reply = post("users/api_registration", "email", email, "name", name, "gender", "F",
                "password", "secret1", "confirm_password", "secret1", "image", "");
        login = new Gson().fromJson(reply, DataLogin.class);
        // The first profile's fields are copied onto the login, as if the profile were chosen.
        Profile profile = login.getProfiles().get(0);
        login.setImage(profile.getImage());
        login.setName(profile.getName());
        login.setProfileId(profile.getProfile_id());
        login.setUniqueId(profile.getUser_unique_id());
        Prefs.getInstance(RuntimeEnvironment.getApplication()).putObject("dataLogin", login);
        return login;
    }

    /** Stores a scan's results for the chosen profile as Step1Fragment stores them (not yet uploaded). */
    protected VoiceData storeResults() {
        VoiceData voiceData = new VoiceData();
        voiceData.setNameCleanse(Arrays.asList("Mold", "Virus", "Parasites", "Bacteria", "Heavy Metals"));
        // Each list runs from 100 down to 0, covering both ends of the range.
        voiceData.setSumCleanse(Arrays.asList(100.0, 62.5, 40.0, 12.25, 0.0));
        voiceData.setNameNutrition(Arrays.asList("Zinc", "Iron", "Vitamin C", "Magnesium", "Vitamin D"));
        voiceData.setSumNutrition(Arrays.asList(100.0, 81.0, 50.5, 20.0, 0.0));
        voiceData.setNameOrgans(Arrays.asList("Liver", "Heart", "Lungs", "Kidneys", "Stomach"));
        voiceData.setSumOrgans(Arrays.asList(100.0, 75.0, 33.3, 10.0, 0.0));
        HashMap<String, VoiceData> map = new HashMap<>();
        // The map is keyed by the chosen profile's id; storeLogin must run first, or login is null
        // here.
        map.put(login.getProfileId(), voiceData);
        SavedResultsForData saved = new SavedResultsForData();
        saved.setVoiceDataHashMap(map);
        Prefs.getInstance(RuntimeEnvironment.getApplication()).putObject("SavedResultsForData", saved);
        // The same results go to both Prefs and Prefs5, and the scan's data to Prefs5 too.
        Prefs5.getInstance(RuntimeEnvironment.getApplication()).putObject("SavedResultsForData", saved);
        Prefs5.getInstance(RuntimeEnvironment.getApplication()).putObject("VoiceData", voiceData);
        Prefs.getInstance(RuntimeEnvironment.getApplication()).putString("date", TODAY);
        Prefs.getInstance(RuntimeEnvironment.getApplication()).putString("time", "10:15 am");
        return voiceData;
    }

    protected static void grantMicrophoneAndStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Feeds every AudioRecord with the sum of TONES (scaled by loudness), paced as a microphone. */
    protected static void speak(double loudness) {
        speak(loudness, TONES, AMPLITUDES);
    }

    /** Feeds every AudioRecord with the sum of the given tones and amplitudes, paced as a microphone. */
    protected static void speak(double loudness, double[] tones, double[] amplitudes) {
        speak(loudness, tones, amplitudes, 0);
    }

    /** As speak(loudness, tones, amplitudes), on a steady offset (a microphone's bias). */
    protected static void speak(double loudness, double[] tones, double[] amplitudes, double bias) {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            // The sample counter survives across reads, so the wave continues without phase jumps
            // between buffers.
            private long sample;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                double rate = record.getSampleRate();
                for (int i = 0; i < size; i++, sample++) {
                    double value = bias;
                    for (int t = 0; t < tones.length; t++) {
                        value += loudness * amplitudes[t] * Math.sin(2 * Math.PI * tones[t] * sample / rate);
                    }
                    // The cast wraps values beyond the short range rather than clipping them.
                    data[offset + i] = (short) value;
                }
                try {
                    // Sleeps as long as the samples last, like a real microphone: for example,
                    // 1024 samples at 16000 Hz take 64 ms.
                    Thread.sleep((long) (size * 1000 / rate));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    protected static MainActivity launchMain() {
        // Idling before and after runs pending main-looper work, so the activity starts and
        // settles.
        idle(0);
        MainActivity main = launch(MainActivity.class);
        idle(0);
        return main;
    }

    /** Runs the main looper while the given wall-clock time passes (the app's timers are real). */
    protected static void pass(long millis) {
        // A strict ">" guarantees at least the given time has passed.
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Taps record, waits out the 3-2-1 countdown, records for the given time, taps again and waits for the outcome. */
    protected static void recordFor(MainActivity main, long millis) {
        View record = main.findViewById(R.id.record_layout);
        record.performClick();
        waitFor(() -> "RECORDING".equals(text(main, R.id.record_bottom_instruction_text)));
        pass(millis);
        record.performClick();
        waitFor(() -> basicDialog() != null);
    }

    /** A scan through the app: the profile's recording of the fed voice, analysed; ends on its dialog. */
    protected MainActivity scan(String name) throws Exception {
        storeLogin(name);
        grantMicrophoneAndStorage();
        speak(1);
        MainActivity main = launchMain();
        recordFor(main, 1500);
        return main;
    }

    /** Taps the drawer entry of the given name. */
    protected static void openDrawerItem(MainActivity main, String name) {
        ListView drawer = main.findViewById(R.id.drawer);
        for (int i = 0; i < NavMenuItem.getNavMenuItems().size(); i++) {
            if (((NavMenuItem) NavMenuItem.getNavMenuItems().get(i)).getItemName().equals(name)) {
                // Menu item i sits at list position i + 1: the drawer has one row before the menu
                // items.
                drawer.performItemClick(null, i + 1, i + 1);
                idle(0);
                return;
            }
        }
        // An unknown name fails the test instead of tapping nothing.
        throw new AssertionError("no drawer item " + name);
    }

    /** The BasicDialog showing now, or null. */
    protected static Dialog basicDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A BasicDialog is recognised by its basic_title view; the first one showing wins.
            if (dialog.isShowing() && dialog.findViewById(R.id.basic_title) != null) {
                return dialog;
            }
        }
        return null;
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void clickOk(Dialog dialog) {
        assertNotNull(dialog);
        dialog.findViewById(R.id.basic_ok).performClick();
        idle(0);
    }

    /** POSTs a form to the backend's API and returns the reply's body. */
    protected static String post(String call, String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        // keysAndValues must alternate key and value; an odd count throws on the missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Keys and values are URL-encoded: for example, ("name", "Ann Lee") becomes
            // "name=Ann+Lee".
            form.append(i == 0 ? "" : "&").append(URLEncoder.encode(keysAndValues[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.getBaseUrl()
                + "dev/healthnavigation/activation/better_guide/API_V2/" + call).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        // The reply is decoded as UTF-8 whatever charset the server declares.
        return new String(body.toByteArray(), StandardCharsets.UTF_8);
    }
}
