/*
 * Prompts the user to install a Play services APK and, if they accept, downloads it with
 * DownloadManager and opens the package installer on it. The dialog reuses the update layout but
 * hides the cancel button. With back and outside touches disabled, the update button is the only
 * way to close it. One fixed URL is used, or a second one when the primary ABI is x86, and the
 * file goes to playservices.apk in the public Downloads folder. A download-complete receiver
 * closes the progress dialog, launches the installer and unregisters itself, and the app keeps
 * running.
 */
package com.briririx.betterguide.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briririx.betterguide.R;

import java.io.File;

import rmn.androidscreenlibrary.ASSL;

public class UpdateGooglePlayServicesDialog {

    private static final String TAG = UpdateGooglePlayServicesDialog.class.getSimpleName();
    private FrameLayout frameLayout;

    public UpdateGooglePlayServicesDialog() {
    }

    public void show(final Activity activity, String title, String message) {
        try {
            if ("".equalsIgnoreCase(title)) {
                title = "Update";
            }


            Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            dialog.setContentView(R.layout.dialog_update);

            frameLayout = (FrameLayout) dialog.findViewById(R.id.parent_layout);
            // Same reference size as the other dialogs, but the last argument is false here.
            new ASSL(activity, frameLayout, 1134, 720, false);

            dialog.getWindow().getAttributes().dimAmount = 0.6f;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);


            TextView titleView = (TextView) dialog.findViewById(R.id.dialog_title);
            TextView messageView = (TextView) dialog.findViewById(R.id.dialog_message);

            messageView.setMovementMethod(new ScrollingMovementMethod());
            // Height cap of 800 times ASSL.a(), cast to int; longer messages scroll.
            messageView.setMaxHeight((int)(800 * ASSL.a()));
            titleView.setText(title);
            messageView.setText(message);

            Button update = (Button) dialog.findViewById(R.id.ok);
            Button cancel = (Button) dialog.findViewById(R.id.cancel_button);

            Typeface face = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Regular.ttf");
            cancel.setTypeface(face);
            // The button is hidden rather than removed, so the listener set below stays attached
            // but cannot be reached.
            cancel.setVisibility(View.GONE);
            update.setTypeface(face);
            titleView.setTypeface(face);
            messageView.setTypeface(face);

            update.setOnClickListener(v -> {
                dialog.dismiss();
                // The progress dialog stays up until the receiver's onReceive dismisses it.
                ProgressBarDialog.show(activity, "");
                String URL = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/versions%2FGoogle%2BPlay%2Bservices_com.google.android.gms.apk?alt=media&token=YOUR_DOWNLOAD_TOKEN";
                // Build.CPU_ABI holds the primary ABI name. Only an exact "x86" selects the second
                // URL; values such as "x86_64" or "armeabi-v7a" keep the first.
                if ("x86".equals(Build.CPU_ABI)) {
                    URL = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/versions%2Fgoogle_play_services_x86.apk?alt=media&token=YOUR_X86_DOWNLOAD_TOKEN";
                }
                String DOWNLOAD_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";

                final String downloadPath = DOWNLOAD_DIR + "playservices.apk";
                final Uri downloadUri = Uri.parse("file://" + downloadPath);
                final File downloadFile = new File(downloadPath);
                // Removing an earlier file means the file at this path after completion is the new
                // download.
                if (downloadFile.exists()) {
                    downloadFile.delete();
                }


                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(URL));
                request.setDescription("Downloading new version of Google Play Services");
                request.setTitle(activity.getString(R.string.app_name));
                request.setDestinationUri(downloadUri);
                DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                // The id returned by enqueue is not kept here, and the receiver does not look at
                // the broadcast's download id.
                manager.enqueue(request);

                activity.registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {

                        ProgressBarDialog.dismiss(activity);



                        // Installs straight from downloadUri, the destination given to the
                        // request, so no rename step is needed.
                        Uri apkUri = downloadUri;
                        final Intent installIntent = new Intent(Intent.ACTION_VIEW, apkUri);
                        installIntent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                        installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        // The installer runs in a new, cleared task; the read grant lets it open
                        // the file URI.
                        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.startActivity(installIntent);

                        // Unregistering inside onReceive stops listening after one broadcast.
                        // Unlike the app update flow, the activity and process stay alive.
                        activity.unregisterReceiver(this);

                    }
                }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));


            });

            cancel.setOnClickListener(v -> dialog.dismiss());

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
