/*
 * Checks and requests the microphone, external-storage-write and camera runtime permissions for
 * one Activity. The has methods report true when the permission is granted or when no activity was
 * given. The request methods show a toast when Android says a rationale should be shown; otherwise
 * they ask the system with request codes 1, 2 and 3. The system's answer goes to the activity's
 * onRequestPermissionsResult.
 */
package com.briririx.betterguide.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

public class MarshMallowPermission
{

    /**
     * May be null. The has methods treat null as granted, while the request methods pass it
     * straight to ActivityCompat.
     */
    private Activity activity;

    public MarshMallowPermission(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * A null activity counts as granted, so callers go ahead without any check.
     */
    public boolean hasRecordAudioPermission()
    {
        if (activity == null)
        {
            return true;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean hasStoragePermission()
    {
        if (activity == null)
        {
            return true;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean hasCameraPermission()
    {
        if (activity == null)
        {
            return true;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * When a rationale should be shown, typically after an earlier denial, only the toast appears
     * and no system prompt is made. The prompt path uses request code 1.
     */
    public void requestRecordAudioPermission()
    {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.RECORD_AUDIO))
        {
            Toast.makeText(activity, "Microphone permission needed for recording. Please allow " +
                    "in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
        }
        else
        {
            ActivityCompat.requestPermissions(activity,
                    new String[] { Manifest.permission.RECORD_AUDIO }, 1);
        }
    }

    /**
     * Same pattern as the microphone request, with request code 2.
     */
    public void requestStoragePermission()
    {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            Toast.makeText(activity, "External Storage permission needed. Please allow " +
                    "in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
        }
        else
        {
            ActivityCompat.requestPermissions(activity,
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
        }
    }

    /**
     * Same pattern, with request code 3.
     */
    public void requestCameraPermission()
    {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.CAMERA))
        {
            Toast.makeText(activity, "Camera permission needed. Please allow " +
                    "in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
        }
        else
        {
            ActivityCompat.requestPermissions(activity,
                    new String[] { Manifest.permission.CAMERA }, 3);
        }
    }

}
