// Stands in for com.lockeb.camerafragment.listeners.CameraFragmentResultListener (a fork of florent37's CameraFragment,
// not served): what a photo or video capture hands back.
package com.lockeb.camerafragment.listeners;

public interface CameraFragmentResultListener {
    void onVideoRecorded(String filePath);

    void onPhotoTaken(byte[] bytes, String filePath);
}
