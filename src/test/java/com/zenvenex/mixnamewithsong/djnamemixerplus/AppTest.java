package com.zenvenex.mixnamewithsong.djnamemixerplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.EchoSettings;
import com.FfmpegRunner;
import com.LoadingDialog;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;

/**
 * What the app's tests share: the app's static choices reset before each test, and the ways a
 * user moves between its screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void resetChoices() throws Exception {
        // FileProvider keeps its roots across tests, but each test has its own storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        MainActivity.music1Path = MainActivity.music2Path = MainActivity.silencePath = null;
        MainActivity.music1Name = MainActivity.music2Name = MainActivity.delayName = null;
        EchoSettings.inGain = EchoSettings.outGain = "0.6";
        EchoSettings.delay = "110";
        EchoSettings.decay = "0.5";
        EchoSettings.selectedDelay = EchoSettings.selectedRingtone = 0;
        StartActivity.moreAppsList.clear();
        FfmpegRunner.instance = null;
        LoadingDialog.dialog = null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (background work such as ffmpeg ends). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            idle();
            Thread.sleep(50);
        }
    }

    public static File appFile(String path) {
        return new File(Environment.getExternalStorageDirectory(), "DJ Name Mixer/" + path);
    }

    /** Tells the media shadows how long the file at this path plays. */
    public static void registerDuration(String path, int ms) {
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path), METADATA_KEY_DURATION, "" + ms);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    /** Writes a real audio file with ffmpeg from a lavfi source, and registers its length. */
    public static File audio(File file, String source, int ms) throws Exception {
        file.getParentFile().mkdirs();
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", source, "-t", "" + ms / 1000.0,
                "-ac", "1", file.getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        registerDuration(file.getPath(), ms);
        return file;
    }

    /** The activity that the given one started last, created from its intent. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    public static ActivityController<StartActivity> start() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        idle();
        return controller;
    }

    /** The start screen's FAB, then the mixer screen. */
    public static ActivityController<MainActivity> mixer() {
        StartActivity start = start().get();
        start.newFab.performClick();
        return next(start, MainActivity.class);
    }

    /** Measures and lays the view out, so that a list makes its rows. */
    public static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }

    /** The row view at this position, after laying the list out. */
    public static View row(RecyclerView list, int position) {
        layOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The track row's screen, then the bundled track in this row. */
    public static void pickTrack(MainActivity main, int position) {
        main.music1Layout.performClick();
        MusicFilesActivity files = next(main, MusicFilesActivity.class).get();
        row(files.recyclerView, position).performClick();
        assertTrue(files.isFinishing());
    }

    /** The name row's picker, "Choose a file", then the file that the picker answers with. */
    public static void pickNameFile(MainActivity main, Uri picked) {
        main.music2Layout.performClick();
        row(main.musicRecycler, 2).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
    }
}
