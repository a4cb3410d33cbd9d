/*
 * Sets up the app's process-wide singletons when the Application is created, and keeps itself in a
 * static so code without a Context can reach it. Realm is initialised first and Gson next, then
 * each manager and player helper gets the application Context in turn. The Firebase manager is
 * started last. On Android O and later a low-importance notification channel is created, with its
 * id and its name both taken from one string resource.
 */
package com.briririx.betterguide;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.briririx.betterguide.manager.AppController;
import com.briririx.betterguide.manager.AudioTrackManager;
import com.briririx.betterguide.manager.FirebaseManager;
import com.briririx.betterguide.manager.GsonManager;
import com.briririx.betterguide.manager.JourneyManager;
import com.briririx.betterguide.manager.NetworkManager;
import com.briririx.betterguide.manager.PrefsManager;
import com.briririx.betterguide.manager.SettingsManager;
import com.briririx.betterguide.mediaplayer.BetterGuidePlayer;
import com.briririx.betterguide.mediaplayer.PlayEndJourneyTone;

import io.realm.Realm;

public class MyApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null before the Application has been created.
     */
    private static MyApplication instance;

    public static boolean debugEnabled;
    public static boolean initialized;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Realm must be initialised before any Realm instance is opened, so this call comes ahead
        // of every manager.
        Realm.init(this);
        GsonManager.getInstance().createGson();
        PrefsManager.getInstance().init(this);
        SettingsManager.getInstance().init(this);
        NetworkManager.getInstance().init(this);
        AppController.getInstance().init(this);
        AudioTrackManager.getInstance().init(this);
        PlayEndJourneyTone.getInstance().init(this);
        BetterGuidePlayer.getInstance().setContext(this);
        JourneyManager.getInstance().init(this);

        // Notification channels exist only from API 26 (O), so older versions skip this step.
        // Creating a channel whose id already exists does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channel = getString(R.string.notifications_better_guide);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                    .createNotificationChannel(new NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_LOW));
        }

        // Signs in and reloads the journeys into Realm, so everything above must be ready.
        FirebaseManager.getInstance().init(this);
    }
}
