// Stands in for com.lockeb.camerafragment.listeners.CameraFragmentControlsListener (a fork of florent37's CameraFragment,
// not served): which of the camera's controls may be used.
package com.lockeb.camerafragment.listeners;

public interface CameraFragmentControlsListener {
    void lockControls();

    void unLockControls();

    void allowCameraSwitching(boolean allow);

    void allowRecord(boolean allow);

    void setMediaActionSwitchVisible(boolean visible);
}
