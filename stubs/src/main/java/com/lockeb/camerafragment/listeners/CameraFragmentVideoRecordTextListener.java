// Stands in for com.lockeb.camerafragment.listeners.CameraFragmentVideoRecordTextListener (a fork of florent37's CameraFragment,
// not served): the texts shown while a video records.
package com.lockeb.camerafragment.listeners;

public interface CameraFragmentVideoRecordTextListener {
    void setRecordSizeText(long size, String text);

    void setRecordSizeTextVisible(boolean visible);

    void setRecordDurationText(String text);

    void setRecordDurationTextVisible(boolean visible);
}
