// Stands in for com.lockeb.camerafragment.listeners.CameraFragmentStateListener (a fork of florent37's CameraFragment,
// not served): the camera's state changes.
package com.lockeb.camerafragment.listeners;

import java.io.File;

public interface CameraFragmentStateListener {
    void onCurrentCameraBack();

    void onCurrentCameraFront();

    void onFlashAuto();

    void onFlashOn();

    void onFlashOff();

    void onCameraSetupForPhoto();

    void onCameraSetupForVideo();

    void onRecordStateVideoReadyForRecord();

    void onRecordStateVideoInProgress();

    void onRecordStatePhoto();

    void shouldRotateControls(int degrees);

    void onStartVideoRecord(File outputFile);

    void onStopVideoRecord();
}
