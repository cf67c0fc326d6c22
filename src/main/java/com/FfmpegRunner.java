/*
 * Runs the ffmpeg found on the process path as a child process, with standard error merged into
 * standard output, and reports through FfmpegResponseHandler on the main looper. getInstance keeps
 * one shared instance, and isReady probes "-version" once and caches the answer. execute posts
 * onStart, then a new thread builds the command, feeds each output line through drain, waits for
 * the exit status, and posts the outcome followed by onFinish. Every callback is posted in order
 * to the one main looper, so a handler sees onStart first and onFinish last.
 */
package com;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the system's ffmpeg binary. One instance serves the whole app.
 */
public class FfmpegRunner {

    public static final String BINARY = "ffmpeg";
    public static FfmpegRunner instance;
    /**
     * Null until the first isReady call, then holds the cached answer. The boxed Boolean keeps
     * "not yet probed" apart from false.
     */
    public Boolean ready;

    public static synchronized FfmpegRunner getInstance(Context context) {
        if (instance == null) {
            instance = new FfmpegRunner();
        }
        return instance;
    }

    /**
     * Whether ffmpeg can run here: "ffmpeg -version" is run once and must exit with 0.
     */
    public synchronized boolean isReady() {
        if (ready == null) {
            try {
                Process process = new ProcessBuilder(BINARY, "-version").redirectErrorStream(true).start();
                // The output is read to its end before waitFor, because a process whose pipe fills
                // up can block and never exit.
                drain(process, null);
                ready = process.waitFor() == 0;
            } catch (IOException | InterruptedException e) {
                // A binary that cannot be started raises IOException, and an interrupted wait
                // raises InterruptedException; both count as not ready and are never retried.
                ready = false;
            }
        }
        return ready;
    }

    /**
     * Starts ffmpeg with these arguments on a thread of its own and returns at once; -nostdin
     * keeps ffmpeg from waiting on standard input.
     */
    public void execute(final String[] args, final FfmpegResponseHandler handler) {
        // Posting rather than calling directly runs onStart on the main thread, queued ahead of
        // any progress line.
        post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> command = new ArrayList<>();
                command.add(BINARY);
                command.add("-nostdin");
                command.addAll(Arrays.asList(args));
                String output;
                boolean success;
                try {
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    output = drain(process, handler);
                    // Only exit status 0 counts as success; any other status sends the whole
                    // output to onFailure.
                    success = process.waitFor() == 0;
                } catch (IOException | InterruptedException e) {
                    // When the process cannot start or the wait is interrupted, the exception's
                    // text stands in for ffmpeg's output in onFailure.
                    output = e.toString();
                    success = false;
                }
                // Copied into final locals so the anonymous Runnable can capture them.
                final String message = output;
                final boolean succeeded = success;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (succeeded) {
                            handler.onSuccess(message);
                        } else {
                            handler.onFailure(message);
                        }
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }

    /**
     * Reads everything the process prints, handing each line to onProgress when a handler is
     * given, and returns it all.
     */
    public String drain(Process process, final FfmpegResponseHandler handler) throws IOException {
        StringBuilder output = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
                if (handler != null) {
                    // A final copy per line, because line is reassigned on each pass and the
                    // Runnable runs later.
                    final String progress = line;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onProgress(progress);
                        }
                    });
                }
            }
        }
        return output.toString();
    }

    public void post(Runnable runnable) {
        // Each post makes a new Handler, but all of them target the main looper. Runnables posted
        // from one thread therefore run in the order they were posted.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
