/*
 * Drives the mixer screen in Robolectric through the start screen, using AppTest's helpers. It
 * checks what the user sees and what lands in the static choices of MainActivity and EchoSettings:
 * the default gap clip copied to storage, the track, gap and name pickers, and playback that
 * alternates the name with the gap. It also covers clips that cannot be copied, a name file that
 * cannot be read, and the back key. AppTest resets the static choices before each test, so no test
 * depends on another's picks.
 */
package com.zenvenex.mixnamewithsong.djnamemixerplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;

import com.AudioRecorderActivity;
import com.EchoSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

public class MixerTest extends AppTest {

    @Test
    public void fabOpensTheMixerWithTheDefaultGapTheVolumeBarAndTheBanner() {
        MainActivity main = mixer().get();
        assertEquals("2 Seconds", main.delayTimeView.getText().toString());
        // The default gap is the two-second clip, copied from its raw resource into the hidden
        // .Silence folder under the resource id plus ".mp3".
        assertEquals(appFile(".Silence/" + R.raw.s2 + ".mp3").getPath(), MainActivity.silencePath);
        assertTrue(new File(MainActivity.silencePath).length() > 1000);
        // Moving the volume bar to 3 is expected to set the music stream's volume to 3.
        main.volumeSeekBar.setProgress(3);
        assertEquals(3, ((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
        // Idling runs the work queued for the banner; after it the loading text is gone and the
        // banner container holds one view.
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.textLoad).getVisibility());
        assertEquals(1, ((LinearLayout) main.findViewById(R.id.native_banner_ad_container)).getChildCount());
    }

    @Test
    public void musicTrackIsABundledTrackNoneOrAPickedFile() throws Exception {
        ActivityController<MainActivity> controller = mixer();
        MainActivity main = controller.get();
        // Row 1 is the first bundled track, which is copied into .Ringtones and ticked through
        // selectedRingtone.
        pickTrack(main, 1);
        assertTrue(appFile(".Ringtones/" + R.raw.alone + ".mp3").length() > 1000);
        assertEquals(1, EchoSettings.selectedRingtone);
        // The track label is read after a pause and resume, the point at which the screen is
        // expected to refresh it.
        controller.pause().resume();
        assertEquals("Alone", main.music1View.getText().toString());

        // Row 0 is None, which clears the track path.
        pickTrack(main, 0);
        assertNull(MainActivity.music1Path);
        controller.pause().resume();
        assertEquals("None", main.music1View.getText().toString());

        main.music1Layout.performClick();
        MusicFilesActivity files = next(main, MusicFilesActivity.class).get();
        // The list screen's FAB asks for a file for a result.
        files.fab.performClick();
        Intent request = shadowOf(files).getNextStartedActivityForResult().intent;
        File song = new File(files.getCacheDir(), "song.mp3");
        // The picked file plays, so the ringtone that the screen reads its title from can be made.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files, Uri.fromFile(song)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(files).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(song)));
        // A plain file Uri sets the track path to that file's path and the name to its last path
        // part, and then the list screen finishes.
        assertEquals(song.getPath(), MainActivity.music1Path);
        assertEquals("song.mp3", MainActivity.music1Name);
        assertTrue(files.isFinishing());
    }

    @Test
    public void gapRowCopiesItsClipAndIsTicked() {
        MainActivity main = mixer().get();
        main.delayLayout.performClick();
        DelaytimeActivity gaps = next(main, DelaytimeActivity.class).get();
        // The gap list has seven rows; row 2 is expected to be the ten-second gap.
        assertEquals(7, gaps.adapter.getItemCount());
        row(gaps.musicList, 2).performClick();
        assertEquals("10 Seconds", MainActivity.delayName);
        File clip = appFile(".Silence/" + R.raw.s10 + ".mp3");
        assertEquals(clip.getPath(), MainActivity.silencePath);
        // The folder is expected to hold only the chosen clip, so the two-second default copied at
        // start is replaced rather than kept beside it.
        assertArrayEquals(new String[]{clip.getName()}, clip.getParentFile().list());
        assertTrue(gaps.isFinishing());
        main.delayLayout.performClick();
        DelaytimeActivity again = next(main, DelaytimeActivity.class).get();
        // Reopening the list shows the tick on the chosen row only, kept across screens in
        // EchoSettings.selectedDelay.
        assertEquals(View.VISIBLE, row(again.musicList, 2).findViewById(R.id.ticked).getVisibility());
        assertEquals(View.GONE, row(again.musicList, 0).findViewById(R.id.ticked).getVisibility());
    }

    /** The media provider's answer: the file path held for a picked audio item. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers every query with one DATA row built from the Uri's last segment: item 7
            // gives "/storage/music/name7.mp3", the path that UriPathResolver returns for a
            // content Uri.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media.DATA});
            cursor.addRow(new Object[]{"/storage/music/name" + uri.getLastPathSegment() + ".mp3"});
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void namePickerRowsClearTheNameOpenSpeechPickAFileOrRecord() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        MainActivity main = mixer().get();
        pickNameFile(main, Uri.parse("content://media/external/audio/media/7"));
        assertEquals("/storage/music/name7.mp3", MainActivity.music2Path);
        assertEquals("name7.mp3", main.music2View.getText().toString());
        // Picking a file is expected to close the picker panel.
        assertEquals(View.GONE, main.preLayout.getVisibility());

        main.music2Layout.performClick();
        assertEquals(View.VISIBLE, main.preLayout.getVisibility());
        // Opening the name row shows the picker panel with its heading.
        assertEquals(main.getString(R.string.select_music2), main.headingView.getText().toString());
        // Row 0 clears the name, shows None and closes the panel.
        row(main.musicRecycler, 0).performClick();
        assertNull(MainActivity.music2Path);
        assertEquals("None", main.music2View.getText().toString());
        assertEquals(View.GONE, main.preLayout.getVisibility());

        // Row 1 opens text-to-speech, row 2 (the one pickNameFile uses) asks for a file, and row 3
        // starts the recorder for a result.
        row(main.musicRecycler, 1).performClick();
        assertEquals(TextToSpeechActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        row(main.musicRecycler, 3).performClick();
        assertEquals(AudioRecorderActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void playAlternatesTheShorterTrackWithTheGapOrAsksForTheMissingChoice() {
        MainActivity main = mixer().get();
        // With no track or name chosen, play shows an alert asking for the missing choice.
        main.playButton.performClick();
        AlertDialog missing = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.music_path_empty), shadowOf(missing).getMessage().toString());

        pickTrack(main, 1);
        pickNameFile(main, Uri.fromFile(new File("/storage/music/name.mp3")));
        // The track plays 30 s while the name and the gap each play 2 s.
        registerDuration(MainActivity.music1Path, 30000);
        registerDuration(MainActivity.music2Path, 2000);
        registerDuration(MainActivity.silencePath, 2000);
        // Both the track and the name are expected to start at once.
        main.playButton.performClick();
        assertTrue(main.player1.isPlaying());
        assertTrue(main.player2.isPlaying());
        // At 2.1 s the 2 s name has ended and the gap plays; 2 s later, at 4.1 s, the gap has
        // ended and the name plays again while the 30 s track keeps going.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertFalse(main.player2.isPlaying());
        assertTrue(main.silencePlayer.isPlaying());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue("the name plays again after the gap", main.player2.isPlaying());
        assertTrue(main.player1.isPlaying());
    }

    @Test
    public void clipsThatCannotBeCopiedLeaveNoGapOrTrackChosen() throws Exception {
        // Plain files stand where the clip folders go, so no clip can be written.
        appFile(".Silence").getParentFile().mkdirs();
        assertTrue(appFile(".Silence").createNewFile());
        assertTrue(appFile(".Ringtones").createNewFile());
        MainActivity main = mixer().get();
        // With no folder to copy into, the default gap stays unset at start.
        assertNull(MainActivity.silencePath);
        main.delayLayout.performClick();
        row(next(main, DelaytimeActivity.class).get().musicList, 2).performClick();
        // A gap pick that cannot be copied sets neither the gap path nor its name.
        assertNull(MainActivity.silencePath);
        assertNull(MainActivity.delayName);
        pickTrack(main, 1);
        // A bundled track that cannot be copied leaves the track path and name null.
        assertNull(MainActivity.music1Path);
        assertNull(MainActivity.music1Name);
    }

    @Test
    public void playAndSaveReportAFileThatCannotBeRead() {
        MainActivity main = mixer().get();
        pickTrack(main, 1);
        registerDuration(MainActivity.music1Path, 30000);
        registerDuration(MainActivity.silencePath, 2000);
        // Unlike the other paths, this one gets no registered duration, and play is expected to
        // show the audio error toast.
        pickNameFile(main, Uri.fromFile(new File("/storage/music/unreadable.mp3")));
        main.playButton.performClick();
        assertEquals(main.getString(R.string.error_audio), ShadowToast.getTextOfLatestToast());
        main.saveButton.performClick();
        // Save is expected to show the same error as a second toast and to keep the screen open.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
    }

    @Test
    public void backClosesThePickerFirstThenClearsTheChoicesAndFinishes() {
        MainActivity main = mixer().get();
        pickTrack(main, 2);
        main.music2Layout.performClick();
        // The first back only hides the open name picker and keeps every choice.
        main.onBackPressed();
        assertEquals(View.GONE, main.preLayout.getVisibility());
        assertFalse(main.isFinishing());
        assertNotNull(MainActivity.music1Path);
        // The second back clears the static choices, resets the ticked track row to 0, shows None
        // and finishes.
        main.onBackPressed();
        assertNull(MainActivity.music1Path);
        assertNull(MainActivity.silencePath);
        assertNull(MainActivity.delayName);
        assertEquals(0, EchoSettings.selectedRingtone);
        assertEquals("None", main.music1View.getText().toString());
        assertTrue(main.isFinishing());
    }
}
