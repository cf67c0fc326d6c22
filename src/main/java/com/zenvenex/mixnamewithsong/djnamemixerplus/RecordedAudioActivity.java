/*
 * Previews a recorded audio file, either as it is or with an ffmpeg echo, and passes the chosen
 * file back to MainActivity through its static music2Path field. onCreate reads the "path" extra,
 * and initViews wires the views and keeps the ffmpeg runner only if it is ready. onResume rebuilds
 * echoFilter from the static EchoSettings values. With echo on, Play and Next both start
 * EchoRenderTask, which hands the command to FfmpegRunner with an EchoExecutionCallback. The
 * playAfterRender field, shared between onClick and the callback, decides whether onFinish plays
 * the rendered file or finishes the activity.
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

/**
 * A single onClick serves every clickable view registered in initViews and dispatches on the view
 * id.
 */
public class RecordedAudioActivity extends BaseActivity implements View.OnClickListener {

    public Button playButton;
    // ffmpeg aecho filter built from the current echo settings
    public String echoFilter = "aecho=" + EchoSettings.inGain + ":" + EchoSettings.outGain + ":" + EchoSettings.delay + ":" + EchoSettings.decay;
    public LinearLayout echoParamsLayout;

    public SwitchCompat echoSwitch;
    /**
     * Starts true to match echoSwitch.setChecked(true) in onCreate; after that only the switch
     * listener changes it.
     */
    public boolean echoEnabled = true;

    public TextView audioNameView, inGainView, outGainView, delayView, decayView, nextView;
    public RelativeLayout backLayout, inGainLayout, outGainLayout, delayLayout, decayLayout;
    public Intent intent;

    public MediaPlayer mediaPlayer;

    /**
     * recordedPath comes from the launching intent, while echoOutputPath is one fixed file that
     * every render overwrites, because the command passes -y.
     */
    public String recordedPath, echoOutputPath;

    /**
     * Only the Play branch sets this to true, and only onFinish clears it; onFailure reads it to
     * tell a Next render from a Play render.
     */
    public boolean playAfterRender = false;

    /**
     * Stays null when the runner is not ready, so both Play and Next check it for null before
     * rendering with echo.
     */
    public FfmpegRunner ffmpegManager;

    /**
     * Passing null MIME types leaves the scanner to work out the type from the file itself; the
     * completion listener has an empty body.
     */
    public final void scanMediaFile(File file) {
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.toString()},
                null, new ScanCompletedListener());
    }


    public final void initViews() {
        backLayout = findViewById(R.id.back);
        nextView = findViewById(R.id.nextTV);

        audioNameView = findViewById(R.id.audioName);
        inGainLayout = findViewById(R.id.ingain_rel);
        inGainView = findViewById(R.id.ingain_tv);

        outGainLayout = findViewById(R.id.outgain_rel);
        outGainView = findViewById(R.id.outgain_tv);

        delayLayout = findViewById(R.id.delay_rel);
        delayView = findViewById(R.id.delay_tv);

        decayLayout = findViewById(R.id.decay_rel);
        decayView = findViewById(R.id.decay_tv);

        playButton = findViewById(R.id.playbtn);

        // getInstance is called a second time only to keep the runner when it reports ready, so
        // ffmpegManager is either ready or null.
        if (FfmpegRunner.getInstance(this).isReady()) {
            ffmpegManager = FfmpegRunner.getInstance(this);
        } else
            Toast.makeText(this, getString(R.string.error_ffmpeg), Toast.LENGTH_SHORT).show();

        mediaPlayer = new MediaPlayer();

        echoSwitch = findViewById(R.id.echoswitch);
        echoParamsLayout = findViewById(R.id.echoParams);

        // For example, with storage root /sdcard and app name Foo, the file is
        // /sdcard/Foo/.Recordings/EchoAudio.mp3.
        echoOutputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/.Recordings/EchoAudio.mp3";


        backLayout.setOnClickListener(this);
        nextView.setOnClickListener(this);
        playButton.setOnClickListener(this);

        inGainLayout.setOnClickListener(this);
        outGainLayout.setOnClickListener(this);
        delayLayout.setOnClickListener(this);
        decayLayout.setOnClickListener(this);

        // Shows the current static values, which may already differ from the defaults if they were
        // changed before this screen opened.
        inGainView.setText(EchoSettings.inGain);
        outGainView.setText(EchoSettings.outGain);
        delayView.setText(EchoSettings.delay);
        decayView.setText(EchoSettings.decay);


    }

    /**
     * Applies the same reset as the on-screen back button, so the defaults 0.6, 0.6, 110 and 0.5
     * give the filter "aecho=0.6:0.6:110:0.5".
     */
    @Override
    public void onBackPressed() {
        EchoSettings.inGain = "0.6";
        EchoSettings.outGain = "0.6";
        EchoSettings.delay = "110";
        EchoSettings.decay = "0.5";
        echoFilter = "aecho=" + EchoSettings.inGain + ":" + EchoSettings.outGain + ":" + EchoSettings.delay + ":" + EchoSettings.decay;

        mediaPlayer.stop();
        MainActivity.music2Path = null;
        MainActivity.music2Name = null;
        super.onBackPressed();
    }

    /**
     * Builds the ffmpeg command off the main thread; any outcome reaches the activity only through
     * EchoExecutionCallback, because onPostExecute does nothing of its own.
     */
    @SuppressLint("StaticFieldLeak")
    public class EchoRenderTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            Log.d("ffmpegTesting", echoFilter + "");
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {
            // -map 0 keeps every input stream and -c:v copy copies video unchanged, while -af
            // applies the echo and then a 6.5 volume factor; with the defaults that is
            // "aecho=0.6:0.6:110:0.5,volume=6.5".
            String[] command = {"-y", "-i", recordedPath, "-map", "0", "-c:v", "copy", "-af", echoFilter + ",volume=6.5", echoOutputPath};
            ffmpegManager.execute(command, new EchoExecutionCallback());
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Passed to scanFile so the scan has a listener; it takes no action when the scan completes.
     */
    public class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
        @Override
        public void onScanCompleted(String path, Uri uri) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back:


                // Every branch stops and resets the player first, so no preview keeps playing
                // while the user goes to another screen or starts a render.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }

                EchoSettings.inGain = "0.6";
                EchoSettings.outGain = "0.6";
                EchoSettings.delay = "110";
                EchoSettings.decay = "0.5";
                echoFilter = "aecho=" + EchoSettings.inGain + ":" + EchoSettings.outGain + ":" + EchoSettings.delay + ":" + EchoSettings.decay;

                MainActivity.music2Path = null;
                MainActivity.music2Name = null;
                finish();
                break;

            case R.id.ingain_rel:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                // The "pp" extra is 1 for in gain, 2 for out gain, 3 for delay and 4 for decay,
                // matching the row that was clicked; the intent field is reused for each row.
                intent = new Intent(this, EchoParamActivity.class);
                intent.putExtra("pp", 1);
                startActivity(intent);
                break;

            case R.id.outgain_rel:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                intent = new Intent(this, EchoParamActivity.class);
                intent.putExtra("pp", 2);
                startActivity(intent);
                break;

            case R.id.delay_rel:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                intent = new Intent(this, EchoParamActivity.class);
                intent.putExtra("pp", 3);
                startActivity(intent);
                break;

            case R.id.decay_rel:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                intent = new Intent(this, EchoParamActivity.class);
                intent.putExtra("pp", 4);
                startActivity(intent);
                break;


            case R.id.playbtn:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                Log.d("recordedPath",recordedPath+"");

                // The echo needs ffmpeg, so nothing is started without it.
                if (echoEnabled && ffmpegManager == null) {
                    Toast.makeText(this, getString(R.string.error_ffmpeg), Toast.LENGTH_SHORT).show();
                } else if (echoEnabled) {
                    // The dialog stays up until onFinish or onFailure in the callback dismisses
                    // it.
                    LoadingDialog.show(this);
                    playAfterRender = true;
                    new EchoRenderTask().execute();
                } else {
                    Log.d("recordedPath","IN ELSE:>>"+recordedPath);
                    // The player is released and replaced rather than reused, so each preview
                    // starts from a new player.
                    mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();
                    // IOExceptions from setDataSource and prepare are only logged, so start may
                    // still run on an unprepared player. The outer catch reports whatever start
                    // then throws.
                    try {
                        try {
                            mediaPlayer.setDataSource(recordedPath);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            mediaPlayer.prepare();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        mediaPlayer.start();
                    } catch (Throwable t) {
                        t.printStackTrace();
                        Toast.makeText(this, getString(R.string.error_audio), Toast.LENGTH_SHORT).show();
                    }

                }

                break;

            case R.id.nextTV:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                // Uses the same ffmpeg check as Play, but this path finishes the activity instead
                // of playing the result.
                if (echoEnabled && ffmpegManager == null) {
                    Toast.makeText(this, getString(R.string.error_ffmpeg), Toast.LENGTH_SHORT).show();
                } else if (echoEnabled) {
                    LoadingDialog.show(this);
                    // music2Path is set before rendering starts, because the render callback
                    // finishes the activity without setting it.
                    MainActivity.music2Path = echoOutputPath;
                    new EchoRenderTask().execute();
                } else {
                    // With echo off, the raw recording is handed on without ffmpeg.
                    MainActivity.music2Path = recordedPath;
                    finish();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recorded_audio);
        initViews();

        // The launching intent must carry a "path" extra. For example, "/a/b/rec.mp3" shows
        // "rec.mp3", and a path with no slash gives lastIndexOf -1 + 1 = 0, so the whole string is
        // shown.
        recordedPath = getIntent().getStringExtra("path");
        audioNameView.setText(recordedPath.substring(recordedPath.lastIndexOf("/") + 1));
        Log.d("recordedPath",recordedPath+"");

        // The switch is checked before the listener is attached, so this initial state does not
        // trigger the listener.
        echoSwitch.setChecked(true);
        echoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                // Besides setting the flag, the listener hides the parameter rows when echo is
                // off.
                echoEnabled = isChecked;
                echoParamsLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

    }

    @Override
    public void onResume() {
        // Runs on first start and on every return from another screen, so the labels and the next
        // render's filter follow whatever EchoSettings now holds.
        inGainView.setText(EchoSettings.inGain);
        outGainView.setText(EchoSettings.outGain);
        delayView.setText(EchoSettings.delay);
        decayView.setText(EchoSettings.decay);
        echoFilter = "aecho=" + EchoSettings.inGain + ":" + EchoSettings.outGain + ":" + EchoSettings.delay + ":" + EchoSettings.decay;
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Frees the current player, which onClick or onFinish may have replaced after initViews
        // created the first one.
        mediaPlayer.release();
        super.onDestroy();
    }


    /**
     * Its callbacks only log, except onFailure and onFinish, which dismiss the loading dialog and
     * act on playAfterRender.
     */
    public class EchoExecutionCallback extends FfmpegResponseHandler {

        @Override
        public void onProgress(String message) {
            Log.d("ffmpegExecuting", "onProgress :>> " + message);
        }

        @Override
        public void onFailure(String message) {
            LoadingDialog.dismiss();

            Log.d("ffmpegExecuting", "Failed :>> " + message);
            // No echo file was written, so Next hands none on.
            if (!playAfterRender) {
                MainActivity.music2Path = null;
                MainActivity.music2Name = null;
            }
            Toast.makeText(RecordedAudioActivity.this, getString(R.string.error_echo), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(String message) {
            Log.d("ffmpegExecuting", "Succeed :>> " + message);
        }

        @Override
        public void onStart() {
            Log.d("ffmpegExecuting", "started");
        }

        @Override
        public void onFinish() {
            // This runs for both the play and next paths. playAfterRender tells them apart: when
            // true the rendered file is played and the flag cleared, otherwise the activity
            // finishes with music2Path already set (or cleared by onFailure).
            Log.d("ffmpegExecuting", "finished");
            LoadingDialog.dismiss();
            // Renders started by Play reach this branch; Next renders skip it and finish.
            if (playAfterRender) {
                try {
                    mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(echoOutputPath);
                    Log.d("ffmpegExecuting", "finished>>" + echoOutputPath);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(RecordedAudioActivity.this, getString(R.string.error_audio), Toast.LENGTH_SHORT).show();
                }
                // Cleared even when playback failed, so a later Next render finishes as expected.
                playAfterRender = false;
            } else

                finish();

            // The written file is scanned after every render so it becomes visible to media apps.
            scanMediaFile(new File(echoOutputPath));
        }
    }
}
