// Stands in for com.lockeb.camerafragment.listeners.CameraFragmentVideoRecordTextAdapter (a fork of florent37's CameraFragment,
// not served): a record-text listener that ignores every call until overridden.
package com.lockeb.camerafragment.listeners;

public class CameraFragmentVideoRecordTextAdapter implements CameraFragmentVideoRecordTextListener {
    @Override
    public void setRecordSizeText(long size, String text) {
    }

    @Override
    public void setRecordSizeTextVisible(boolean visible) {
    }

    @Override
    public void setRecordDurationText(String text) {
    }

    @Override
    public void setRecordDurationTextVisible(boolean visible) {
    }
}
