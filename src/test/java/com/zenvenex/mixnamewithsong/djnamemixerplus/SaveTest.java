/*
 * Tests saving a mix from the mixer screen end to end. Helpers tap Save, type a name and confirm
 * it in the dialog, then run the ffmpeg command-line tool on the written file to measure its
 * length and hear where the name's tone sounds. The tests cover a normal save that the start
 * screen then lists, playing a short track once or repeating an input, a failing or unready
 * ffmpeg, and a blank name. The input paths are static fields on MainActivity, and durations are
 * registered for them, so each test sets both before tapping Save.
 */
package com.zenvenex.mixnamewithsong.djnamemixerplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.FfmpegRunner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;

public class SaveTest extends AppTest {

    /** Taps Save and OK in the name dialog with this name; returns the dialog. */
    public static Dialog save(MainActivity main, String name) {
        main.saveButton.performClick();
        // The latest dialog is the name dialog that the click just opened, so it must be read
        // after the click and before OK.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(name);
        dialog.findViewById(R.id.okay).performClick();
        return dialog;
    }

    /** What ffmpeg prints while reading the file through these filters. */
    public static String analyse(File file, String filters) throws Exception {
        // With -f null and output -, ffmpeg decodes the whole file through the filters and
        // discards the result, leaving only its log; merging stderr into stdout puts that log into
        // the one stream read below.
        Process p = new ProcessBuilder("ffmpeg", "-nostdin", "-i", file.getPath(), "-af", filters, "-f", "null", "-")
                .redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            // The output is read to its end before waitFor, since a full, unread pipe could stall
            // the process.
            for (String line; (line = reader.readLine()) != null; ) out.append(line).append('\n');
        }
        // A non-zero exit fails the test, for example when the file cannot be decoded.
        assertEquals(0, p.waitFor());
        return out.toString();
    }

    /** Seconds of audio in the file. */
    public static double seconds(File file) throws Exception {
        String out = analyse(file, "anull");
        // The log prints time=HH:MM:SS.ss several times, and the last one is the position at the
        // end of the file; "time=00:00:30.02 bitrate=..." gives "00:00:30.02".
        String time = out.substring(out.lastIndexOf("time=") + 5).split(" ")[0];
        String[] hms = time.split(":");
        // For example, 00:00:30.02 gives 0*3600 + 0*60 + 30.02 = 30.02 seconds.
        return Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Double.parseDouble(hms[2]);
    }

    @Test
    public void saveMixesTheRepeatedNameIntoTheTrackAndTheStartScreenListsIt() throws Exception {
        StartActivity start = start().get();
        start.newFab.performClick();
        // Peeking keeps a reference to the request, so a result can be returned to the start
        // screen later.
        Intent request = shadowOf(start).peekNextStartedActivityForResult().intent;
        MainActivity main = next(start, MainActivity.class).get();
        pickTrack(main, 1);
        // The track counts as 30 s and the silence as 2 s; the name is a real 2 s tone file.
        registerDuration(MainActivity.music1Path, 30000);
        registerDuration(MainActivity.silencePath, 2000);
        File name = audio(new File(main.getCacheDir(), "name.mp3"), "sine=frequency=3000", 2000);
        pickNameFile(main, Uri.fromFile(name));

        save(main, "first");
        waitUntil(main::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        File mix = appFile("Merged/first.mp3");
        // The mix keeps the track's 30 s length, within one second.
        assertEquals(30, seconds(mix), 1.0);
        // Only the name's 3 kHz tone passes the filters: a silence ends each time it comes back.
        String heard = analyse(mix, "highpass=f=2000,highpass=f=2000,silencedetect=n=-40dB:d=1");
        // Splitting on silence_end gives one more piece than there are matches, so the length
        // minus 1 counts the returns of the name; at least 5 are expected in 30 s.
        assertTrue(heard, heard.split("silence_end").length - 1 >= 5);

        // Returning RESULT_OK to the start screen's request should refresh its list; the 800 ms
        // idle lets that finish before the name and count are checked.
        shadowOf(start).receiveResult(request, Activity.RESULT_OK, null);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals("first", StartActivity.ringtoneNames.get(0));
        assertEquals(1, start.ringtoneAdapter.getItemCount());
    }

    @Test
    public void saveWritesAShortTrackOnceOrRepeatsItAndReplacesAMixOfTheSameTitle() throws Exception {
        MainActivity main = mixer().get();
        registerDuration(MainActivity.silencePath, 2000);
        MainActivity.music1Path = audio(new File(main.getCacheDir(), "track.mp3"), "sine=frequency=300", 3000).getPath();
        MainActivity.music2Path = audio(new File(main.getCacheDir(), "name.mp3"), "sine=frequency=900", 2000).getPath();
        // A 3 s track with a 2 s name gives a repeat count of 1, and the saved file is expected to
        // last 2 s rather than the track's 3 s.
        assertEquals(1, main.computeRepeatCount());
        save(main, "once");
        waitUntil(main::isFinishing);
        assertEquals(2, seconds(appFile("Merged/once.mp3")), 0.5);

        main = mixer().get();
        MainActivity.music1Path = audio(new File(main.getCacheDir(), "track.mp3"), "sine=frequency=300", 2000).getPath();
        MainActivity.music2Path = audio(new File(main.getCacheDir(), "name.mp3"), "sine=frequency=900", 5000).getPath();
        registerDuration(MainActivity.silencePath, 2000);
        // Now the 5 s name outlasts the 2 s track, so the track is the input repeated, twice.
        assertEquals(2, main.computeRepeatCount());
        assertTrue("the track is the one repeated", main.repeatFirstTrack);
        // Saving again under the title "once" must replace the earlier file: its length becomes
        // about 4 s instead of 2 s.
        save(main, "once");
        waitUntil(main::isFinishing);
        assertEquals(4, seconds(appFile("Merged/once.mp3")), 0.5);
    }

    @Test
    public void saveThatFfmpegFailsOrCannotRunIsReportedAndKeepsTheChoices() throws Exception {
        MainActivity main = mixer().get();
        registerDuration(MainActivity.silencePath, 2000);
        MainActivity.music1Path = audio(new File(main.getCacheDir(), "track.mp3"), "sine=frequency=300", 9000).getPath();
        File name = new File(main.getCacheDir(), "name.mp3");
        // These bytes are not audio, so ffmpeg fails on them, while the duration registered below
        // lets the save reach the ffmpeg run.
        Files.write(name.toPath(), "not audio".getBytes());
        MainActivity.music2Path = name.getPath();
        registerDuration(MainActivity.music2Path, 2000);
        save(main, "broken");
        // The failure is reported asynchronously, so the test waits for the error_save toast.
        waitUntil(() -> main.getString(R.string.error_save).equals(ShadowToast.getTextOfLatestToast()));
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(main.isFinishing());
        // After the failure the chosen name file is still selected.
        assertEquals(name.getPath(), MainActivity.music2Path);

        // With the runner marked not ready, Save reports error_ffmpeg at once and no progress
        // dialog opens.
        FfmpegRunner.getInstance(main).ready = false;
        save(main, "broken");
        assertEquals(main.getString(R.string.error_ffmpeg), ShadowToast.getTextOfLatestToast());
        assertFalse("no merge starts", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aBlankNameIsRejectedAndNothingIsWritten() throws Exception {
        MainActivity main = mixer().get();
        MainActivity.music1Path = "/storage/track.mp3";
        MainActivity.music2Path = "/storage/name.mp3";
        registerDuration(MainActivity.music1Path, 30000);
        registerDuration(MainActivity.music2Path, 2000);
        registerDuration(MainActivity.silencePath, 2000);
        // A name of only spaces counts as blank: the field shows error_name and the dialog stays
        // open.
        Dialog dialog = save(main, "   ");
        assertEquals(main.getString(R.string.error_name), ((EditText) dialog.findViewById(R.id.editText)).getError().toString());
        assertTrue(dialog.isShowing());
        // The sleep and idle give any background save a chance to run, so a missing Merged folder
        // shows that none started.
        Thread.sleep(300);
        idle();
        assertFalse(main.isFinishing());
        assertFalse(appFile("Merged").exists());
    }
}
