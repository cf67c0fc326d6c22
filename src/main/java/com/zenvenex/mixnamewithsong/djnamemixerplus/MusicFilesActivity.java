package com.zenvenex.mixnamewithsong.djnamemixerplus;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.BaseActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.EchoSettings;
import com.UriPathResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Chooses the background track. It is either a bundled raw clip copied into a hidden folder or any
 * audio file picked from another app. The choice is kept in MainActivity.music1Path and music1Name.
 */
public class MusicFilesActivity extends BaseActivity {

    public RelativeLayout backButton;
    public RecyclerView recyclerView;
    public RingtoneListAdapter adapter;
    /**
     * Holds the Uri from the last successful pick.
     */
    public Uri ringToneUri;
    public FloatingActionButton fab;

    public File ringtoneDir;
    public Intent intent;


    /**
     * Parallel to ringtoneNames, with 18 entries each. Entry 0 is id 0, which the copy step treats
     * as nothing to copy.
     */
    public int[] ringtoneResIds = {
            0,
            R.raw.alone,
            R.raw.armywizard,
            R.raw.beatsmix,
            R.raw.discoremix,
            R.raw.djhakki,
            R.raw.djmixx,
            R.raw.djremix,
            R.raw.middledjsnake,
            R.raw.mix,
            R.raw.nagin,
            R.raw.newdjeffect,
            R.raw.nicetone,
            R.raw.remix,
            R.raw.shenai,
            R.raw.techno,
            R.raw.tiesto,
            R.raw.usher
    };

    public static String[] ringtoneNames = {
            "None",
            "Alone",
            "Army Wizard",
            "Beats Mix",
            "Disco Remix",
            "DJ Hakki",
            "DJ Mix",
            "DJ Remix",
            "Middle DJ Snake",
            "Mix",
            "Naagin",
            "New DJ Effect",
            "Nice Tone",
            "Remix",
            "Shenai",
            "Techno",
            "Tiesto",
            "Usher"
    };
    /**
     * A field, so every call to writeRawResource reuses and overwrites it.
     */
    public InputStream rawStream;

    // Copies the raw resource into the file at path
    public final void writeRawResource(int resId, String path) throws IOException {
        // Copies in 1 KB chunks until read returns 0 or -1. With id 0, for the None row, nothing
        // is opened and no file is created.
        byte[] buf = new byte[1024];
        if (resId != 0) {

            rawStream = getResources().openRawResource(resId);
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(path);
                int count;
                while ((count = rawStream.read(buf)) > 0) {
                    fileOutputStream.write(buf, 0, count);
                }
            } finally {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (resId != 0) {
                    rawStream.close();
                }
            }
        }
    }

    /**
     * Deletes only the direct entries of dir. An argument that is not a directory is left alone.
     */
    public final void deleteFilesIn(File dir) {
        if (dir.isDirectory()) {
            for (String name : dir.list()) {
                File file = new File(dir, name);
                file.delete();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_files);

        recyclerView = findViewById(R.id.musicListRV);
        fab = findViewById(R.id.fab);
        backButton = findViewById(R.id.back);
        adapter = new RingtoneListAdapter();
        // Request code 1 here is the code that onActivityResult checks for.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent();
                intent.setType("audio/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, 1);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int request, int response, Intent result) {

        // Other request codes and cancelled picks change nothing and go straight to super.
        if (request == 1) {
            if (response == RESULT_OK) {
                ringToneUri = result.getData();
                Ringtone ringtone = RingtoneManager.getRingtone(MusicFilesActivity.this, ringToneUri);
                ringtone.getTitle(this);
                try {
                    // Turns the picked content Uri into a file path. Any exception, including a
                    // null path reaching substring, is logged, leaves no name and leaves the screen
                    // open.
                    MainActivity.music1Path = UriPathResolver.resolvePath(getApplicationContext(), result.getData());
                    Log.d("pickedAudio", MainActivity.music1Path + "");
                    // Takes the text after the last '/', so "/storage/emulated/0/Music/song.mp3"
                    // gives "song.mp3". A path with no '/' gives lastIndexOf -1, so substring(0)
                    // keeps the whole string.
                    MainActivity.music1Name = MainActivity.music1Path.substring(MainActivity.music1Path.lastIndexOf("/") + 1);
                    // The screen closes only when both the path and the name were set.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    MainActivity.music1Name = null;
                }
            }
        }

        super.onActivityResult(request, response, result);
    }

    public class RingtoneListAdapter extends RecyclerView.Adapter<RingtoneListAdapter.RingtoneViewHolder> {

        @Override
        public RingtoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RingtoneViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_items, null));
        }

        @Override
        public void onBindViewHolder(final RingtoneViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            holder.labelView.setText(ringtoneNames[position]);
            // Both branches set the visibility because holders are recycled.
            if (EchoSettings.selectedRingtone == position) {
                holder.tickView.setVisibility(View.VISIBLE);
            } else {
                holder.tickView.setVisibility(View.GONE);
            }
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {
                public final boolean fileExists(String path) {
                    File file = new File(path);
                    return file.exists();
                }

                @Override
                public void onClick(View view) {
                    // Row 1 gives .../.Ringtones/<value of R.raw.alone>.mp3, and row 0 gives
                    // .../.Ringtones/0.mp3.
                    MainActivity.music1Path = Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/.Ringtones" + File.separator + ringtoneResIds[position] + ".mp3";
                    MainActivity.music1Name = ringtoneNames[position];

                    // 0.mp3 is never written, so every tap on None runs this block. That empties
                    // .Ringtones, deleting the cached clip, and the copy that follows writes
                    // nothing.
                    if (!fileExists(MainActivity.music1Path)) {

                        // mkdir creates only one level, so the app folder is made before
                        // .Ringtones.
                        ringtoneDir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
                        if (!ringtoneDir.exists()) {
                            ringtoneDir.mkdir();
                        }

                        ringtoneDir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/.Ringtones");

                        if (!ringtoneDir.exists()) {
                            ringtoneDir.mkdir();
                        }

                        // Emptying before writing keeps at most one cached track clip at a time.
                        if (ringtoneDir != null && ringtoneDir.exists()) {
                            deleteFilesIn(ringtoneDir);
                        }

                        // This name matches the last segment of music1Path, so a later tap on the
                        // same row finds the file and skips the copy.
                        String fileName = ringtoneResIds[position] + ".mp3";
                        try {
                            writeRawResource(ringtoneResIds[position], ringtoneDir.getAbsolutePath() + File.separator + fileName);
                        } catch (Throwable th) {
                            // A clip that cannot be copied is removed and leaves no track chosen.
                            th.printStackTrace();
                            new File(MainActivity.music1Path).delete();
                            MainActivity.music1Path = null;
                            MainActivity.music1Name = null;
                        }
                    }

                    // finish only asks the activity to close, so the lines after it still run.
                    // selectedRingtone is recorded even when the copy failed.
                    finish();
                    EchoSettings.selectedRingtone = position;

                    // For None, this clears the path and name set above, so no background track
                    // remains.
                    if (EchoSettings.selectedRingtone == 0) {
                        MainActivity.music1Path = null;
                        MainActivity.music1Name = null;
                    }
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return ringtoneResIds.length;
        }

        /**
         * Holds one list row; unlike the other list screens, it keeps no icon view.
         */
        public class RingtoneViewHolder extends RecyclerView.ViewHolder {

            public TextView labelView;
            public RelativeLayout rowLayout;
            public ImageView tickView;

            public RingtoneViewHolder(View itemView) {
                super(itemView);
                rowLayout = itemView.findViewById(R.id.rel);
                labelView = itemView.findViewById(R.id.pretv);
                tickView = itemView.findViewById(R.id.ticked);
            }
        }

    }
}
