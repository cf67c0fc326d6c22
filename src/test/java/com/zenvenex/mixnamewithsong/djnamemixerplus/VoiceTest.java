/*
 * Tests the two ways to give the mixer a voice, text to speech and recording, each with an
 * optional echo applied before the voice file is handed back. pickVoice taps a row in the mixer's
 * name picker and returns the intent the mixer starts, and speechScreen builds
 * TextToSpeechActivity from that intent. synthesize writes a short tone to the file the speech
 * engine is asked for, then fires the utterance listener's onDone. Results pass through static
 * state: MainActivity.music2Path holds the chosen voice file, TextToSpeechActivity keeps
 * speechRate and pitch, and EchoSettings keeps the echo values, so tests set and check these
 * statics directly.
 */
package com.zenvenex.mixnamewithsong.djnamemixerplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.AudioRecorderActivity;
import com.EchoSettings;
import com.FfmpegRunner;
import com.LoadingDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

public class VoiceTest extends AppTest {

    /** The mixer's name picker, then its row: 1 text to speech, 3 record. */
    public static Intent pickVoice(MainActivity main, int position) {
        main.music2Layout.performClick();
        row(main.musicRecycler, position).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    public static TextToSpeechActivity speechScreen(MainActivity main) {
        // setup() runs create, start and resume, so the screen's views and tts engine exist when
        // it returns.
        return Robolectric.buildActivity(TextToSpeechActivity.class, pickVoice(main, 1)).setup().get();
    }

    /** Types the text and taps the control; the test stands in for the speech engine's audio. */
    public static void synthesize(TextToSpeechActivity screen, View control) throws Exception {
        screen.speechText.setText("DJ Max");
        control.performClick();
        // The click must ask the engine to synthesize the typed text to a file before the test
        // writes that file.
        assertEquals("DJ Max", shadowOf(screen.tts).getLastSynthesizeToFileText());
        // The audio file is written before onDone fires, so it already exists when the screen
        // handles completion.
        audio(appFile(".TextToSpeech/SpeechAudio.mp3"), "sine=frequency=700", 1000);
        shadowOf(screen.tts).getUtteranceProgressListener().onDone("utteranceId");
    }

    public static void speakAndNext(TextToSpeechActivity screen) throws Exception {
        synthesize(screen, screen.nextText);
        waitUntil(screen::isFinishing);
    }

    @Test
    public void textToSpeechHandsTheEchoedOrPlainVoiceToTheMixer() throws Exception {
        ActivityController<MainActivity> controller = mixer();
        MainActivity main = controller.get();
        speakAndNext(speechScreen(main));
        File echo = appFile(".TextToSpeech/EchoTextToSpeech.mp3");
        // A size over 1000 bytes shows the echo step wrote real audio.
        assertTrue(echo.length() > 1000);
        assertEquals(echo.getPath(), MainActivity.music2Path);
        // Pausing and resuming the mixer makes it show the file name from music2Path.
        controller.pause().resume();
        assertEquals("EchoTextToSpeech.mp3", main.music2View.getText().toString());

        TextToSpeechActivity plain = speechScreen(main);
        // With echo off the echo controls hide, and the raw SpeechAudio file is handed on as it
        // is.
        plain.echoSwitch.setChecked(false);
        assertEquals(View.GONE, plain.echoParams.getVisibility());
        speakAndNext(plain);
        assertEquals(appFile(".TextToSpeech/SpeechAudio.mp3").getPath(), MainActivity.music2Path);
    }

    @Test
    public void speechScreenPreviewsRejectsEmptyTextKeepsItsBarsAndResetsOnBack() throws Exception {
        TextToSpeechActivity.speechRate = 1.5f;
        TextToSpeechActivity.pitch = 0.7f;
        MainActivity main = mixer().get();
        TextToSpeechActivity screen = speechScreen(main);
        // The static rate 1.5 and pitch 0.7 appear as progress 15 and 7, each value times 10.
        assertEquals(15, screen.speechRateSeekBar.getProgress());
        assertEquals(7, screen.pitchSeekBar.getProgress());
        // Next with empty text sets error_text on the field and leaves music2Path null.
        screen.nextText.performClick();
        assertEquals(screen.getString(R.string.error_text), screen.speechText.getError().toString());
        assertNull(MainActivity.music2Path);

        // A duration registered for the echo output lets the preview player play it.
        registerDuration(appFile(".TextToSpeech/EchoTextToSpeech.mp3").getPath(), 1500);
        // Speak, unlike Next, previews the echoed voice and keeps the screen open.
        synthesize(screen, screen.speakButton);
        waitUntil(() -> screen.mediaPlayer.isPlaying());
        assertFalse(screen.isFinishing());

        // With echo off, Speak sends the text straight to the engine to speak instead of writing a
        // file.
        screen.echoSwitch.setChecked(false);
        screen.speakButton.performClick();
        assertEquals("DJ Max", shadowOf(screen.tts).getLastSpokenText());

        EchoSettings.delay = "500";
        MainActivity.music2Path = "/old/voice.mp3";
        // Back resets EchoSettings.delay from 500 to 110 and clears music2Path before finishing.
        screen.onBackPressed();
        assertEquals("110", EchoSettings.delay);
        assertNull(MainActivity.music2Path);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void voiceScreensReportASpeechErrorAndAnEchoWithoutFfmpeg() {
        MainActivity main = mixer().get();
        TextToSpeechActivity speech = speechScreen(main);
        speech.speechText.setText("DJ Max");
        speech.nextText.performClick();
        // On onError the screen closes the loading dialog, toasts error_speech and stays open.
        shadowOf(speech.tts).getUtteranceProgressListener().onError("utteranceId");
        assertNull(LoadingDialog.dialog);
        assertEquals(speech.getString(R.string.error_speech), ShadowToast.getTextOfLatestToast());
        assertFalse(speech.isFinishing());

        // With ffmpeg marked not ready, Next on the speech screen writes nothing, and play and
        // Next on the recorded-audio screen only report it.
        FfmpegRunner.getInstance(main).ready = false;
        speech = speechScreen(main);
        speech.speechText.setText("DJ Max");
        speech.nextText.performClick();
        assertNull("nothing is spoken to a file", shadowOf(speech.tts).getLastSynthesizeToFileText());
        Intent request = pickVoice(main, 3);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        RecordedAudioActivity recorded = next(main, RecordedAudioActivity.class).get();
        recorded.playButton.performClick();
        recorded.nextView.performClick();
        assertNull(LoadingDialog.dialog);
        // The count covers every toast since the test began, including the earlier speech error.
        assertEquals(6, ShadowToast.shownToastCount());
        assertFalse(recorded.isFinishing());
    }

    @Test
    public void echoRowsListTheirValuesAndStoreTheTappedOne() {
        ActivityController<TextToSpeechActivity> controller =
                Robolectric.buildActivity(TextToSpeechActivity.class, pickVoice(mixer().get(), 1)).setup();
        TextToSpeechActivity screen = controller.get();
        // The rows are in gain, out gain, delay and decay; counts is the number of choices each
        // list shows, and ticked is the position of the value currently stored.
        int[] rows = {R.id.ingain_rel, R.id.outgain_rel, R.id.delay_rel, R.id.decay_rel};
        int[] counts = {10, 10, 181, 10};
        int[] ticked = {5, 5, 1, 4};
        for (int i = 0; i < 4; i++) {
            screen.findViewById(rows[i]).performClick();
            EchoParamActivity values = next(screen, EchoParamActivity.class).get();
            assertEquals(counts[i], values.adapter.getItemCount());
            assertEquals(View.VISIBLE, row(values.recyclerView, ticked[i]).findViewById(R.id.ticked).getVisibility());
            // Row 2 is never the stored value here; tapping it stores its value and closes the
            // list.
            assertEquals(View.GONE, row(values.recyclerView, 2).findViewById(R.id.ticked).getVisibility());
            row(values.recyclerView, 2).performClick();
            assertTrue(values.isFinishing());
        }
        // Resuming makes the screen rebuild its filter from the stored values: row 2 gave 0.3 for
        // both gains and the decay, and 120 for the delay.
        controller.pause().resume();
        assertEquals("aecho=0.3:0.3:120:0.3", screen.audioFilter);
        assertEquals("120", screen.delayText.getText().toString());
    }

    @Test
    public void recorderWritesTheRecordingAndTheMixerOpensItThenHandsOnItsEcho() throws Exception {
        MainActivity main = mixer().get();
        Intent request = pickVoice(main, 3);
        AudioRecorderActivity recorder = Robolectric.buildActivity(AudioRecorderActivity.class, request).setup().get();
        // The replaced audio source returns 40 full buffers and then 0 bytes.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int reads;

            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                if (reads++ >= 40) return 0;
                // Only the high byte of each 16-bit little-endian sample is set: bytes 0 to 31 of
                // every 64 give +40 and bytes 32 to 63 give -40, a square wave of 32 samples per
                // period.
                for (int i = 0; i < size; i += 2) buffer[offset + i + 1] = (byte) (i % 64 < 32 ? 40 : -40);
                return size;
            }
        });
        recorder.findViewById(R.id.recordButton).performClick();
        File recording = appFile(".Recordings/RecordedAudio.mp3");
        // The test waits for more than 100000 bytes so the recording has content before Done is
        // tapped.
        waitUntil(() -> recording.length() > 100000);
        recorder.findViewById(R.id.doneButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        // Despite its .mp3 name the file is WAV, with RIFF at byte 0 and WAVE at byte 8.
        try (RandomAccessFile wav = new RandomAccessFile(recording, "r")) {
            byte[] header = new byte[12];
            wav.readFully(header);
            assertEquals("RIFF", new String(header, 0, 4));
            assertEquals("WAVE", new String(header, 8, 4));
        }

        // Returning RESULT_OK to the mixer's request opens RecordedAudioActivity for the
        // recording.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        RecordedAudioActivity recorded = next(main, RecordedAudioActivity.class).get();
        assertEquals("RecordedAudio.mp3", ((TextView) recorded.findViewById(R.id.audioName)).getText().toString());
        recorded.nextView.performClick();
        waitUntil(recorded::isFinishing);
        File echo = appFile(".Recordings/EchoAudio.mp3");
        // Next with echo on writes EchoAudio.mp3 and hands its path to the mixer.
        assertTrue(echo.length() > 1000);
        assertEquals(echo.getPath(), MainActivity.music2Path);
    }

    @Test
    public void backFromTheRecorderToastsThatNothingWasRecorded() {
        MainActivity main = mixer().get();
        Intent request = pickVoice(main, 3);
        AudioRecorderActivity recorder = Robolectric.buildActivity(AudioRecorderActivity.class, request).setup().get();
        recorder.onBackPressed();
        // Back from the recorder returns RESULT_CANCELED, and the mixer toasts when it receives
        // that result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recorder).getResultCode());
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("No audio is recorded.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordedAudioPreviewsWithOrWithoutEchoAndHandsOnTheRecording() throws Exception {
        MainActivity main = mixer().get();
        Intent request = pickVoice(main, 3);
        // The recording is written at the mixer's recordPath before the result arrives, because
        // the next screen opens that file.
        File recording = audio(new File(main.recordPath), "sine=frequency=500", 1000);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        RecordedAudioActivity recorded = next(main, RecordedAudioActivity.class).get();
        // With echo on, play first writes echoOutputPath and then plays it, so the test waits for
        // playback.
        registerDuration(recorded.echoOutputPath, 1500);
        recorded.playButton.performClick();
        waitUntil(() -> recorded.mediaPlayer.isPlaying());
        assertTrue(new File(recorded.echoOutputPath).exists());

        // With echo off, play starts the recording itself at once, with no wait.
        recorded.echoSwitch.setChecked(false);
        recorded.playButton.performClick();
        assertTrue(recorded.mediaPlayer.isPlaying());
        recorded.nextView.performClick();
        assertEquals(recording.getPath(), MainActivity.music2Path);
        assertTrue(recorded.isFinishing());
        // Back after Next clears music2Path even though the screen has already handed the
        // recording over.
        recorded.onBackPressed();
        assertNull(MainActivity.music2Path);
    }
}
