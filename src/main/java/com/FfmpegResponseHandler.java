package com;

/**
 * What FfmpegRunner reports, on the main looper: onStart, onProgress for each line that ffmpeg
 * prints, onSuccess or onFailure with the whole output by its exit status, then onFinish.
 */
public abstract class FfmpegResponseHandler {

    public abstract void onStart();

    public abstract void onProgress(String message);

    public abstract void onSuccess(String message);

    public abstract void onFailure(String message);

    public abstract void onFinish();
}
