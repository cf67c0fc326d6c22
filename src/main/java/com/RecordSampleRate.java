package com;

/**
 * The sample rate that AudioRecorder records at.
 */
public enum RecordSampleRate {
    HZ_48000(48000);

    public final int hertz;

    RecordSampleRate(int hertz) {
        this.hertz = hertz;
    }
}
