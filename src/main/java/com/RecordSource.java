package com;

import android.media.MediaRecorder;

/**
 * Where AudioRecorder takes its sound from.
 */
public enum RecordSource {
    MIC(MediaRecorder.AudioSource.MIC);

    public final int source;

    RecordSource(int source) {
        this.source = source;
    }
}
