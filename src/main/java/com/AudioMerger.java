/*
 * Builds and runs ffmpeg command lines that mix two audio inputs into an MP3 in the app's
 * external-storage Merged folder. The constructor reads input paths from MainActivity's static
 * fields and prepares the folders. When trackCount is above one, it also builds a concat command
 * that repeats either the first track alone or the second track plus the silence clip, writing to
 * a temporary file in the hidden mid folder. startMerge then runs MergeTask for that concat, or
 * MixTask directly. FfmpegCallback.onFinish moves from the concat to the mix; after the mix it
 * clears MainActivity's selections, finishes that activity and scans the output. Both runs share
 * one ProgressDialog.
 */
package com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.zenvenex.mixnamewithsong.djnamemixerplus.MainActivity;
import com.zenvenex.mixnamewithsong.djnamemixerplus.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class AudioMerger {

    /**
     * Null when the runner was not ready at construction; tasks are only started after it has been
     * assigned.
     */
    public FfmpegRunner ffmpegRunner;
    /**
     * Hidden scratch folder that holds the concat output; the constructor empties it before each
     * merge.
     */
    public File midFolder;
    public ProgressDialog progressDialog;
    /**
     * Number of repetitions to concatenate. FfmpegCallback.onFinish resets it to 1 after the
     * concat run, so the following onFinish is treated as the end of the final mix.
     */
    public int trackCount;
    public String outputPath;
    /**
     * After a concat build this refers to the same list as command, so entries added through
     * either name end up in the one list that MergeTask runs.
     */
    public ArrayList<String> commandArgs = new ArrayList<>();
    public StringBuilder temp;
    public StringBuilder logBuilder;
    public ArrayList<String> command = new ArrayList<>();
    /**
     * The timestamp in the file name gives each concat output a distinct name inside the scratch
     * folder.
     */
    public String concatPath;
    public Context context;
    /**
     * True repeats music1Path alone; false repeats music2Path followed by the silence clip, so
     * each repetition takes two inputs.
     */
    public boolean repeatFirstTrack;
    public boolean concatBuilt = false;

    public AudioMerger(Context context, int trackCount, boolean repeatFirstTrack, String title) {
        this.context = context;
        this.trackCount = trackCount;
        this.repeatFirstTrack = repeatFirstTrack;
        File myDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/Merged");
        if (!myDirectory.exists()) {
            myDirectory.mkdirs();
        }
        midFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/.MidFolder");
        if (!midFolder.exists()) {
            midFolder.mkdirs();
        }
        if (midFolder != null) {
            if (midFolder.exists()) {
                // Deletes the previous runs' concat outputs before a new one is written.
                clearFolder(midFolder);
            }
        }

        // The title is used unchanged as the file name, so a title of "party" gives
        // .../Merged/party.mp3.
        outputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/Merged/" + title + ".mp3";
        concatPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_name) + "/.MidFolder/silenceMerged" + System.currentTimeMillis() + ".mp3";

        // If the runner is not ready, ffmpegRunner stays null, only a toast is shown and nothing
        // is started.
        if (FfmpegRunner.getInstance(context).isReady()) {
            ffmpegRunner = FfmpegRunner.getInstance(context);
        } else {
            Toast.makeText(context, context.getString(R.string.error_ffmpeg), Toast.LENGTH_SHORT).show();
            return;
        }

        // Nothing is built or started unless MainActivity.silencePath is set.
        if (MainActivity.silencePath != null) {
            StringBuilder inputSb;
            String inputString;
            // This local list shadows the command field; its entries are copied into the field
            // once the filter is known.
            ArrayList<String> command = new ArrayList<>();
            command.add("-i");
            if (repeatFirstTrack) {
                command.add(MainActivity.music1Path);
                inputSb = new StringBuilder();
                // "[0:0]" labels the first stream of input 0; the concat filter joins labelled
                // streams in the order they appear.
                inputSb.append("[0:0]");
                inputString = inputSb.toString();

                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(MainActivity.music2Path);
                String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                int millSecond = Integer.parseInt(durationStr);

            } else {
                command.add(MainActivity.music2Path);
                command.add("-i");
                command.add(MainActivity.silencePath);
                inputSb = new StringBuilder();
                // In paired mode one repetition already uses inputs 0 and 1.
                inputSb.append("[0:0][1:0]");
                inputString = inputSb.toString();

                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(MainActivity.music1Path);
                String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                int millSecond = Integer.parseInt(durationStr);
            }

            // With more than one track the concat command is built first; one track is mixed
            // straight away.
            if (trackCount > 1) {
                // Next free input index in paired mode: it starts at 2 because the first pair took
                // 0 and 1, and it advances by two per loop.
                int j = 2;
                // For repeatFirstTrack with trackCount 3, the loop adds two more music1 inputs,
                // giving [0:0][1:0][2:0]. In paired mode with trackCount 2, it adds music2 and
                // silence again, giving [0:0][1:0][2:0][3:0].
                for (int i = 1; i < trackCount; i++) {
                    command.add("-i");
                    if (repeatFirstTrack) {
                        command.add(MainActivity.music1Path);
                        inputSb = new StringBuilder();
                        inputSb.append(inputString);
                        inputSb.append("[");
                        inputSb.append(i);
                        inputSb.append(":0]");
                        inputString = inputSb.toString();
                    } else {
                        command.add(MainActivity.music2Path);
                        command.add("-i");
                        command.add(MainActivity.silencePath);
                        inputSb = new StringBuilder();
                        inputSb.append(inputString);
                        inputSb.append("[");
                        inputSb.append(j);
                        inputSb.append(":0][");
                        j++;
                        inputSb.append(j);
                        inputSb.append(":0]");
                        j++;
                        inputString = inputSb.toString();
                    }
                }

                if (repeatFirstTrack) {
                    this.command.addAll(command);
                    this.command.add("-filter_complex");
                    commandArgs = this.command;
                    temp = new StringBuilder();
                    temp.append(inputString);
                    // n must equal the number of labels, so it is trackCount, for example 3;
                    // v=0:a=1 asks for audio output only.
                    temp.append("concat=n=");
                    temp.append(trackCount);
                    temp.append(":v=0:a=1[out]");
                    commandArgs.add(temp.toString());
                    this.command.add("-map");
                    this.command.add("[out]");
                    // The concat result goes to concatPath, which MixTask later uses as one of its
                    // two inputs.
                    this.command.add(concatPath);
                    logBuilder = new StringBuilder();
                    logBuilder.append("");
                    logBuilder.append(this.command);

                } else {
                    this.command.addAll(command);
                    this.command.add("-filter_complex");
                    commandArgs = this.command;
                    temp = new StringBuilder();
                    temp.append(inputString);
                    temp.append("concat=n=");
                    // Each repetition adds two labels, so trackCount 2 gives n=4.
                    temp.append(trackCount * 2);
                    temp.append(":v=0:a=1[out]");
                    commandArgs.add(temp.toString());
                    this.command.add("-map");
                    this.command.add("[out]");
                    this.command.add(concatPath);
                    logBuilder = new StringBuilder();
                    logBuilder.append("");
                    logBuilder.append(this.command);

                }

                Log.d("ffmpegCommand", logBuilder.toString());
                // MixTask reads this flag to take the concatenated file as one of its two
                // mix inputs.
                concatBuilt = true;
            }
            // The dialog is created on the MainActivity instance, the activity that onFinish later
            // finishes.
            progressDialog = new ProgressDialog(MainActivity.instance);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            startMerge();

        }

    }

    public final void scanFile(File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, new ScanListener());
    }

    /**
     * Removes only the entries directly inside dir. A path that is not a directory is left
     * untouched.
     */
    public final void clearFolder(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (String file : children) {
                new File(dir, file).delete();
            }
        }
    }

    /**
     * More than one track needs the concat first; a single track goes straight to the two-input
     * mix.
     */
    public final void startMerge() {
        if (trackCount > 1) {
            new MergeTask().execute("");
        } else {
            new MixTask().execute("");
        }
    }

    /**
     * Runs the concat command that joins all track inputs into concatPath.
     */
    @SuppressLint("StaticFieldLeak")
    public class MergeTask extends AsyncTask<String, String, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Generating Audio");
            progressDialog.show();
        }

        @Override
        public String doInBackground(String... strings) {
            // Runs the concat list stored in the command field. The step on to mixing comes from
            // FfmpegCallback.onFinish, not onPostExecute.
            ffmpegRunner.execute(command.toArray(new String[command.size()]), new FfmpegCallback());
            return "executed";
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class MixTask extends AsyncTask<String, String, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Saving File");
            progressDialog.show();
        }

        @Override
        public String doInBackground(String... strings) {
            String inputOne;
            String path1 = MainActivity.music1Path;
            String path2 = MainActivity.music2Path;
            // After a concat run, the concatenated file replaces one of the two inputs
            if (repeatFirstTrack && concatBuilt) {
                inputOne = concatPath;
                path2 = MainActivity.music2Path;
            } else if (repeatFirstTrack || !concatBuilt) {
                inputOne = path1;
            } else {
                // Paired mode: music1 is mixed against the concatenated sequence of music2 and
                // silence.
                inputOne = MainActivity.music1Path;
                path2 = concatPath;
            }
            String[] strArr = new String[8];
            strArr[0] = "-i";
            strArr[1] = inputOne;
            strArr[2] = "-i";
            strArr[3] = path2;
            strArr[4] = "-filter_complex";
            // Mixes the two inputs, ends the output when the shorter one ends, fades over 2
            // seconds when an input drops out, then multiplies the volume by 4.
            strArr[5] = "amix=inputs=2:duration=shortest:dropout_transition=2,volume=4";
            // -y replaces a mix saved earlier under the same title.
            strArr[6] = "-y";
            strArr[7] = outputPath;
            ffmpegRunner.execute(strArr, new FfmpegCallback());
            return "executed";
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    public class FfmpegCallback extends FfmpegResponseHandler {
        /**
         * Each execute call gets a new FfmpegCallback, so this flag covers a single ffmpeg run
         * only.
         */
        public boolean failed;

        @Override
        public void onFailure(String message) {
            // A failure hides LoadingDialog and is reported; onFinish then stops there.
            failed = true;
            LoadingDialog.dismiss();
            Log.d("ffmpegExecuting", "Failed :>> " + message);
            Toast.makeText(context, context.getString(R.string.error_save), Toast.LENGTH_SHORT).show();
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
            Log.d("ffmpegExecuting", "finished");
            // After a failure the choices stay and the mixer stays open.
            if (failed) {
                progressDialog.dismiss();
                return;
            }
            // After the concat run trackCount is still above one. The mix is started and
            // trackCount drops to 1, so the mix's own onFinish takes the final branch below.
            if (trackCount > 1) {
                new MixTask().execute("");
                trackCount = 1;
                return;
            }

            // The shared selections are cleared only after the final mix, so a concat run never
            // clears the paths the mix still needs.
            MainActivity.music1Path = null;
            MainActivity.music2Path = null;
            MainActivity.music1Name = null;
            MainActivity.music2Name = null;
            MainActivity.silencePath = null;
            MainActivity.delayName = null;
            progressDialog.setProgress(100);
            progressDialog.dismiss();
            MainActivity.instance.setResult(Activity.RESULT_OK);
            MainActivity.instance.finish();
            // Hands the new mix to the media scanner. ScanListener ignores the result.
            scanFile(new File(outputPath));
        }

        @Override
        public void onProgress(String message) {
            // The progress value is the text between "time=" and " bitrate" in an ffmpeg status
            // line.
            int startIndex = message.indexOf("time=");
            int endIndex = message.indexOf(" bitrate");
            if (startIndex != -1 && endIndex != -1) {
                startIndex = 5 + startIndex;
                String substring = message.substring(startIndex, endIndex);
                if (!substring.isEmpty()) {
                    try {
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                        // Putting the epoch date in front and parsing in UTC makes getTime return
                        // the elapsed milliseconds. For example, "time=00:01:05.00 bitrate" gives
                        // "00:01:05.00" and 65000, which is only logged.
                        Date date = formatter.parse("1970-01-01 " + substring);
                        int cur_time = (int) date.getTime();
                        Log.d("ffmpegExecutingprogress", "=======PROGRESS======== " + cur_time);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Receives the media scanner's completion for the saved mix and does nothing with it.
     */
    public class ScanListener implements MediaScannerConnection.OnScanCompletedListener {

        @Override
        public void onScanCompleted(String path, Uri uri) {

        }

    }
}
