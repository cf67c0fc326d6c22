/*
 * Collects the settings of one recording on a fresh instance made by with(), then record() packs
 * each setting into an intent extra under AudioRecorderActivity's keys and starts that screen for
 * a result. The setters only store values, so they can be called in any order before record(). A
 * setting left unset is sent as its field default: the mic source, stereo, 48000 Hz, color 0,
 * request code 0, and both flags false.
 */
package com;

import android.app.Activity;
import android.content.Intent;

/**
 * Sets up a recording and starts AudioRecorderActivity, which answers the activity that asked
 * with RESULT_OK once the file is written, or RESULT_CANCELED.
 */
public class AudioRecorder {

    public Activity activity;
    public String filePath;
    public int color;
    public int requestCode;
    /**
     * These enum defaults go out as they stand when no setter replaces them. The recorder screen
     * reads a field of each one, so a setter given null leaves nothing for that screen to read.
     */
    public RecordSource source = RecordSource.MIC;
    public RecordChannel channel = RecordChannel.STEREO;
    public RecordSampleRate sampleRate = RecordSampleRate.HZ_48000;
    public boolean autoStart;
    public boolean keepDisplayOn;

    public static AudioRecorder with(Activity activity) {
        AudioRecorder recorder = new AudioRecorder();
        recorder.activity = activity;
        return recorder;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setSource(RecordSource source) {
        this.source = source;
    }

    public void setChannel(RecordChannel channel) {
        this.channel = channel;
    }

    public void setSampleRate(RecordSampleRate sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setKeepDisplayOn(boolean keepDisplayOn) {
        this.keepDisplayOn = keepDisplayOn;
    }

    public void record() {
        Intent intent = new Intent(activity, AudioRecorderActivity.class);
        intent.putExtra(AudioRecorderActivity.EXTRA_FILE_PATH, filePath);
        intent.putExtra(AudioRecorderActivity.EXTRA_COLOR, color);
        intent.putExtra(AudioRecorderActivity.EXTRA_SOURCE, source);
        intent.putExtra(AudioRecorderActivity.EXTRA_CHANNEL, channel);
        intent.putExtra(AudioRecorderActivity.EXTRA_SAMPLE_RATE, sampleRate);
        intent.putExtra(AudioRecorderActivity.EXTRA_AUTO_START, autoStart);
        intent.putExtra(AudioRecorderActivity.EXTRA_KEEP_DISPLAY_ON, keepDisplayOn);
        // The calling activity gets this request code back with the result in its
        // onActivityResult. A caller that also starts other screens for a result tells the answers
        // apart by it.
        activity.startActivityForResult(intent, requestCode);
    }
}
