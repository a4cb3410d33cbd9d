/*
 * Holds three volume levels and a last-sync value as nullable Long fields, filled either through
 * the four-argument constructor or field by field through setters. The plain getters hand back the
 * stored Long, null included, while each AsInt getter turns its volume into an int and falls back
 * to a fixed number when the field is unset.
 */
package com.briririx.betterguide.models;

import android.support.annotation.Keep;

@Keep
public class Config {
    private Long lowVolume;
    private Long mediumVolume;
    private Long highVolume;
    private Long lastSync;

    public Config() {
    }

    public Config(Long lowVolume, Long mediumVolume, Long highVolume, Long lastSync) {
        this.lowVolume = lowVolume;
        this.mediumVolume = mediumVolume;
        this.highVolume = highVolume;
        this.lastSync = lastSync;
    }

    public Long getLastSync() {
        return lastSync;
    }

    public void setLastSync(Long lastSync) {
        this.lastSync = lastSync;
    }

    public Long getLowVolume() {
        return lowVolume;
    }

    public void setLowVolume(Long lowVolume) {
        this.lowVolume = lowVolume;
    }

    public int getLowVolumeAsInt() {
        // Returns 10 when lowVolume is null. Otherwise intValue keeps only the low 32 bits, so a
        // stored value above Integer.MAX_VALUE comes back wrapped to a different int.
        return lowVolume != null ? lowVolume.intValue() : 10;
    }

    public Long getMediumVolume() {
        return mediumVolume;
    }

    public void setMediumVolume(Long mediumVolume) {
        this.mediumVolume = mediumVolume;
    }

    public int getMediumVolumeAsInt() {
        // Same rule as the low volume, but the fallback is 25.
        return mediumVolume != null ? mediumVolume.intValue() : 25;
    }

    public Long getHighVolume() {
        return highVolume;
    }

    public void setHighVolume(Long highVolume) {
        this.highVolume = highVolume;
    }

    public int getHighVolumeAsInt() {
        // Same rule again, with a fallback of 50.
        return highVolume != null ? highVolume.intValue() : 50;
    }


}
