/*
 * Follows the app from its launcher activity through a chain of screens, one activity at a time. A
 * class-level setup loads the backend reflectively and publishes its URL in a system property
 * before the test method runs. For each screen, the test builds the activity and advances the main
 * looper until that activity starts another. It then records the screen and follows the started
 * intent. Screenshots and text dumps come from laying out the window's decor view at a fixed pixel
 * size.
 */
package com.briririx.betterguide.start;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric as a phone would host it. It starts the stand-in
 * backend on 127.0.0.1 (stubs/backend) and points the app at it, records the Play-services
 * package as installed, launches the manifest's MAIN/LAUNCHER activity, runs the main looper
 * through the splash delays, and for each activity that comes to the front prints its class
 * name and saves a screenshot under target/start/. Run by `mvn -B -Pstart test`; not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    /**
     * Caps the chain, so that two screens that start each other cannot keep the run going forever.
     */
    private static final int MAX_SCREENS = 6;

    @org.junit.BeforeClass
    public static void startBackend() throws Exception {
        try {
            // The class is looked up by name, so this compiles without it. When it is absent, the
            // catch only prints and the URL property stays unset.
            Class<?> backend = Class.forName("com.briririx.betterguide.backend.BackendServer");
            // start is a static method taking an int, here 0; getBaseUrl is then read from the
            // object it returns.
            Object server = backend.getMethod("start", int.class).invoke(null, 0);
            String url = (String) backend.getMethod("getBaseUrl").invoke(server);
            // Set before the test method runs, so every activity launched afterwards can read it.
            System.setProperty("betterguide.baseUrl", url);
            System.out.println("backend stand-in at " + url);
        } catch (ClassNotFoundException e) {
            System.out.println("backend stand-in missing: " + e.getMessage());
        }
    }

    @Test
    public void start() throws Exception {
        // A PackageInfo carrying only the package name is enough to make that package count as
        // installed.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0);
        // With no launcher entry there is nothing to start, so the run ends without failing.
        if (found.isEmpty()) {
            System.out.println("no MAIN/LAUNCHER activity in the manifest");
            return;
        }
        // When several activities declare MAIN/LAUNCHER, the first match is used.
        intent.setComponent(new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name));
        File dir = new File("target/start");
        dir.mkdirs();
        // The loop stops after MAX_SCREENS screens, or as soon as a screen started nothing and
        // intent is null.
        for (int screen = 1; screen <= MAX_SCREENS && intent != null; screen++) {
            Activity activity = launch(intent);
            // launch returns null when the class is not on the classpath, which ends the run.
            if (activity == null) {
                return;
            }
            Intent next = null;
            // Advances the looper one second per step, so posted delays fire. It stops at the
            // first started activity or after 15 steps; a 3000 ms delay, for example, is found on
            // the third step.
            for (int second = 0; second < 15 && next == null; second++) {
                ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
                next = shadowOf(activity).getNextStartedActivity();
            }
            // Taken after the waiting, so it shows the screen as it was just before moving on. The
            // file is named with the screen number, then the simple class name, such as
            // 1-<SimpleName>.png.
            show(activity, new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png"));
            intent = next;
        }
    }

    private static Activity launch(Intent intent) {
        String name = intent.getComponent().getClassName();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            // setup() drives the activity through creation to resumed and visible before it is
            // returned.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("front: " + name);
            return activity;
        } catch (ClassNotFoundException e) {
            System.out.println("class missing from the build: " + name);
            return null;
        }
    }

    private static void show(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        // 720 by 1280 pixels is the 360 by 640 dp of @Config at xhdpi's 2x density.
        int w = 720, h = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        // Throwable is caught so that a failure to draw or encode still lets the visible texts be
        // printed.
        try {
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  screenshot: " + png.getPath());
        } catch (Throwable e) {
            System.out.println("  screenshot failed (" + e + "); visible texts:");
        }
        // Texts are printed whether or not the screenshot worked.
        printTexts(root);
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextViews with empty text are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
