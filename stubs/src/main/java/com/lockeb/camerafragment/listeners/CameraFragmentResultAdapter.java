// Stands in for com.lockeb.camerafragment.listeners.CameraFragmentResultAdapter (a fork of florent37's CameraFragment,
// not served): a result listener that ignores every result until overridden.
package com.lockeb.camerafragment.listeners;

public class CameraFragmentResultAdapter implements CameraFragmentResultListener {
    @Override
    public void onVideoRecorded(String filePath) {
    }

    @Override
    public void onPhotoTaken(byte[] bytes, String filePath) {
    }
}
