/*
 * Pairs an AudioFormat input mask with its channel count; STEREO has two channels and is the only
 * value.
 */
package com;

import android.media.AudioFormat;

/**
 * The channels that AudioRecorder records.
 */
public enum RecordChannel {
    STEREO(AudioFormat.CHANNEL_IN_STEREO, 2);

    public final int channelConfig;
    public final int count;

    RecordChannel(int channelConfig, int count) {
        this.channelConfig = channelConfig;
        this.count = count;
    }
}
