/*
 * Lets the user choose a first track, a second track and a silence gap, then either play them
 * together or save them as one merged file. The second track comes from an option list: none,
 * text-to-speech, a picked audio file or a microphone recording. The static path and name fields
 * hold the shared selection state. onResume copies the names into the labels, and both back paths
 * clear the fields together. Play starts both tracks at once, then loops the shorter one with the
 * silence clip through completion listeners until the longer one ends. Save computes a repeat
 * count from the three durations and passes it, with a user-chosen name, to AudioMerger.
 */
package com.zenvenex.mixnamewithsong.djnamemixerplus;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.BaseActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.AudioRecorder;
import androidx.core.content.ContextCompat;
import com.RecordChannel;
import com.RecordSampleRate;
import com.RecordSource;
import com.AudioMerger;
import com.EchoSettings;
import com.UriPathResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept in a field so the load callback can render it and onDestroy can destroy it.
     */
    public        NativeBannerAd            bannerAd;
    @SuppressLint("StaticFieldLeak")
    public static MainActivity              instance;
    public        RelativeLayout            music1Layout;
    public        RelativeLayout            music2Layout;
    public        RelativeLayout            delayLayout;
    /**
     * Overlay that holds the option list for the second track. Whether it is visible decides if
     * back only closes it or leaves the screen.
     */
    public        RelativeLayout            preLayout;
    public        Button                    saveButton;
    public        Button                    playButton;
    public        TextView                  delayTimeView;
    public        TextView                  music1View;
    public        TextView                  headingView;
    public        TextView                  music2View;
    /**
     * The three players are stopped and reset when another screen opens, and recreated from
     * scratch on each Play. A completion listener may set them to null, so every use is
     * null-checked.
     */
    public        MediaPlayer               player1;
    public        MediaPlayer               player2;
    public        MediaPlayer               silencePlayer;
    public        Object                    pending;
    /**
     * Last value computed by Play. It is only logged.
     */
    public        int                       repeatCount;
    /**
     * Row of the option list that shows the tick. Code resets it to 0 whenever the second track
     * ends up unset.
     */
    public        int                       selectedIndex = 0;
    public        AlertDialog.Builder       dialogBuilder;
    /**
     * Labels for the option rows, loaded from a string array. The adapter shows one row per entry,
     * and entry 0 also becomes the second-track label when "none" is chosen.
     */
    public        String[]                  postfixes;
    public        MusicListAdapter          adapter;
    public        RecyclerView              musicRecycler;
    public        SeekBar                   volumeSeekBar;
    /**
     * Written by computeRepeatCount: true when the first track is the shorter one. Save forwards
     * it to AudioMerger.
     */
    public        boolean                   repeatFirstTrack = false;
    public        RelativeLayout            backLayout;
    /**
     * Reused for two directories in turn, the app folder and then its hidden .Silence subfolder.
     */
    public        File                      dirFile;
    /**
     * Static selection state: null means not chosen yet. Because static fields outlive this
     * activity, leaving the screen sets them all back to null so the next visit starts empty.
     */
    public static String          music1Path;
    public static String          music2Path;
    public static String          silencePath;
    public static String          music1Name;
    public static String          music2Name;
    public static String          delayName;
    /**
     * Every recording is given this same fixed path, so its file name is always RecordedAudio.mp3.
     */
    public        String                    recordPath;

    public MainActivity() {
        new NativeAdViewAttributes();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initViews has to run after setContentView, because it looks up views in that layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initViews();

        // Loaded before the adapter is attached, since getItemCount reads the array's length.
        postfixes = getResources().getStringArray(R.array.postfix);

        musicRecycler.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        musicRecycler.setLayoutManager(layoutManager);
        musicRecycler.setAdapter(adapter);


        // The seek bar's range is the music stream's maximum volume and it starts at the current
        // volume, so positions map one-to-one to volume steps. Any failure is only printed and the
        // screen still opens.
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                volumeSeekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }

            volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Flags of 0 change the volume without showing the system volume panel or
                    // playing a sound.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The gap clip lives in the hidden .Silence folder under a folder named after the app. Its
        // file name is the integer resource id of the first sound plus ".mp3", and its label is
        // the first sound name.
        silencePath = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/.Silence" + File.separator + DelaytimeActivity.soundResIds[0] + ".mp3";
        delayName = DelaytimeActivity.soundNames[0];


        // Copy the default silence clip out of the raw resources on first run
        if (!fileExists(silencePath)) {
            dirFile = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
            // mkdir creates only the last path element, so the app folder is made before .Silence.
            if (!dirFile.exists()) dirFile.mkdir();
            dirFile = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/.Silence");
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }
            String fileName;
            fileName = DelaytimeActivity.soundResIds[0] + ".mp3";


            // If the copy fails, what it wrote is removed and no gap is chosen, so Play and Save
            // ask for one.
            try {
                // The clip is written to the same path that silencePath names, so the next launch
                // finds it and skips the copy.
                writeRawResource(DelaytimeActivity.soundResIds[0], dirFile.getAbsolutePath() + File.separator + fileName);
            } catch (Throwable e) {
                e.printStackTrace();
                new File(silencePath).delete();
                silencePath = null;
                delayName = null;
            }
        }


        loadBannerAd();

    }



    /**
     * Requests a native banner for the placement id in the fb_native_banner_2 string. The outcome
     * arrives later through the listener, not from loadAd itself.
     */
    public void loadBannerAd() {
        bannerAd = new NativeBannerAd(this, getResources().getString(R.string.fb_native_banner_2));
        // Set a listener to get notified on changes or when the user interact with the ad.
        bannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

                // On failure the loading text and the banner frame are both hidden. A missing view
                // causes an exception here, which is caught and printed.
                try {
                    findViewById(R.id.textLoad).setVisibility(View.GONE);
                    findViewById(R.id.dBanner).setVisibility(View.GONE);
                } catch ( Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onAdLoaded(Ad ad) {



                try {
                    // Only the loading text is hidden on success; the rendered ad is then added
                    // below it.
                    findViewById(R.id.textLoad).setVisibility(View.GONE);
                } catch ( Exception e) {
                    e.printStackTrace();
                }

                // Inflate Native Banner Ad into Container
                View adView = NativeBannerAdView.render(MainActivity.this, bannerAd, NativeBannerAdView.Type.HEIGHT_100);
                ((LinearLayout) findViewById(R.id.native_banner_ad_container)).addView(adView);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

        // Starts the request. Nothing is shown until onAdLoaded or onError runs.
        bannerAd.loadAd();
    }


    /**
     * Copies a raw resource to a file in 1 KB chunks. A resId of 0 writes nothing and creates no
     * file. Stream errors propagate to the caller, which in onCreate deletes the partial file and
     * clears the gap selection.
     */
    public final void writeRawResource(int resId, String fileName) throws IOException {
        byte buf[] = new byte[1024];
        int len;
        InputStream is = null;
        FileOutputStream fos = null;

        if (resId != 0) {
            is = getResources().openRawResource(resId);
            try {
                fos = new FileOutputStream(fileName);
                // read returns -1 at end of stream, which ends the loop.
                while ((len = is.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                }

            } finally {
                // Streams are closed in a finally block, so they are closed even when a write
                // fails. The output stream is closed first.
                if (fos != null) {
                    fos.close();
                }
                if (resId != 0) {
                    is.close();
                }
            }
        }

    }

    /**
     * A bare existence check. It does not test whether the file is readable or complete.
     */
    public final boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Binds the views, creates the three players and the adapter, and publishes this activity
     * through instance. It also makes sure the recordings folder exists and registers this
     * activity as the click handler for the six controls.
     */
    public final void initViews() {
        music1Layout = findViewById(R.id.music1Lay);
        music2Layout = findViewById(R.id.music2Lay);
        delayLayout = findViewById(R.id.delayLay);
        backLayout = findViewById(R.id.back);
        music1View = findViewById(R.id.music1);
        music2View = findViewById(R.id.music2);
        delayTimeView = findViewById(R.id.delaytime);
        headingView = findViewById(R.id.headingMain);
        preLayout = findViewById(R.id.preReLay);
        saveButton = findViewById(R.id.save);
        playButton = findViewById(R.id.play);
        volumeSeekBar = findViewById(R.id.volumeSB);


        musicRecycler = findViewById(R.id.musiclistRecyclerView);
        player1 = new MediaPlayer();
        player2 = new MediaPlayer();
        silencePlayer = new MediaPlayer();

        adapter = new MusicListAdapter();
        instance = this;

        // mkdirs creates every missing level, unlike the single-level mkdir used in onCreate.
        File saveFile = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/" + ".Recordings");
        if (!saveFile.exists()) {
            saveFile.mkdirs();
        }
        recordPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/" + ".Recordings" + "/" + "RecordedAudio.mp3";

        music1Layout.setOnClickListener(this);
        music2Layout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        delayLayout.setOnClickListener(this);
    }



    /**
     * One row per postfixes entry. A tap on a row either clears the second track or starts the
     * screen that will supply it.
     */
    public class MusicListAdapter extends RecyclerView.Adapter<MusicListAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflating with a null parent ignores the layout_* attributes on the row's root
            // element.
            return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycle_items, null));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final @SuppressLint("RecyclerView") int position) {


            // The play/pause control in the shared row layout is hidden on every row of this list.
            holder.playPauseLayout.setVisibility(View.GONE);
            holder.nameView.setText(postfixes[position]);

            // Only the row at selectedIndex shows the tick. Showing the overlay calls
            // notifyDataSetChanged, so the tick follows the latest value.
            if (selectedIndex == position) {
                holder.tickView.setVisibility(View.VISIBLE);
            } else {
                holder.tickView.setVisibility(View.GONE);
            }

            // position is captured when the row is bound. Each rebind installs a new listener, so
            // the captured value matches the row as it is currently shown.
            holder.relLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Row 0 clears the second track and closes the overlay. Row 1 opens
                    // text-to-speech, row 2 opens a content picker with request code 1, and row 3
                    // opens the recorder with request code 0. For rows 1 to 3 the overlay stays up
                    // until onActivityResult or onResume hides it, and any higher position does
                    // nothing.
                    switch (position) {
                        case 0:

                            preLayout.setVisibility(View.GONE);
                            selectedIndex = 0;
                            music2Path = null;
                            music2Name = null;
                            music2View.setText(postfixes[0]);
                            break;

                        case 1:
                            selectedIndex = 1;

                            // Cases 1 and 3 set the same four echo values, as strings, before
                            // leaving this screen.
                            EchoSettings.inGain = "0.6";
                            EchoSettings.outGain = "0.6";
                            EchoSettings.delay = "110";
                            EchoSettings.decay = "0.5";
                            Intent intent = new Intent(getApplicationContext(), TextToSpeechActivity.class);
                            startActivity(intent);
                            break;
                        case 2:
                            selectedIndex = 2;
                            Intent choose = new Intent();
                            choose.setType("audio/*");
                            choose.setAction(Intent.ACTION_GET_CONTENT);
                            // The picked file is handled in onActivityResult under request code 1.
                            startActivityForResult(choose, 1);
                            break;

                        case 3:
                            selectedIndex = 3;
                            EchoSettings.inGain = "0.6";
                            EchoSettings.outGain = "0.6";
                            EchoSettings.delay = "110";
                            EchoSettings.decay = "0.5";
                            // The recording result comes back with request code 0
                            AudioRecorder recorder = AudioRecorder.with(MainActivity.this);
                            recorder.setFilePath(recordPath);
                            recorder.setColor(ContextCompat.getColor(MainActivity.this, R.color.colorPrimary));
                            recorder.setRequestCode(0);
                            recorder.setSource(RecordSource.MIC);
                            recorder.setChannel(RecordChannel.STEREO);
                            recorder.setSampleRate(RecordSampleRate.HZ_48000);
                            recorder.setAutoStart(false);
                            recorder.setKeepDisplayOn(true);
                            recorder.record();
                            break;

                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // Row count follows the string array; an empty array shows no rows.
            return postfixes.length;

        }

        /**
         * Caches the row's view lookups so binding does not search the layout again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView       nameView;
            public RelativeLayout playPauseLayout, relLayout;
            public ImageView      tickView;

            public ViewHolder(View view) {
                super(view);

                relLayout = view.findViewById(R.id.rel);
                playPauseLayout = view.findViewById(R.id.playPause);

                nameView = view.findViewById(R.id.pretv);
                tickView = view.findViewById(R.id.ticked);
            }
        }
    }



    @Override
    public void onBackPressed() {
        // Back works in two steps. If the option overlay is open, it only closes it and stops
        // playback. Otherwise it clears the whole selection, releases the players and finishes.
        // The back button in onClick repeats this exactly.
        if (preLayout.getVisibility() == View.VISIBLE) {
            preLayout.setVisibility(View.GONE);
            if (player1 != null)
                player1.stop();
            if (player2 != null)
                player2.stop();
            if (silencePlayer != null)
                silencePlayer.stop();
        } else {
            // The static fields are cleared here because they would otherwise carry this selection
            // into the next launch. silencePath is rebuilt by the next onCreate.
            music1Path = null;
            music2Path = null;
            music1Name = null;
            music2Name = null;
            silencePath = null;
            delayName = null;
            // Both EchoSettings indices go back to 0 along with the paths.
            EchoSettings.selectedRingtone = 0;
            EchoSettings.selectedDelay = 0;

            delayTimeView.setText(R.string.none);
            music1View.setText(R.string.none);
            music2View.setText(R.string.none);

            // Players are stopped, reset and released because the activity is finishing and will
            // not reuse them.
            if (player1 != null) {
                player1.stop();
                player1.reset();
                player1.release();
            }
            if (player2 != null) {
                player2.stop();
                player2.reset();
                player2.release();
            }
            if (silencePlayer != null) {
                silencePlayer.stop();
                silencePlayer.reset();
                silencePlayer.release();
            }

            finish();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View view) {
        // Dispatches by view id. Every branch that leaves or reconfigures the screen first stops
        // the players, so no audio keeps playing behind another screen.
        switch (view.getId()) {
            case R.id.back:
                if (preLayout.getVisibility() == View.VISIBLE) {
                    preLayout.setVisibility(View.GONE);
                    if (player1 != null)
                        player1.stop();
                    if (player2 != null)
                        player2.stop();
                    if (silencePlayer != null)
                        silencePlayer.stop();
                } else {
                    music1Path = null;
                    music2Path = null;
                    music1Name = null;
                    music2Name = null;
                    silencePath = null;
                    delayName = null;
                    EchoSettings.selectedRingtone = 0;
                    EchoSettings.selectedDelay = 0;

                    delayTimeView.setText(R.string.none);
                    music1View.setText(R.string.none);
                    music2View.setText(R.string.none);

                    if (player1 != null) {
                        player1.stop();
                        player1.reset();
                        player1.release();
                    }
                    if (player2 != null) {
                        player2.stop();
                        player2.reset();
                        player2.release();
                    }
                    if (silencePlayer != null) {
                        silencePlayer.stop();
                        silencePlayer.reset();
                        silencePlayer.release();
                    }
                    finish();
                }
                break;


            // reset returns each player to its idle state, so it can take a new data source later.
            // The players are not released, since the activity stays alive.
            case R.id.music1Lay:
                if (player1 != null) {
                    player1.stop();
                    player1.reset();
                }
                if (player2 != null) {
                    player2.stop();
                    player2.reset();
                }
                if (silencePlayer != null) {
                    silencePlayer.stop();
                    silencePlayer.reset();
                }

                Intent intent = new Intent(MainActivity.this, MusicFilesActivity.class);
                startActivity(intent);
                break;

            case R.id.music2Lay:
                if (player1 != null) {
                    player1.stop();
                    player1.reset();
                }
                if (player2 != null) {
                    player2.stop();
                    player2.reset();
                }
                if (silencePlayer != null) {
                    silencePlayer.stop();
                    silencePlayer.reset();
                }
                // Opens the option overlay in place instead of starting a new screen, and
                // refreshes the list so the tick matches selectedIndex.
                preLayout.setVisibility(View.VISIBLE);
                headingView.setText(getString(R.string.select_music2));
                adapter.notifyDataSetChanged();
                break;


            case R.id.delayLay:

                if (player1 != null) {
                    player1.stop();
                    player1.reset();
                }
                if (player2 != null) {
                    player2.stop();
                    player2.reset();
                }
                if (silencePlayer != null) {
                    silencePlayer.stop();
                    silencePlayer.reset();
                }

                Intent delayIntent = new Intent(MainActivity.this, DelaytimeActivity.class);
                startActivity(delayIntent);
                break;

            // The old players are released and new ones created. A completion listener may have
            // released them or set them to null during the last playback.
            case R.id.play:
                if (player1 != null) {
                    player1.stop();
                    player1.reset();
                    player1.release();
                }
                if (player2 != null) {
                    player2.stop();
                    player2.reset();
                    player2.release();
                }
                if (silencePlayer != null) {
                    silencePlayer.stop();
                    silencePlayer.reset();
                    silencePlayer.release();
                }
                player1 = new MediaPlayer();
                player2 = new MediaPlayer();
                silencePlayer = new MediaPlayer();

                // All three paths are required. The extra toast appears only when both tracks are
                // chosen and just the gap is missing, while the dialog appears in every missing
                // case.
                if (music1Path == null || music2Path == null || silencePath == null) {
                    if (music1Path != null && music2Path != null) {
                        Toast.makeText(MainActivity.instance, "Plz select Duration", Toast.LENGTH_SHORT).show();
                    }
                    dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setTitle(getResources().getString(R.string.dlg_confm_title));
                    dialogBuilder.setMessage(getResources().getString(R.string.music_path_empty));
                    dialogBuilder.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    dialogBuilder.show();
                    break;
                }

                // This value is only logged here. Playback loops through the completion listeners,
                // not by count. A file whose length cannot be read is reported below.
                try {
                    repeatCount = computeRepeatCount();
                    Log.d("repetition", ": " + repeatCount);

                    // Data sources are plain file paths, and each player is prepared synchronously
                    // before it starts, so this block runs on the UI thread until all three are
                    // ready.
                    player1.setDataSource(music1Path);
                    player2.setDataSource(music2Path);
                    silencePlayer.setDataSource(silencePath);

                    // The second track is prepared and started before the first. Any exception
                    // stops the rest of this block and is reported.
                    player2.prepare();
                    player2.start();


                    player1.prepare();
                    player1.start();

                    // The silence player is prepared but not started. Only a completion listener
                    // starts it.
                    silencePlayer.prepare();


                } catch (Throwable e) {
                    e.printStackTrace();
                    Toast.makeText(this, getString(R.string.error_audio), Toast.LENGTH_SHORT).show();
                    break;
                }
                // The shorter track alternates with the silence gap until the longer track ends
                if (player1.getDuration() > player2.getDuration()) {
                    // The shorter track's completion starts the gap, and the gap's completion
                    // restarts the track, so the pair keeps alternating.
                    player2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            silencePlayer.start();
                        }
                    });
                    silencePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            player2.start();

                        }
                    });
                    // When the longer track ends, all three players are released and set to null.
                    // The next Play builds new ones.
                    player1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            player2.stop();
                            player2.reset();
                            player2.release();
                            player2 = null;
                            silencePlayer.stop();
                            silencePlayer.reset();
                            silencePlayer.release();
                            silencePlayer = null;
                            player1.reset();
                            player1.release();
                            player1 = null;
                        }
                    });
                }
                else {

                    player1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            silencePlayer.start();
                        }
                    });
                    silencePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            player1.start();

                        }
                    });
                    player2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            player1.stop();
                            player1.reset();
                            player1.release();
                            player1 = null;
                            silencePlayer.stop();
                            silencePlayer.reset();
                            silencePlayer.release();
                            silencePlayer = null;
                            player2.reset();
                            player2.release();
                            player2 = null;
                        }
                    });
                }


                break;

            case R.id.save:
                // Save needs the same three selections as Play and shows the same dialog when one
                // is missing.
                if (music2Path == null || music1Path == null || silencePath == null) {
                    dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setTitle(getResources().getString(R.string.dlg_confm_title));
                    dialogBuilder.setMessage(getResources().getString(R.string.music_path_empty));
                    dialogBuilder.setPositiveButton(getResources().getString(R.string.okay), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    dialogBuilder.show();
                    break;
                } else {
                    // The count is computed before the players are reset and is captured as final
                    // for the dialog's OK handler. A file whose length cannot be read is reported.
                    final int repeats;
                    try {
                        repeats = computeRepeatCount();
                    } catch (RuntimeException e) {
                        Toast.makeText(this, getString(R.string.error_audio), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (player1 != null) {
                        player1.stop();
                        player1.reset();
                    }
                    if (player2 != null) {
                        player2.stop();
                        player2.reset();
                    }
                    if (silencePlayer != null) {
                        silencePlayer.stop();
                        silencePlayer.reset();
                    }


                    // The name dialog is prefilled with a time-based default, so repeated saves
                    // get different names unless the user edits it.
                    final Dialog dialog = new Dialog(this);
                    dialog.setContentView(R.layout.rename_d);
                    final EditText editText = dialog.findViewById(R.id.editText);
                    Button okayButton = dialog.findViewById(R.id.okay);
                    Button cancel = dialog.findViewById(R.id.cancel);
                    TextView heading = dialog.findViewById(R.id.heading);

                    heading.setText(R.string.save);
                    editText.setText("Djmusic-" + System.currentTimeMillis());

                    okayButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A name that is blank after trimming is rejected with an inline error
                            // and the dialog stays open. Otherwise the trimmed name is what gets
                            // passed on.
                            if (editText.getText().toString().trim().isEmpty()) {
                                editText.setError(getString(R.string.error_name));
                                return;
                            }
                            dialog.dismiss();
                            // Gets the application context, the repeat count captured before the
                            // dialog opened, the repeatFirstTrack value set by that same
                            // computation, and the trimmed name. The created object is not kept
                            // here.
                            new AudioMerger(MainActivity.this.getApplicationContext(), repeats, repeatFirstTrack, editText.getText().toString().trim());
                        }
                    });

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }

                break;

        }
    }

    /**
     * The overlay is hidden for every result, whether the request succeeded or not.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        preLayout.setVisibility(View.GONE);
        if (requestCode == 1) {
            if (data != null) {
                try {
                    // If resolvePath returns null, the substring call throws, so the catch resets
                    // the tick and name while music2Path stays null. For
                    // "/storage/emulated/0/Music/song.mp3" the label becomes "song.mp3".
                    music2Path = UriPathResolver.resolvePath(getApplicationContext(), data.getData());
                    Log.d("pickedAudio", "path: " + music2Path);


                    music2Name = music2Path.substring(music2Path.lastIndexOf("/") + 1);
                    music2View.setText(music2Name);
                } catch (Throwable e) {
                    e.printStackTrace();
                    // A failed resolution resets the tick to the first row and leaves no name.
                    selectedIndex = 0;
                    music2Name = null;
                }
            }
        }

        // Request code 0 is the recorder. Success makes the fixed recording file the second track
        // and opens RecordedAudioActivity with it under the "path" extra. Cancel moves the tick
        // back to the first row, and other result codes change nothing.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    music2Path = recordPath;
                    music2Name = music2Path.substring(music2Path.lastIndexOf("/") + 1);
                    music2View.setText(music2Name);
                    Intent intent = new Intent(MainActivity.this, RecordedAudioActivity.class);
                    intent.putExtra("path", recordPath);
                    startActivity(intent);
                } else if (resultCode == RESULT_CANCELED) {
                    selectedIndex = 0;
                    Toast.makeText(this, "No audio is recorded.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    // How many times the shorter track plus the silence gap is needed to cover the longer track
    public final int computeRepeatCount() {

        final int music1Duration = getDuration(music1Path);

        final int music2Duration = getDuration(music2Path);

        final int silenceDuration = getDuration(silencePath);

        int repeatCount;
        if (music1Duration >= music2Duration) {
            repeatCount = (music1Duration / (music2Duration + silenceDuration)) + 1;
            // Save passes this on to AudioMerger as repeatFirstTrack: false joins the second track
            // and the gap, true (the other branch) joins the first track.
            repeatFirstTrack = false;
        } else {
            repeatCount = (music2Duration / (music1Duration + silenceDuration)) + 1;
            repeatFirstTrack = true;
        }

        return repeatCount;
    }

    /**
     * Reads the duration from the file's metadata as a string of milliseconds and parses it. If
     * that metadata is absent, parseInt throws NumberFormatException. The log lines print the
     * static fields, not the path argument.
     */
    public final int getDuration(String path) {
        // The stored values are plain file paths, handed to MediaMetadataRetriever as they are.
        Log.d("pathofm1andm2", "m1: " + music1Path);
        Log.d("pathofm1andm2", "m2: " + music2Path);
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(path);
        return Integer.parseInt(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
    }

    @Override
    public void onResume() {
        // Runs each time the screen returns, so labels follow whatever the static fields now hold.
        // The overlay is closed in every case.
        preLayout.setVisibility(View.GONE);
        music1View.setText(music1Name);
        music2View.setText(music2Name);
        delayTimeView.setText(delayName);
        if (music1Name == null)
            music1View.setText(R.string.none);
        // An unset second track also moves the tick back to the first row, keeping the list
        // consistent with the label.
        if (music2Name == null) {
            music2View.setText(R.string.none);
            selectedIndex = 0;
        }
        if (delayName == null)
            delayTimeView.setText(R.string.none);

        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Destroys the banner ad and releases the players when the activity is destroyed.
        super.onDestroy();
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        // Players that a completion listener has already set to null are skipped.
        if (player1 != null)
            player1.release();
        if (player2 != null)
            player2.release();
        if (silencePlayer != null)
            silencePlayer.release();
    }

}
