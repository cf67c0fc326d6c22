/*
 * Lets the user type text, turn it into speech with Android's TextToSpeech, optionally add an
 * ffmpeg echo, and then either preview the result or hand it back through MainActivity's static
 * music2Path and music2Name. The Speak button previews: with echo off it speaks aloud directly,
 * and with echo on it writes SpeechAudio.mp3, runs EchoSpeechTask, and plays the echoed file in
 * FfmpegEchoCallback.onFinish. The Next link runs the same synthesis with previewMode false and
 * ends the screen once the file, echoed or plain, is ready. Echo parameters live in EchoSettings'
 * static strings; they are shown in four rows and rebuilt into audioFilter on resume, and both
 * back paths reset them to defaults.
 */
package com.zenvenex.mixnamewithsong.djnamemixerplus;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.BaseActivity;
import com.EchoSettings;
import com.FfmpegResponseHandler;
import com.FfmpegRunner;
import com.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class TextToSpeechActivity extends BaseActivity implements View.OnClickListener {

    public RelativeLayout backLayout, inGainLayout, outGainLayout, delayLayout, decayLayout;
    public TextView nextText, inGainText, outGainText, delayText, decayText;
    public Button speakButton;
    public EditText speechText;
    public SeekBar speechRateSeekBar, pitchSeekBar;
    public TextToSpeech tts;
    /**
     * Static, so the last chosen rate and pitch outlive this activity and preset the seek bars the
     * next time the screen is created.
     */
    public static float speechRate = 1.0f, pitch = 1.0f;
    public String textToSpeak;
    public FfmpegRunner ffmpeg;
    /**
     * Built once from EchoSettings when the activity is constructed; onResume and the back paths
     * rebuild it, so it always matches the values shown in the four echo rows after a resume.
     */
    public String audioFilter = "aecho=" + EchoSettings.inGain + ":" + EchoSettings.outGain
            + ":" + EchoSettings.delay + ":" + EchoSettings.decay;
    public File audioFile;
    public String outputPath;
    public Intent echoParamIntent;
    public MediaPlayer mediaPlayer;
    /**
     * Mirrors the echo switch; it decides whether the synthesized file goes through ffmpeg and
     * whether ffmpeg must be available at all.
     */
    public boolean echoEnabled = true;
    /**
     * True for a Speak preview, false for Next; the TTS onDone callback and
     * FfmpegEchoCallback.onFinish read it to choose between playing the audio and finishing the
     * screen.
     */
    public boolean previewMode = false;
    public SwitchCompat echoSwitch;
    public LinearLayout echoParams;

    public final void initViews() {
        backLayout = findViewById(R.id.back);
        nextText = findViewById(R.id.nextTV);
        speechText = findViewById(R.id.speech_text);
        speechRateSeekBar = findViewById(R.id.speechRateSB);
        pitchSeekBar = findViewById(R.id.pitchSB);
        speakButton = findViewById(R.id.speakbtn);
        inGainLayout = findViewById(R.id.ingain_rel);
        inGainText = findViewById(R.id.ingain_tv);
        outGainLayout = findViewById(R.id.outgain_rel);
        outGainText = findViewById(R.id.outgain_tv);
        delayLayout = findViewById(R.id.delay_rel);
        delayText = findViewById(R.id.delay_tv);
        decayLayout = findViewById(R.id.decay_rel);
        decayText = findViewById(R.id.decay_tv);
        echoSwitch = findViewById(R.id.echoswitch);
        echoParams = findViewById(R.id.echoParams);

        // Created here so the stop and reset calls in the click handlers and onResume have a
        // player even before any preview has played.
        mediaPlayer = new MediaPlayer();

        // Keeps the runner only when isReady reports true; otherwise it shows an error toast.
        if (FfmpegRunner.getInstance(this).isReady()) {
            ffmpeg = FfmpegRunner.getInstance(this);
        } else {
            Toast.makeText(this, getString(R.string.error_ffmpeg), Toast.LENGTH_SHORT).show();
        }

        backLayout.setOnClickListener(this);
        nextText.setOnClickListener(this);
        speakButton.setOnClickListener(this);
        inGainLayout.setOnClickListener(this);
        outGainLayout.setOnClickListener(this);
        delayLayout.setOnClickListener(this);
        decayLayout.setOnClickListener(this);

        // Fills the rows with the current EchoSettings strings; onResume repeats this after the
        // parameter screen returns.
        inGainText.setText(EchoSettings.inGain);
        outGainText.setText(EchoSettings.outGain);
        delayText.setText(EchoSettings.delay);
        decayText.setText(EchoSettings.decay);
    }

    public final void synthesizeSpeech() {
        // Blank or whitespace-only text is rejected before any file or dialog is touched.
        if (speechText.getText().toString().trim().isEmpty()) {
            speechText.setError(getString(R.string.error_text));
        } else if (echoEnabled && ffmpeg == null) {
            // The echo needs ffmpeg, so nothing is started without it.
            Toast.makeText(this, getString(R.string.error_ffmpeg), Toast.LENGTH_SHORT).show();
        } else {
            textToSpeak = speechText.getText().toString();

            // The speech file and the echo output both live in this folder under external storage,
            // named after the app with a .TextToSpeech subfolder.
            File destFolder = new File(Environment.getExternalStorageDirectory(), "/" + getResources()
                    .getString(R.string.app_name) + "/.TextToSpeech");
            if (!destFolder.exists()) {
                //noinspection ResultOfMethodCallIgnored
                destFolder.mkdirs();
            }

            // Same folder as destFolder; each run overwrites SpeechAudio.mp3, which is ffmpeg's
            // input when echo is on.
            audioFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources()
                    .getString(R.string.app_name) + "/.TextToSpeech" + "/", "SpeechAudio.mp3");

            // Dismissed in onDone when echo is off, in onError, or by the ffmpeg callback's
            // onFailure or onFinish when echo is on.
            LoadingDialog.show(this);

            // The listener is set before synthesizeToFile so that onDone, which signals the file
            // has been written, always has a handler for this run.
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String s) {
                    Log.d("speechTest", "started");
                }

                @Override
                public void onDone(String s) {

                    // EchoSpeechTask.execute runs onPreExecute before it returns, so outputPath
                    // already holds the EchoTextToSpeech.mp3 path when it is stored below.
                    if (echoEnabled) {
                        Log.d("speechTest", "elseee");
                        new EchoSpeechTask().execute();
                        MainActivity.music2Path = outputPath;
                        // Keeps only the part after the last slash, e.g.
                        // ".../.TextToSpeech/EchoTextToSpeech.mp3" gives "EchoTextToSpeech.mp3".
                        MainActivity.music2Name = outputPath.substring(outputPath.lastIndexOf("/") + 1);
                    } else {
                        // A preview with echo off is spoken with tts.speak rather than written to
                        // a file, so only the Next path hands the plain file back here.
                        if (!previewMode) {
                            Log.d("speechTest", "ifff");
                            MainActivity.music2Path = audioFile.getAbsolutePath();
                            MainActivity.music2Name = audioFile.getAbsolutePath()
                                    .substring(audioFile.getAbsolutePath().lastIndexOf("/") + 1);

                            LoadingDialog.dismiss();
                            finish();
                        }
                    }

                    Log.d("speechTest", "done");
                }

                @Override
                public void onError(String s) {
                    Log.d("speechTest", "error");
                    LoadingDialog.dismiss();
                    // onError can arrive off the UI thread, so the toast is posted to it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(TextToSpeechActivity.this, getString(R.string.error_speech), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });

            // The text is written to audioFile rather than spoken; the "utteranceId" string is
            // what onStart, onDone and onError receive as their argument.
            tts.synthesizeToFile(textToSpeak, null, audioFile, "utteranceId");
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving by the system back key restores the default echo values and rebuilds the filter,
        // e.g. "aecho=0.6:0.6:110:0.5".
        EchoSettings.inGain = "0.6";
        EchoSettings.outGain = "0.6";
        EchoSettings.delay = "110";
        EchoSettings.decay = "0.5";
        audioFilter = "aecho=" + EchoSettings.inGain + ":" + EchoSettings.outGain
                + ":" + EchoSettings.delay + ":" + EchoSettings.decay;
        tts.stop();

        tts.shutdown();
        mediaPlayer.stop();

        // Clearing these tells MainActivity that no speech audio was chosen.
        MainActivity.music2Path = null;
        MainActivity.music2Name = null;
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The on-screen back row does the same reset as onBackPressed and also resets and
            // releases the player before finishing.
            case R.id.back:
                EchoSettings.inGain = "0.6";
                EchoSettings.outGain = "0.6";
                EchoSettings.delay = "110";
                EchoSettings.decay = "0.5";
                audioFilter = "aecho=" + EchoSettings.inGain + ":" + EchoSettings.outGain
                        + ":" + EchoSettings.delay + ":" + EchoSettings.decay;
                tts.stop();

                tts.shutdown();
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                }

                MainActivity.music2Path = null;
                MainActivity.music2Name = null;
                finish();
                break;
            case R.id.nextTV:
                // Any ongoing preview speech is cut off before the file is synthesized for the
                // final result.
                if (tts.isSpeaking()) {
                    tts.stop();
                }
                if (!speechText.getText().toString().trim().isEmpty()) {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }
                    // Marks this run as final, so onDone or onFinish ends the screen instead of
                    // playing audio.
                    previewMode = false;

                    synthesizeSpeech();
                } else {
                    speechText.setError(getString(R.string.error_text));
                }
                break;

            case R.id.speakbtn:

                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }

                if (tts.isSpeaking()) {
                    tts.stop();
                }

                // Set before the text check, so it stays true even when the text is rejected,
                // until Next or onFinish clears it.
                previewMode = true;

                if (speechText.getText().toString().trim().isEmpty()) {
                    speechText.setError(getString(R.string.error_text));
                } else {
                    // An echo preview needs a file for ffmpeg to filter, so it goes through
                    // synthesizeSpeech; without echo the text is spoken straight away, flushing
                    // anything already queued.
                    if (echoEnabled) {
                        synthesizeSpeech();
                    } else {
                        textToSpeak = speechText.getText().toString();
                        tts.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null, "utteranceId");
                    }
                }

                break;

            // Each of the four echo rows opens EchoParamActivity with its own "pp" extra, 1 to 4
            // in the order in gain, out gain, delay, decay.
            case R.id.ingain_rel:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                echoParamIntent = new Intent(this, EchoParamActivity.class);
                echoParamIntent.putExtra("pp", 1);
                startActivity(echoParamIntent);
                break;

            case R.id.outgain_rel:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                echoParamIntent = new Intent(this, EchoParamActivity.class);
                echoParamIntent.putExtra("pp", 2);
                startActivity(echoParamIntent);
                break;

            case R.id.delay_rel:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                echoParamIntent = new Intent(this, EchoParamActivity.class);
                echoParamIntent.putExtra("pp", 3);
                startActivity(echoParamIntent);
                break;

            case R.id.decay_rel:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                echoParamIntent = new Intent(this, EchoParamActivity.class);
                echoParamIntent.putExtra("pp", 4);
                startActivity(echoParamIntent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_to_speech);
        initViews();
        Log.d("ffmpegTesting", "" + audioFilter);
        // The engine starts asynchronously; the UK locale is applied only when initialisation did
        // not report ERROR.
        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int i) {
                Log.d("ttsStatus", "" + i);
                if (i != TextToSpeech.ERROR) {
                    tts.setLanguage(Locale.UK);
                }
            }
        });

        // Progress is tenths of the rate, so a maximum of 20 allows 0.0 to 2.0 and the default 1.0
        // sits at 10.
        speechRateSeekBar.setMax(20);
        speechRateSeekBar.setProgress((int) (speechRate * 10));
        speechRateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Integer progress is divided by 10 as a float, e.g. progress 15 gives a rate of
                // 1.5.
                speechRate = (float) i / 10;
                tts.setSpeechRate(speechRate);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        pitchSeekBar.setMax(20);
        pitchSeekBar.setProgress((int) (pitch * 10));

        pitchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Same tenths scale as the rate, e.g. progress 8 gives a pitch of 0.8.
                pitch = (float) i / 10;
                tts.setPitch(pitch);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        echoSwitch.setChecked(echoEnabled);
        // Turning echo on or off stops any playing preview and shows or hides the echo parameter
        // rows.
        echoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                echoEnabled = b;
                if (b) {
                    echoParams.setVisibility(View.VISIBLE);
                } else {
                    echoParams.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onResume() {
        inGainText.setText(EchoSettings.inGain);
        outGainText.setText(EchoSettings.outGain);
        delayText.setText(EchoSettings.delay);
        decayText.setText(EchoSettings.decay);

        // Picks up any EchoSettings values changed while the screen was hidden, so the next ffmpeg
        // run uses them.
        audioFilter = "aecho=" + EchoSettings.inGain + ":" + EchoSettings.outGain
                + ":" + EchoSettings.delay + ":" + EchoSettings.decay;
        mediaPlayer.stop();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // However the screen ends, the player and the speech engine are released.
        mediaPlayer.release();
        tts.shutdown();
        super.onDestroy();
    }

    // Runs ffmpeg to apply the echo filter to the synthesized speech file.
    @SuppressLint("StaticFieldLeak")
    public class EchoSpeechTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            Log.d("ffmpegTesting", "" + audioFilter);
            outputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources()
                    .getString(R.string.app_name) + "/.TextToSpeech" + "/EchoTextToSpeech.mp3";
            // ffmpeg runs without -y, so an earlier EchoTextToSpeech.mp3 from a previous run is
            // deleted first to keep it from meeting an existing output file.
            if (fileExists(outputPath)) {
                //noinspection ResultOfMethodCallIgnored
                new File(outputPath).delete();
            }
            super.onPreExecute();

        }

        @Override
        public Void doInBackground(Void... voids) {
            // Maps every input stream, copies any video stream unchanged, and chains the echo with
            // a volume boost, e.g. "aecho=0.6:0.6:110:0.5,volume=6.5", writing the result to
            // outputPath.
            ffmpeg.execute(new String[]{
                    "-i", audioFile.getAbsolutePath(),
                    "-map", "0",
                    "-c:v", "copy",
                    "-af", audioFilter + ',' + "volume=6.5",
                    outputPath
            }, new FfmpegEchoCallback());

            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    public class FfmpegEchoCallback extends FfmpegResponseHandler {

        @Override
        public void onProgress(String s) {
            Log.d("ffmpegExecuting", "onProgress :>> " + s);
        }

        @Override
        public void onFailure(String s) {

            LoadingDialog.dismiss();
            Log.d("ffmpegExecuting", "Failed :>> " + s);
            // No echo file was written, so none is handed on.
            MainActivity.music2Path = null;
            MainActivity.music2Name = null;
            Toast.makeText(TextToSpeechActivity.this, getString(R.string.error_echo), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFinish() {
            Log.d("ffmpegExecuting", "finished");
            LoadingDialog.dismiss();
            if (previewMode) {
                try {
                    // The old player is dropped and a new one is made for each preview, so earlier
                    // stop and reset calls leave no state behind; prepare blocks until the file
                    // can be played.
                    mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(outputPath);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(TextToSpeechActivity.this, getString(R.string.error_audio), Toast.LENGTH_SHORT).show();
                }
                // Cleared after one preview, so a later result from the same listener is not
                // treated as a preview unless Speak sets it again.
                previewMode = false;
            } else {
                // On the final run the echoed file's path was already stored in onDone, so the
                // screen just releases the engine and closes.
                tts.shutdown();
                finish();
            }
            // Scans the echo file after every run, whether preview or final.
            scanFile(new File(outputPath));
        }

        @Override
        public void onSuccess(String s) {
            Log.d("ffmpegExecuting", "Succeed :>> " + s);
        }

        @Override
        public void onStart() {
            Log.d("ffmpegExecuting", "started");
        }
    }

    public final boolean fileExists(String outputPath) {
        // Used only to decide whether an old echo output has to be deleted before ffmpeg writes a
        // new one.
        return new File(outputPath).exists();
    }

    public final void scanFile(File path) {
        // Asks the media scanner to index the file so other media apps can see it; the result is
        // handed to MediaScanCallback.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{path.toString()}, null, new MediaScanCallback());
    }

    public class MediaScanCallback implements MediaScannerConnection.OnScanCompletedListener {
        @Override
        public void onScanCompleted(String s, Uri uri) {

        }
    }
}
