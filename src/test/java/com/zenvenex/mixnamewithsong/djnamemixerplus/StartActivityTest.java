/*
 * Tests the start screen: its first state with ads and the app grid, the saved-mix list behind the
 * list button and its storage permission request, playing, sharing and deleting a mix from a row,
 * and exiting with a double back press. openList creates two empty mix files with distinct
 * modification times and grants storage permission before it opens the list. answerPermissions
 * instead feeds chosen results straight into the permission callback. Dialog steps act on
 * whichever dialog Robolectric reports as the latest, so the order of taps matters.
 */
package com.zenvenex.mixnamewithsong.djnamemixerplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.facebook.ads.NativeAdLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

public class StartActivityTest extends AppTest {

    /** Two saved mixes, mix2 the newer, and the list opened with the storage permission held. */
    public StartActivity openList() throws Exception {
        // mix1 gets a modification time of 100000 ms and mix2 200000 ms, so with newest first,
        // mix2 is row 0 and mix1 row 1.
        for (int i = 1; i <= 2; i++) {
            File mix = appFile("Merged/mix" + i + ".mp3");
            mix.getParentFile().mkdirs();
            // createNewFile returns false for an existing file, so the Merged folder must start
            // empty in each test.
            assertTrue(mix.createNewFile());
            mix.setLastModified(i * 100000L);
        }
        // Holding both permissions beforehand lets the list button open the list without a
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StartActivity activity = start().get();
        activity.ringtoneListButton.performClick();
        return activity;
    }

    @Test
    public void startScreenShowsTheEmptyTextTheAdsAndTheGrid() {
        StartActivity activity = start().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppController);
        assertEquals(View.VISIBLE, activity.emptyText.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.banner_layout).getVisibility());
        NativeAdLayout ad = activity.findViewById(R.id.native_ad_container);
        // The native ad container holds exactly one child, whose title shows the placeholder
        // advertiser text.
        assertEquals(1, ad.getChildCount());
        assertEquals("Placeholder advertiser", ((android.widget.TextView) ad.findViewById(R.id.native_ad_title)).getText().toString());
        assertSame(activity.moreAppsAdapter, activity.moreAppsGrid.getAdapter());
        assertEquals(View.GONE, activity.recycleRelLayout.getVisibility());
    }

    @Test
    public void listButtonShowsTheMixesNewestFirstAfterTheInterstitial() throws Exception {
        StartActivity activity = openList();
        assertEquals(View.VISIBLE, activity.recycleRelLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.newFab.getVisibility());
        assertEquals(View.GONE, activity.emptyText.getVisibility());
        assertEquals("mix2", ((android.widget.TextView) row(activity.ringtoneRecycler, 0).findViewById(R.id.pretv)).getText().toString());
        assertEquals("mix1", ((android.widget.TextView) row(activity.ringtoneRecycler, 1).findViewById(R.id.pretv)).getText().toString());
        // The interstitial is not loaded right after the list opens; the next one loads only once
        // the main looper runs.
        assertFalse(activity.interstitialAd.isAdLoaded());
        idle();
        assertTrue("the next interstitial is loaded", activity.interstitialAd.isAdLoaded());
    }

    /** Taps the list button and answers the permission request with these results. */
    public static StartActivity answerPermissions(int... results) {
        StartActivity activity = start().get();
        activity.ringtoneListButton.performClick();
        // The last request carries the code and permissions the activity asked for, and passing
        // them back to onRequestPermissionsResult acts as the user's answer.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return activity;
    }

    @Test
    public void listButtonAsksForThePermissionAndToastsWhenItIsDenied() {
        // One denied result out of two is enough for the toast and a hidden list.
        StartActivity activity = answerPermissions(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED);
        assertEquals("Allow Permission First !", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.recycleRelLayout.getVisibility());
        // An empty result array, as from a cancelled request, also keeps the list hidden.
        activity = answerPermissions();
        assertEquals("a cancelled request grants nothing", View.GONE, activity.recycleRelLayout.getVisibility());
        activity = answerPermissions(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        assertEquals(View.VISIBLE, activity.recycleRelLayout.getVisibility());
    }

    @Test
    public void tappingARowPlaysTheMixThroughTheFileProvider() throws Exception {
        StartActivity activity = openList();
        // Row 0 is mix2, the newer file.
        row(activity.ringtoneRecycler, 0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("audio/*", intent.getType());
        assertEquals("content", intent.getData().getScheme());
        assertEquals("com.example.djname.provider", intent.getData().getAuthority());
        assertTrue(intent.getData().getPath().endsWith("/mix2.mp3"));
        // The read-grant flag lets the app that receives the intent open the content URI.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void shareOffersTheMixToAChooser() throws Exception {
        StartActivity activity = openList();
        // Row 1 is mix1, and its more button opens the options dialog.
        row(activity.ringtoneRecycler, 1).findViewById(R.id.more).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.shareRingtone).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.example.djname.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/mix1.mp3"));
        // Tapping share also closes the options dialog.
        assertFalse(options.isShowing());
    }

    public void delete(StartActivity activity, int position) {
        row(activity.ringtoneRecycler, position).findViewById(R.id.more).performClick();
        // Delete opens an AlertDialog to confirm; its positive button does the delete, and idle
        // runs the queued work before the checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteRingtone).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void deleteRemovesTheFileAndTheRowThenShowsTheEmptyText() throws Exception {
        StartActivity activity = openList();
        delete(activity, 0);
        assertFalse(appFile("Merged/mix2.mp3").exists());
        // The deleted path is handed to the media scanner, which the shadow records in its saved
        // paths.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(appFile("Merged/mix2.mp3").getPath()));
        assertTrue(appFile("Merged/mix1.mp3").exists());
        assertEquals(1, activity.ringtoneAdapter.getItemCount());
        assertEquals("mix1", StartActivity.ringtoneNames.get(0));
        assertEquals(activity.getString(R.string.success_file_delete), ShadowToast.getTextOfLatestToast());
        // With one row left the empty text stays hidden; it shows only after the last delete.
        assertEquals(View.GONE, activity.emptyText.getVisibility());
        delete(activity, 0);
        assertFalse(appFile("Merged/mix1.mp3").exists());
        assertEquals(0, activity.ringtoneAdapter.getItemCount());
        assertEquals(View.VISIBLE, activity.emptyText.getVisibility());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        StartActivity activity = start().get();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // Idling 2001 ms lets the two-second window opened by the first press expire, so the next
        // press only opens a new window.
        ShadowLooper.idleMainLooper(2001, java.util.concurrent.TimeUnit.MILLISECONDS);
        activity.onBackPressed();
        assertFalse("a second back after 2 s only warns again", activity.isFinishing());
        // A press inside the window of the one before finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
