// Stands in for com.lockeb.camerafragment.CameraFragmentApi (a fork of florent37's CameraFragment,
// not served): what the host screen asks of the camera.
package com.lockeb.camerafragment;

import com.lockeb.camerafragment.listeners.CameraFragmentResultListener;

public interface CameraFragmentApi {
    void openSettingDialog();

    void toggleFlashMode();

    void switchCameraTypeFrontBack();

    void switchActionPhotoVideo();

    void takePhotoOrCaptureVideo(CameraFragmentResultListener resultListener, String directoryPath, String fileName);
}
