/*
 * Tests the start screen's grid of other apps against a local HTTP server that serves a JSON file.
 * Each test first calls serve on a data file, which routes the JVM's HTTP traffic to the server
 * through proxy properties. It then opens the start activity and checks the grid's cells and what
 * a tapped cell launches. stopServer clears those properties and stops the server after every
 * test.
 */
package com.zenvenex.mixnamewithsong.djnamemixerplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import moreapps.MoreAppsServer;

public class MoreAppsTest extends AppTest {
    public MoreAppsServer server;

    /** The stand-in serves this data file; the JVM's proxy settings lead moreapps.example to it. */
    public void serve(Path data) throws Exception {
        // Port 0 lets the server take any free port, which is read back through port() for the
        // proxy setting.
        server = new MoreAppsServer(0, data.toAbsolutePath());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.port());
    }

    @After
    public void stopServer() {
        // Clearing both properties keeps later tests in the same JVM from sending HTTP to a
        // stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    public static View cell(GridView grid, int position) {
        // The grid has child views only after layout; getChildAt counts visible children, so the
        // position matches an adapter position only while the first row is on screen.
        layOut(grid);
        return grid.getChildAt(position);
    }

    @Test
    public void gridShowsTheOtherAppsWithIconsAndOpensTheirLinks() throws Exception {
        serve(Paths.get("stubs/server/moreapps/apps.json"));
        final StartActivity activity = start().get();
        // The list fills asynchronously from the server, so the test waits for both entries before
        // reading the adapter count.
        waitUntil(() -> StartActivity.moreAppsList.size() == 2);
        assertEquals(2, activity.moreAppsGrid.getAdapter().getCount());
        final View first = cell(activity.moreAppsGrid, 0);
        assertEquals("Tone Maker", ((TextView) first.findViewById(R.id.appName)).getText().toString());
        assertEquals("Beat Pad", ((TextView) cell(activity.moreAppsGrid, 1).findViewById(R.id.appName)).getText().toString());
        // Icons arrive after the names, so the click waits until the first cell's image has a
        // drawable.
        waitUntil(() -> ((ImageView) first.findViewById(R.id.appIcon)).getDrawable() != null);
        first.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.example.tonemaker", intent.getDataString());
    }

    @Test
    public void anEntryWithoutAKeyEndsTheListThere() throws Exception {
        Path data = Files.createTempDirectory("moreapps").resolve("apps.json");
        // The second entry has no app_icon key; the test expects the list to stop there, keeping
        // One and dropping both Two and Three.
        Files.write(data, ("[{\"apps_name\":\"One\",\"app_icon\":\"http://moreapps.example/icons/one.png\",\"app_links\":\"market://details?id=one\"},"
                + "{\"apps_name\":\"Two\",\"app_links\":\"market://details?id=two\"},"
                + "{\"apps_name\":\"Three\",\"app_icon\":\"http://moreapps.example/icons/three.png\",\"app_links\":\"market://details?id=three\"}]").getBytes());
        serve(data);
        StartActivity activity = start().get();
        waitUntil(() -> StartActivity.moreAppsList.size() > 0);
        // The sleep and idle give the loader time to add any later entries, so a count of 1 shows
        // they were never added rather than not yet added.
        Thread.sleep(300);
        idle();
        assertEquals(1, StartActivity.moreAppsList.size());
        assertEquals("One", ((TextView) cell(activity.moreAppsGrid, 0).findViewById(R.id.appName)).getText().toString());
    }
}
