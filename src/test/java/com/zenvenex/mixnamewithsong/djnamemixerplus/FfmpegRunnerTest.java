/*
 * Runs the real ffmpeg through FfmpegRunner on an input that does not exist and checks the
 * callback order. Nothing arrives before the main looper idles; then come onStart, at least one
 * progress line, onFailure with output that names the missing path, and finally onFinish, with no
 * onSuccess at all.
 */
package com.zenvenex.mixnamewithsong.djnamemixerplus;

import static org.junit.Assert.*;

import com.FfmpegResponseHandler;
import com.FfmpegRunner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class FfmpegRunnerTest extends AppTest {

    @Test
    public void aFailingRunReportsItsOutputAsFailureThenFinishes() throws Exception {
        final List<String> calls = new ArrayList<>();
        FfmpegRunner runner = FfmpegRunner.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(runner.isReady());
        runner.execute(new String[]{"-i", "/missing/name.mp3", "/missing/out.mp3"}, new FfmpegResponseHandler() {
            public void onStart() { calls.add("start"); }
            public void onProgress(String message) { calls.add("progress"); }
            public void onSuccess(String message) { calls.add("success"); }
            public void onFailure(String message) { calls.add("failure " + message.contains("/missing/name.mp3")); }
            public void onFinish() { calls.add("finish"); }
        });
        // execute only posts to the main looper, so the list stays empty until the test idles it.
        assertTrue("nothing is reported before the main looper runs", calls.isEmpty());
        waitUntil(() -> calls.contains("finish"));
        assertEquals("start", calls.get(0));
        assertTrue(calls.contains("progress"));
        // The failure comes second to last because onFinish is always posted right after it.
        assertEquals("failure true", calls.get(calls.size() - 2));
        assertFalse(calls.contains("success"));
    }
}
