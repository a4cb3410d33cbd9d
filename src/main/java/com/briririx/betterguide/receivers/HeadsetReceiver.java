/*
 * Toggles the app-wide debug flag from headset plug broadcasts: on when plugged in, off when
 * unplugged or the state is unknown. A plug-in also starts the shared sound meter, but only once
 * the application is initialized. Any exception thrown while handling the broadcast is sent to
 * Crashlytics instead of escaping the receiver.
 */
package com.briririx.betterguide.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.briririx.betterguide.MyApplication;
import com.briririx.betterguide.manager.SoundMeter;
import com.crashlytics.android.Crashlytics;

public class HeadsetReceiver extends BroadcastReceiver
{
    private final String logTag = HeadsetReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            // A broadcast without an action makes this call throw a NullPointerException, which
            // the catch below reports.
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG))
            {
                // -1 is returned when the broadcast carries no "state" extra, so such an intent
                // takes the default branch and turns debugging off.
                int stateOfHeadset = intent.getIntExtra("state", -1);

                switch (stateOfHeadset) {
                    case 0:
                        Log.d(logTag, "Headset is unplugged");
                        MyApplication.debugEnabled = false;
                        break;
                    case 1:
                        Log.d(logTag, "Headset is plugged");
                        MyApplication.debugEnabled = true;
                        // If the headset is plugged in before initialization, the meter is not
                        // started here; only the debug flag changes.
                        if (MyApplication.initialized)
                            SoundMeter.getInstance().start();
                        break;
                    default:
                        Log.d(logTag, "I have no idea what the headset state is");
                        MyApplication.debugEnabled = false;
                        break;
                }
            }
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
        }
    }
}
