/*
 * Hosts a camera fragment, forwards taps on the on-screen controls to it, and hands a captured
 * photo back to the caller as a PNG path in the activity result. onCreate binds the views and
 * builds the fragment only if camera permission is already granted. startCamera adds the fragment
 * under the tag "camera" and registers four listeners. The state, controls and text listeners keep
 * the widgets in step with the camera. The result listener re-encodes each photo into the app's
 * files directory, sets RESULT_OK and finishes. The field mode is written by the state listener
 * and read by the result listener, so the current front/back camera decides how a photo is
 * processed.
 */
package com.briririx.betterguide.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briririx.betterguide.R;
import com.briririx.betterguide.dialogs.ProgressBarDialog;
import com.briririx.betterguide.helpers.ImageHelper;
import com.arasthel.asyncjob.AsyncJob;
import com.crashlytics.android.Crashlytics;
import com.lockeb.camerafragment.CameraFragment;
import com.lockeb.camerafragment.CameraFragmentApi;
import com.lockeb.camerafragment.PreviewActivity;
import com.lockeb.camerafragment.configuration.Configuration;
import com.lockeb.camerafragment.listeners.CameraFragmentControlsAdapter;
import com.lockeb.camerafragment.listeners.CameraFragmentResultAdapter;
import com.lockeb.camerafragment.listeners.CameraFragmentResultListener;
import com.lockeb.camerafragment.listeners.CameraFragmentStateAdapter;
import com.lockeb.camerafragment.listeners.CameraFragmentVideoRecordTextAdapter;
import com.lockeb.camerafragment.widgets.CameraSettingsView;
import com.lockeb.camerafragment.widgets.CameraSwitchView;
import com.lockeb.camerafragment.widgets.FlashSwitchView;
import com.lockeb.camerafragment.widgets.MediaActionSwitchView;
import com.lockeb.camerafragment.widgets.RecordButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Used as the extra key under which the saved photo path goes into the result intent.
     */
    public static String filePathExtra;

    /**
     * 0 while the front camera is active and 1 for the back camera, as set by onCurrentCameraFront
     * and onCurrentCameraBack; it starts at 0 to match the front camera chosen in startCamera. A
     * photo taken in mode 0 also passes through ImageHelper.processBitmap before saving.
     */
    private int mode = 0;

    private CameraFragment cameraFragment;
    private CameraSettingsView cameraSettingsView;
    private FlashSwitchView flashSwitchView;
    private CameraSwitchView cameraSwitchView;
    private RecordButton recordButton;
    private MediaActionSwitchView mediaActionSwitchView;
    private TextView recordTimeView;
    private TextView hintView;
    private RelativeLayout containerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera);

        initViews();

        // No permission request is made here: without the permission the fragment is never
        // created, getCameraFragment returns null and every control tap in onClick does nothing.
        int hasCameraPermission = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
        if (hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
             startCamera();
        }

        cameraSettingsView.setOnClickListener(this);
        flashSwitchView.setOnClickListener(this);
        cameraSwitchView.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        mediaActionSwitchView.setOnClickListener(this);

        // Acts as the default result, so leaving before a photo is saved reports RESULT_CANCELED;
        // the photo handler overwrites it with RESULT_OK.
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onClick(View view) {
        // Looked up on each tap rather than read from the field, so it is null when no fragment
        // was added under the "camera" tag; each branch checks that before calling.
        CameraFragmentApi cameraFragmentApi = getCameraFragment();
        if (view == cameraSettingsView) {
            if(cameraFragmentApi != null) {
                cameraFragmentApi.openSettingDialog();
            }
        } else if(view == flashSwitchView) {
            if(cameraFragmentApi != null) {
                cameraFragmentApi.toggleFlashMode();
            }
        } else if(view == cameraSwitchView) {
            if(cameraFragmentApi != null) {
                cameraFragmentApi.switchCameraTypeFrontBack();
            }
        } else if(view == recordButton) {
            if(cameraFragmentApi != null) {
                // The adapter passed with this call has empty callbacks, so the handling of a
                // captured file happens in the result listener registered in startCamera; the two
                // trailing strings are the directory and file name handed to the fragment.
                cameraFragmentApi.takePhotoOrCaptureVideo(new CameraFragmentResultAdapter() {
                    @Override
                    public void onVideoRecorded(String filePath) {
                    }

                    @Override
                    public void onPhotoTaken(byte[] bytes, String filePath) {
                    }
                }, "/storage/self/primary", "photo0");
            }
        } else if(view == mediaActionSwitchView) {
            if(cameraFragmentApi != null) {
                cameraFragmentApi.switchActionPhotoVideo();
            }
        }
    }

    /**
     * Must run before startCamera, since the listeners registered there and the visibility change
     * on containerLayout use these fields.
     */
    private void initViews() {
        cameraSettingsView = (CameraSettingsView) findViewById(R.id.settings_view);
        flashSwitchView = (FlashSwitchView) findViewById(R.id.flash_switch_view);
        cameraSwitchView = (CameraSwitchView) findViewById(R.id.front_back_camera_switcher);
        cameraSwitchView = (CameraSwitchView) findViewById(R.id.front_back_camera_switcher);
        recordButton = (RecordButton) findViewById(R.id.record_button);
        mediaActionSwitchView = (MediaActionSwitchView) findViewById(R.id.photo_video_camera_switcher);
        recordTimeView = (TextView) findViewById(R.id.record_time_text_view);
        hintView = (TextView) findViewById(R.id.hint_record_video_text_view);
        containerLayout = (RelativeLayout) findViewById(R.id.container);
    }

    private void startCamera() {
        containerLayout.setVisibility(View.VISIBLE);

        int hasCameraPermission = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
        if (hasCameraPermission == PackageManager.PERMISSION_GRANTED) {
            // The fragment opens on the front camera with flash off and the highest media quality,
            // which is why mode starts at 0 and the flash switch starts in its off state.
            cameraFragment = CameraFragment.newInstance(new Configuration.Builder()
                    .setCamera(Configuration.CAMERA_FACE_FRONT)
                    .setFlashMode(Configuration.FLASH_MODE_OFF)
                    .setMediaQuality(Configuration.MEDIA_QUALITY_HIGHEST)
                    .build());
            // Fragment host view of the camera layout
            getSupportFragmentManager().beginTransaction().replace(2131755198, cameraFragment, "camera").commitAllowingStateLoss();
        }

        // Listener setup is skipped when the permission check above failed, leaving every control
        // unwired to the camera.
        if (cameraFragment != null) {
            cameraFragment.setResultListener(new CameraFragmentResultListener() {
                @Override
                public void onVideoRecorded(String filePath) {
                    // A recorded video opens the preview screen for its path with request code
                    // 1001; no result is set here, so the activity result stays RESULT_CANCELED.
                    Intent intent = PreviewActivity.newIntentPhoto(CameraActivity.this, filePath);
                    startActivityForResult(intent, 1001);
                }

                @Override
                public void onPhotoTaken(final byte[] bytes, final String filePath) {
                    // The progress dialog is shown through the main thread because the listener
                    // can be called off it, and it is dismissed the same way at the end of the
                    // background job.
                    AsyncJob.doOnMainThread(() -> ProgressBarDialog.show(CameraActivity.this, ""));

                    // Both branches write to the same file, photo.png in getFilesDir(), so each
                    // capture replaces the previous one; they differ only in the extra
                    // processBitmap step for the front camera.
                    if (mode == 0) {
                        AsyncJob.doInBackground(() -> {
                            // The photo is decoded from the file the fragment saved, not from the
                            // byte array passed in.
                            File mypath = new File(getFilesDir() + "/photo.png");
                            Bitmap bitmap = ImageHelper.decodeBitmap(filePath);
                            bitmap = ImageHelper.processBitmap(bitmap);
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            // PNG is lossless, so the quality value 100 has no effect on the
                            // output; the whole image is held in memory before writing.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

                            byte imageBytes[] = stream.toByteArray();
                            FileOutputStream fos;
                            try {
                                fos = new FileOutputStream(mypath);
                                fos.write(imageBytes);
                                fos.flush();
                                fos.close();
                            } catch (IOException e) {
                                // A write failure is only logged; the code below still sets
                                // RESULT_OK with the same path.
                                Crashlytics.logException(e);
                            }
                            // The caller reads the saved path from this intent under the key in
                            // filePathExtra.
                            Intent intent = new Intent();
                            intent.putExtra(filePathExtra, mypath.getPath());
                            setResult(RESULT_OK, intent);

                            // Dismissal is posted to the main thread, while finish() runs straight
                            // away on the background thread.
                            AsyncJob.doOnMainThread(() -> ProgressBarDialog.dismiss(CameraActivity.this));
                            finish();
                        });
                    } else {
                        // Back-camera path: same steps as above without the processBitmap call.
                        AsyncJob.doInBackground(() -> {
                            File mypath = new File(getFilesDir() + "/photo.png");
                            Bitmap bitmap = ImageHelper.decodeBitmap(filePath);
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

                            byte imageBytes[] = stream.toByteArray();
                            FileOutputStream fos;
                            try {
                                fos = new FileOutputStream(mypath);
                                fos.write(imageBytes);
                                fos.flush();
                                fos.close();
                            } catch (IOException e) {
                                Crashlytics.logException(e);
                            }
                            Intent intent = new Intent();
                            intent.putExtra(filePathExtra, mypath.getPath());
                            setResult(RESULT_OK, intent);

                            AsyncJob.doOnMainThread(() -> ProgressBarDialog.dismiss(CameraActivity.this));
                            finish();
                        });
                    }
                }
            });
            cameraFragment.setStateListener(new CameraFragmentStateAdapter() {
                @Override
                public void onStartVideoRecord(File photoFile) {
                }

                // Camera-facing changes keep mode in sync, so the next photo takes the matching
                // branch in onPhotoTaken.
                @Override
                public void onCurrentCameraBack() {
                    CameraActivity.this.mode = 1;
                    cameraSwitchView.displayBackCamera();
                }

                @Override
                public void onCurrentCameraFront() {
                    CameraActivity.this.mode = 0;
                    cameraSwitchView.displayFrontCamera();
                }

                @Override
                public void onFlashAuto() {
                    flashSwitchView.displayFlashAuto();
                }

                @Override
                public void onFlashOn() {
                    flashSwitchView.displayFlashOn();
                }

                @Override
                public void onFlashOff() {
                    flashSwitchView.displayFlashOff();
                }

                @Override
                public void onCameraSetupForPhoto() {
                    mediaActionSwitchView.displayActionWillSwitchVideo();
                    recordButton.displayPhotoState();
                    flashSwitchView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onCameraSetupForVideo() {
                    mediaActionSwitchView.displayActionWillSwitchPhoto();
                    recordButton.displayVideoRecordStateReady();
                    // Flash is hidden in video mode and shown again by onCameraSetupForPhoto.
                    flashSwitchView.setVisibility(View.GONE);
                }

                @Override
                public void onRecordStateVideoReadyForRecord() {
                    recordButton.displayVideoRecordStateReady();
                }

                @Override
                public void onRecordStateVideoInProgress() {
                    recordButton.displayVideoRecordStateInProgress();
                }

                @Override
                public void onRecordStatePhoto() {
                    recordButton.displayPhotoState();
                }

                // Only these five views are rotated; the settings view and the record button keep
                // their orientation.
                @Override
                public void shouldRotateControls(int degrees) {
                    ViewCompat.setRotation(cameraSwitchView, degrees);
                    ViewCompat.setRotation(mediaActionSwitchView, degrees);
                    ViewCompat.setRotation(flashSwitchView, degrees);
                    ViewCompat.setRotation(recordTimeView, degrees);
                    ViewCompat.setRotation(hintView, degrees);
                }

                @Override
                public void onStopVideoRecord() {
                    hintView.setVisibility(View.GONE);
                    cameraSettingsView.setVisibility(View.VISIBLE);
                }
            });
            cameraFragment.setControlsListener(new CameraFragmentControlsAdapter() {
                @Override
                public void lockControls() {
                    // Four controls are disabled and re-enabled together; the photo/video switch
                    // is not touched here.
                    cameraSwitchView.setEnabled(false);
                    recordButton.setEnabled(false);
                    cameraSettingsView.setEnabled(false);
                    flashSwitchView.setEnabled(false);
                }

                @Override
                public void unLockControls() {
                    cameraSwitchView.setEnabled(true);
                    recordButton.setEnabled(true);
                    cameraSettingsView.setEnabled(true);
                    flashSwitchView.setEnabled(true);
                }

                @Override
                public void allowCameraSwitching(boolean shouldBeVisible) {
                    cameraSwitchView.setVisibility(shouldBeVisible ? View.VISIBLE : View.GONE);
                }

                @Override
                public void allowRecord(boolean shouldBeVisible) {
                    // Enables or disables the record button instead of hiding it, whatever the
                    // parameter name suggests.
                    recordButton.setEnabled(shouldBeVisible);
                }

                @Override
                public void setMediaActionSwitchVisible(boolean shouldBeVisible) {
                    // INVISIBLE keeps the switch's space in the layout, unlike the GONE used for
                    // the other controls.
                    mediaActionSwitchView.setVisibility(shouldBeVisible ? View.VISIBLE : View.INVISIBLE);
                }
            });
            cameraFragment.setTextListener(new CameraFragmentVideoRecordTextAdapter() {
                @Override
                public void setRecordSizeTextVisible(boolean shouldBeVisible) {
                    hintView.setVisibility(shouldBeVisible ? View.VISIBLE : View.GONE);
                }

                @Override
                public void setRecordDurationText(String text) {
                    recordTimeView.setText(text);
                }

                @Override
                public void setRecordDurationTextVisible(boolean shouldBeVisible) {
                    recordTimeView.setVisibility(shouldBeVisible ? View.VISIBLE : View.GONE);
                }

                @Override
                public void setRecordSizeText(long size, String text) {
                    hintView.setText(text);
                }
            });
        }
    }

    private CameraFragmentApi getCameraFragment() {
        // The tag matches the one used when the fragment was added in startCamera.
        // findFragmentByTag returns null before that transaction has been applied.
        return (CameraFragmentApi) getSupportFragmentManager().findFragmentByTag("camera");
    }
}
