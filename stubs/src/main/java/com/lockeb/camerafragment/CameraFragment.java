// Stands in for com.lockeb.camerafragment.CameraFragment (a fork of florent37's CameraFragment, not
// served). The camera is a device, so this one is plain: its preview is a black view, a photo is a
// solid grey frame saved as JPEG, and a video records no frames (its file is left empty).
package com.lockeb.camerafragment;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lockeb.camerafragment.configuration.Configuration;
import com.lockeb.camerafragment.listeners.CameraFragmentControlsListener;
import com.lockeb.camerafragment.listeners.CameraFragmentResultListener;
import com.lockeb.camerafragment.listeners.CameraFragmentStateListener;
import com.lockeb.camerafragment.listeners.CameraFragmentVideoRecordTextListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraFragment extends Fragment implements CameraFragmentApi {
    private static final String ARG_CONFIGURATION = "configuration";
    private static final String[] QUALITY_NAMES = {"Highest", "High", "Medium", "Low"};
    private static final int[] JPEG_QUALITIES = {100, 90, 75, 50};

    private CameraFragmentResultListener resultListener;
    private CameraFragmentStateListener stateListener;
    private CameraFragmentControlsListener controlsListener;
    private CameraFragmentVideoRecordTextListener textListener;

    private boolean frontCamera;
    private int flashMode;
    private int quality;
    private boolean videoMode;
    private File videoFile;
    private long videoStart;

    public static CameraFragment newInstance(Configuration configuration) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_CONFIGURATION, configuration);
        CameraFragment fragment = new CameraFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Configuration configuration = (Configuration) getArguments().getSerializable(ARG_CONFIGURATION);
        frontCamera = configuration.getCamera() == Configuration.CAMERA_FACE_FRONT;
        flashMode = configuration.getFlashMode();
        quality = configuration.getMediaQuality() == Configuration.MEDIA_QUALITY_HIGHEST ? 0 : 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View preview = new View(getContext());
        preview.setBackgroundColor(Color.BLACK);
        return preview;
    }

    /** The camera opens: its state is reported to the state listener. */
    @Override
    public void onResume() {
        super.onResume();
        reportCamera();
        reportFlash();
        reportAction();
    }

    public void setResultListener(CameraFragmentResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setStateListener(CameraFragmentStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setControlsListener(CameraFragmentControlsListener controlsListener) {
        this.controlsListener = controlsListener;
    }

    public void setTextListener(CameraFragmentVideoRecordTextListener textListener) {
        this.textListener = textListener;
    }

    /** Lets the user choose the media quality. */
    @Override
    public void openSettingDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle("Quality")
                .setSingleChoiceItems(QUALITY_NAMES, quality, (dialog, which) -> {
                    quality = which;
                    dialog.dismiss();
                })
                .show();
    }

    /** Cycles auto, on, off. */
    @Override
    public void toggleFlashMode() {
        flashMode = flashMode == Configuration.FLASH_MODE_AUTO ? Configuration.FLASH_MODE_ON
                : flashMode == Configuration.FLASH_MODE_ON ? Configuration.FLASH_MODE_OFF : Configuration.FLASH_MODE_AUTO;
        reportFlash();
    }

    @Override
    public void switchCameraTypeFrontBack() {
        frontCamera = !frontCamera;
        reportCamera();
    }

    @Override
    public void switchActionPhotoVideo() {
        videoMode = !videoMode;
        reportAction();
    }

    /**
     * Photo mode: saves a frame as directoryPath/fileName.jpg. Video mode: the first call starts a
     * recording into directoryPath/fileName.mp4, the next one stops it. Both the given listener and
     * the one set with setResultListener get the result.
     */
    @Override
    public void takePhotoOrCaptureVideo(CameraFragmentResultListener resultListener, String directoryPath, String fileName) {
        File directory = new File(directoryPath);
        directory.mkdirs();
        if (videoMode) {
            if (videoFile == null) {
                videoFile = new File(directory, fileName + ".mp4");
                videoStart = System.currentTimeMillis();
                if (controlsListener != null) controlsListener.allowCameraSwitching(false);
                if (stateListener != null) {
                    stateListener.onStartVideoRecord(videoFile);
                    stateListener.onRecordStateVideoInProgress();
                }
                if (textListener != null) textListener.setRecordDurationTextVisible(true);
            } else {
                File file = videoFile;
                videoFile = null;
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                long seconds = (System.currentTimeMillis() - videoStart) / 1000;
                if (textListener != null) textListener.setRecordDurationText(String.format("%02d:%02d", seconds / 60, seconds % 60));
                if (stateListener != null) {
                    stateListener.onStopVideoRecord();
                    stateListener.onRecordStateVideoReadyForRecord();
                }
                if (controlsListener != null) controlsListener.allowCameraSwitching(true);
                resultListener.onVideoRecorded(file.getPath());
                if (this.resultListener != null) this.resultListener.onVideoRecorded(file.getPath());
            }
            return;
        }
        if (controlsListener != null) controlsListener.lockControls();
        // A real camera's photo follows its sensor and chosen resolution; here every photo is the
        // same 480 by 640 frame, and the quality choice only sets the JPEG level, so picking
        // Medium gives 75.
        Bitmap frame = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITIES[quality], jpeg);
        byte[] bytes = jpeg.toByteArray();
        File file = new File(directory, fileName + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            if (controlsListener != null) controlsListener.unLockControls();
            return;
        }
        if (controlsListener != null) controlsListener.unLockControls();
        resultListener.onPhotoTaken(bytes, file.getPath());
        if (this.resultListener != null) this.resultListener.onPhotoTaken(bytes, file.getPath());
    }

    private void reportCamera() {
        if (stateListener == null) return;
        if (frontCamera) {
            stateListener.onCurrentCameraFront();
        } else {
            stateListener.onCurrentCameraBack();
        }
    }

    private void reportFlash() {
        if (stateListener == null) return;
        if (flashMode == Configuration.FLASH_MODE_AUTO) {
            stateListener.onFlashAuto();
        } else if (flashMode == Configuration.FLASH_MODE_ON) {
            stateListener.onFlashOn();
        } else {
            stateListener.onFlashOff();
        }
    }

    private void reportAction() {
        if (stateListener == null) return;
        if (videoMode) {
            stateListener.onCameraSetupForVideo();
            stateListener.onRecordStateVideoReadyForRecord();
        } else {
            stateListener.onCameraSetupForPhoto();
            stateListener.onRecordStatePhoto();
        }
    }
}
