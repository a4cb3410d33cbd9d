// Stands in for com.lockeb.camerafragment.configuration.Configuration (a fork of florent37's
// CameraFragment, not served): the camera's starting face, flash mode and media quality.
package com.lockeb.camerafragment.configuration;

import java.io.Serializable;

public final class Configuration implements Serializable {
    public static final int CAMERA_FACE_FRONT = 6;
    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;
    public static final int FLASH_MODE_AUTO = 3;
    public static final int MEDIA_QUALITY_HIGHEST = 14;

    private int camera;
    private int flashMode;
    private int mediaQuality;

    public int getCamera() {
        return camera;
    }

    public int getFlashMode() {
        return flashMode;
    }

    public int getMediaQuality() {
        return mediaQuality;
    }

    public static class Builder {
        private final Configuration configuration = new Configuration();

        public Builder setCamera(int camera) {
            configuration.camera = camera;
            return this;
        }

        public Builder setFlashMode(int flashMode) {
            configuration.flashMode = flashMode;
            return this;
        }

        public Builder setMediaQuality(int mediaQuality) {
            configuration.mediaQuality = mediaQuality;
            return this;
        }

        public Configuration build() {
            return configuration;
        }
    }
}
