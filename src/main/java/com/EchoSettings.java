package com;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * The echo values shared by the voice screens and the ticked rows of the track and gap lists,
 * with two file helpers.
 */
public class EchoSettings {

    /**
     * ffmpeg aecho values, kept as the text that EchoParamActivity lists and ticks.
     */
    public static String inGain = "0.6";
    public static String outGain = "0.6";
    public static String delay = "110";
    public static String decay = "0.5";

    /**
     * The ticked row of DelaytimeActivity and of MusicFilesActivity.
     */
    public static int selectedDelay = 0;
    public static int selectedRingtone = 0;

    /**
     * The file name without its last extension: "mix1.mp3" gives "mix1"; a name without a dot is
     * returned as it is.
     */
    public static String stripExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /**
     * Tells the media store that the file changed (written or deleted).
     */
    public static void updateMediaStore(Context context, File file, String mimeType) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{mimeType}, null);
    }
}
