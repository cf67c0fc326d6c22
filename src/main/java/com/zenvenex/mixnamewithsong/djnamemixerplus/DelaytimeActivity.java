/*
 * Screen that lists seven fixed silence clips to use as the gap, or delay. Tapping a row builds
 * the path external storage/app_name/.Silence/<resource id>.mp3 and stores it, with the row label,
 * in MainActivity's static silencePath and delayName. If that file is missing, the folder is
 * emptied and the bundled raw clip is copied in. The tapped index then goes into
 * EchoSettings.selectedDelay, which the adapter reads to place the tick, and the screen closes.
 */
package com.zenvenex.mixnamewithsong.djnamemixerplus;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Environment;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DelaytimeActivity extends BaseActivity {

    public RelativeLayout backButton;
    public RecyclerView musicList;
    public TextView headingView;
    public SoundListAdapter adapter;
    public FloatingActionButton fab;

    public StringBuilder pathBuilder;
    public File silenceDir;

    /**
     * Parallel to soundNames, so index i of one array matches index i of the other. getItemCount
     * counts this array while binding reads soundNames, so both arrays must keep the same length.
     */
    public static int[] soundResIds = {
            R.raw.s2,
            R.raw.s5,
            R.raw.s10,
            R.raw.s15,
            R.raw.s20,
            R.raw.s30,
            R.raw.s60
    };

    public static String[] soundNames = {
            "2 Seconds",
            "5 Seconds",
            "10 Seconds",
            "15 Seconds",
            "20 Seconds",
            "30 Seconds",
            "60 Seconds"
    };

    /**
     * Both are fields rather than locals, so every call to writeRawResource reuses and overwrites
     * them.
     */
    public InputStream rawStream;
    public int bytesRead;

    // Copies the raw resource into the file at path
    public final void writeRawResource(int resId, String path) throws IOException {
        // Copies in 1 KB chunks until read returns 0 or -1. A resource id of 0 skips everything,
        // so no file is created.
        byte[] buf = new byte[1024];
        if (resId != 0) {

            rawStream = getResources().openRawResource(resId);
            FileOutputStream fileOutputStream = null;
            // The finally block closes both streams when read or write throws, and the IOException
            // still reaches the caller.
            try {
                fileOutputStream = new FileOutputStream(path);
                while ((bytesRead = rawStream.read(buf)) > 0) {
                    fileOutputStream.write(buf, 0, bytesRead);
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


    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_files);


        musicList = findViewById(R.id.musicListRV);
        fab = findViewById(R.id.fab);
        backButton = findViewById(R.id.back);
        headingView = findViewById(R.id.heading);
        // The music_files layout is shared with the track screen, so the heading is set here and
        // the pick-from-another-app button is hidden.
        headingView.setText(R.string.delaytime);
        adapter = new SoundListAdapter();
        fab.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        musicList.setHasFixedSize(true);
        musicList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        musicList.setAdapter(adapter);
    }

    public class SoundListAdapter extends RecyclerView.Adapter<SoundListAdapter.SoundViewHolder> {

        @Override
        public SoundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SoundViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_items, null));
        }

        @Override
        public void onBindViewHolder(final SoundViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            holder.labelView.setText(soundNames[position]);
            // Both branches set the visibility because holders are recycled, and a reused row
            // would otherwise keep an old tick.
            if (EchoSettings.selectedDelay == position) {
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
                    // The file name is the numeric resource id and not the label. For example, row
                    // 0 gives external storage/app_name/.Silence/<value of R.raw.s2>.mp3.
                    pathBuilder = new StringBuilder();
                    pathBuilder.append(Environment.getExternalStorageDirectory());
                    pathBuilder.append("/");
                    pathBuilder.append(getString(R.string.app_name));
                    pathBuilder.append("/.Silence");
                    pathBuilder.append(File.separator);
                    pathBuilder.append(soundResIds[position]);
                    pathBuilder.append(".mp3");
                    // The statics are set before the copy so that the catch block below can delete
                    // the file and clear them.
                    MainActivity.silencePath = pathBuilder.toString();
                    MainActivity.delayName = soundNames[position];

                    // A clip already copied by an earlier tap is reused, and no copy is made.
                    if (!fileExists(MainActivity.silencePath)) {
                        silenceDir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));

                        // mkdir creates only one level, so the app folder is made before .Silence.
                        if (!silenceDir.exists()) {
                            silenceDir.mkdir();
                        }

                        silenceDir = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/.Silence");

                        if (!silenceDir.exists()) {
                            silenceDir.mkdir();
                        }

                        // Emptying the folder before writing keeps at most one silence clip on
                        // disk, so choosing a new gap removes the clip for the last one.
                        if (silenceDir != null && silenceDir.exists()) {
                            deleteFilesIn(silenceDir);
                        }

                        // This name matches the last segment of silencePath, so the fileExists
                        // check finds this file on the next tap.
                        String fileName = soundResIds[position] + ".mp3";
                        try {
                            // A clip that cannot be copied is removed and leaves no gap chosen; the
                            // screen still closes.
                            writeRawResource(soundResIds[position], silenceDir.getAbsolutePath() + File.separator + fileName);
                        } catch (Throwable th) {
                            th.printStackTrace();
                            new File(MainActivity.silencePath).delete();
                            MainActivity.silencePath = null;
                            MainActivity.delayName = null;
                        }
                    }

                    // finish only asks the activity to close, so the lines after it still run.
                    // selectedDelay is set even when the copy failed.
                    finish();
                    EchoSettings.selectedDelay = position;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return soundResIds.length;
        }

        /**
         * Holds one list row; iconView is hidden on every row of this screen.
         */
        public class SoundViewHolder extends RecyclerView.ViewHolder {

            public TextView labelView;
            public RelativeLayout rowLayout;
            public ImageView tickView;
            public ImageView iconView;

            public SoundViewHolder(View itemView) {
                super(itemView);
                rowLayout = itemView.findViewById(R.id.rel);
                labelView = itemView.findViewById(R.id.pretv);
                tickView = itemView.findViewById(R.id.ticked);
                iconView = itemView.findViewById(R.id.img);
                iconView.setVisibility(View.GONE);
            }
        }

    }
}
