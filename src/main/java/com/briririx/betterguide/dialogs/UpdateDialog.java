/*
 * Offers an app update and, if the user accepts, downloads the APK with the system DownloadManager
 * and hands it to the package installer. The update button's handler gets the download URL from
 * the app-wide update checker and enqueues a download to a fixed file in the public Downloads
 * folder. It then registers a receiver for download-complete broadcasts. That receiver checks the
 * status, renames the file to its install name, starts the installer and then ends the app's
 * process. Exceptions thrown while the dialog is being built are caught and printed.
 */
package com.briririx.betterguide.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briririx.betterguide.R;
import com.briririx.betterguide.manager.AppController;

import java.io.File;

import rmn.androidscreenlibrary.ASSL;

public class UpdateDialog {
    private static final String TAG = UpdateDialog.class.getSimpleName();
    private FrameLayout frameLayout;

    public UpdateDialog() {
    }

    public void show(Activity activity, String title, String message) {
        try {
            // Only an exactly empty title falls back to "Update"; a null title is passed through
            // as it is.
            if ("".equalsIgnoreCase(title)) {
                title = "Update";
            }

            Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            dialog.setContentView(R.layout.dialog_update);

            frameLayout = (FrameLayout) dialog.findViewById(R.id.parent_layout);
            new ASSL(activity, frameLayout, 1134, 720, true);

            dialog.getWindow().getAttributes().dimAmount = 0.6f;
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            TextView titleView = (TextView) dialog.findViewById(R.id.dialog_title);
            TextView messageView = (TextView) dialog.findViewById(R.id.dialog_message);

            messageView.setMovementMethod(new ScrollingMovementMethod());
            // Caps the message height at 800 times ASSL.a(), cast to int; longer text scrolls.
            messageView.setMaxHeight((int)(800 * ASSL.a()));
            titleView.setText(title);
            messageView.setText(message);

            Button update = (Button) dialog.findViewById(R.id.ok);
            Button cancel = (Button) dialog.findViewById(R.id.cancel_button);

            Typeface face = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Regular.ttf");
            cancel.setTypeface(face);
            update.setTypeface(face);
            titleView.setTypeface(face);
            messageView.setTypeface(face);



            update.setOnClickListener(v -> {
                // The choice dialog closes first. A progress dialog then stays up until the
                // receiver below dismisses it.
                dialog.dismiss();
                ProgressBarDialog.show(activity, "");
                String URL = AppController.getInstance().getUpdateChecker().getDownloadUrl().toString();
                String DOWNLOAD_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";

                // Every attempt downloads to the same name. Any file left at that path is deleted
                // first, so the file found there on completion is the new download.
                final String downloadPath = DOWNLOAD_DIR + "downloaded.apk";
                final Uri downloadUri = Uri.parse("file://" + downloadPath);
                final File downloadFile = new File(downloadPath);
                if (downloadFile.exists()) {
                    downloadFile.delete();
                }


                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(URL));
                request.setDescription("Downloading new version of BetterGuide");
                request.setTitle(activity.getString(R.string.app_name));
                request.setDestinationUri(downloadUri);
                DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                // The id returned by enqueue is captured so the receiver can pick this download
                // out of all completion broadcasts.
                final long downloadId = manager.enqueue(request);

                // Registered on the activity, the receiver unregisters itself on both the failure
                // path and the success path once its own download ends.
                activity.registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {

                        // Other downloads on the device end here too: only this one counts.
                        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                            return;
                        }
                        ProgressBarDialog.dismiss(activity);
                        // A failed download leaves nothing to install, and the app goes on.
                        Cursor download = manager.query(new DownloadManager.Query().setFilterById(downloadId));
                        // moveToFirst returns false when no row matches the id. That case counts
                        // as a failure, as does any status other than STATUS_SUCCESSFUL.
                        boolean downloaded = download.moveToFirst() && download.getInt(download.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
                        download.close();
                        if (!downloaded) {
                            activity.unregisterReceiver(this);
                            new BasicDialog().showDialog(activity, "Oops!", "The update could not be downloaded. Please try again.", false, false, 0);
                            return;
                        }

                        String DOWNLOAD_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
                        String downloadedPath = DOWNLOAD_DIR + "downloaded.apk";
                        final File downloadedFile = new File(downloadedPath);

                        String downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
                        String outPath = downloadsDir + "betterguide.apk";
                        final File outFile = new File(outPath);

                        // Renames downloaded.apk to betterguide.apk in the same folder; the
                        // installer below is pointed at the new name.
                        moveFile(downloadedFile, outFile);

                        Uri apkUri = Uri.parse("file://" + outPath);
                        final Intent installIntent = new Intent(Intent.ACTION_VIEW, apkUri);
                        installIntent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                        installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        // The installer starts in a new, cleared task so it does not depend on
                        // this activity, which finishes right after. The read grant lets it open
                        // the file URI.
                        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        activity.startActivity(installIntent);

                        activity.unregisterReceiver(this);
                        // Once the installer is launched, the activity is finished and the process
                        // is killed, so the running app stops while the new version installs.
                        activity.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(1);

                    }
                }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));


            });

            // Cancel only closes the dialog; no download is started.
            cancel.setOnClickListener(v -> dialog.dismiss());

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only if the parent folder and the file both exist and the rename succeeds.
     * Because && short-circuits, renameTo is never tried on a missing file.
     */
    private boolean moveFile(File file, File target) {
        return file.getParentFile().exists() && file.exists() && file.renameTo(target);
    }
}
