// Stands in for com.lockeb.camerafragment.listeners.CameraFragmentControlsAdapter (a fork of florent37's CameraFragment,
// not served): a controls listener that ignores every call until overridden.
package com.lockeb.camerafragment.listeners;

public class CameraFragmentControlsAdapter implements CameraFragmentControlsListener {
    @Override
    public void lockControls() {
    }

    @Override
    public void unLockControls() {
    }

    @Override
    public void allowCameraSwitching(boolean allow) {
    }

    @Override
    public void allowRecord(boolean allow) {
    }

    @Override
    public void setMediaActionSwitchVisible(boolean visible) {
    }
}
