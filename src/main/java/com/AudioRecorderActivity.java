/*
 * Records sound with the settings sent by AudioRecorder into a WAV file. onCreate reads the extras
 * and wires the two buttons; startRecording opens an AudioRecord and a writer thread;
 * stopRecording clears the shared volatile recording flag and joins that thread. The thread
 * reserves the header bytes, appends raw PCM reads until the flag drops, then seeks back to write
 * the header with the real data length and sets written. The done button answers RESULT_OK only
 * when a header has been written.
 */
package com;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zenvenex.mixnamewithsong.djnamemixerplus.R;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The recorder screen that AudioRecorder starts: records 16-bit PCM with AudioRecord into the
 * given file as WAV data, and finishes with RESULT_OK once a recording is written, or
 * RESULT_CANCELED on back.
 */
public class AudioRecorderActivity extends BaseActivity {

    public static final String EXTRA_FILE_PATH = "filePath";
    public static final String EXTRA_COLOR = "color";
    public static final String EXTRA_SOURCE = "source";
    public static final String EXTRA_CHANNEL = "channel";
    public static final String EXTRA_SAMPLE_RATE = "sampleRate";
    public static final String EXTRA_AUTO_START = "autoStart";
    public static final String EXTRA_KEEP_DISPLAY_ON = "keepDisplayOn";
    /**
     * The WAV header is a fixed 44 bytes. The writer leaves this many zero bytes at the start of
     * the file and overwrites them once the data length is known.
     */
    public static final int HEADER_SIZE = 44;

    public String filePath;
    public RecordSource source;
    public RecordChannel channel;
    public RecordSampleRate sampleRate;
    public TextView statusView;
    public Button recordButton;
    /**
     * This is volatile because the writer thread polls it while the UI thread clears it in
     * stopRecording. Without volatile, the loop might never see the change and would not end.
     */
    public volatile boolean recording;
    public Thread recordThread;
    /**
     * Only the writer thread sets this, after the header is on disk. The done button reads it
     * after stopRecording has joined that thread, and the join orders the read after the write.
     */
    public boolean written;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recorder);
        filePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
        source = (RecordSource) getIntent().getSerializableExtra(EXTRA_SOURCE);
        channel = (RecordChannel) getIntent().getSerializableExtra(EXTRA_CHANNEL);
        sampleRate = (RecordSampleRate) getIntent().getSerializableExtra(EXTRA_SAMPLE_RATE);
        // Opaque black is used only when the intent carries no color at all. AudioRecorder always
        // sends one, which is 0 when never set.
        findViewById(R.id.recorderRoot).setBackgroundColor(getIntent().getIntExtra(EXTRA_COLOR, 0xFF000000));
        if (getIntent().getBooleanExtra(EXTRA_KEEP_DISPLAY_ON, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        statusView = findViewById(R.id.recorderStatus);
        recordButton = findViewById(R.id.recordButton);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recording) {
                    stopRecording();
                } else {
                    startRecording();
                }
            }
        });
        findViewById(R.id.doneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping first joins the writer thread, so written holds its final value by the
                // time the result is chosen.
                stopRecording();
                setResult(written ? RESULT_OK : RESULT_CANCELED);
                finish();
            }
        });
        if (getIntent().getBooleanExtra(EXTRA_AUTO_START, false)) {
            startRecording();
        }
    }

    public void startRecording() {
        int encoding = AudioFormat.ENCODING_PCM_16BIT;
        // The buffer is the platform minimum for this rate, channel mask and 16-bit encoding, but
        // never less than 4096 bytes. A negative error code from getMinBufferSize also ends up as
        // 4096. The read buffer has the same size, so one read can fill it.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(sampleRate.hertz, channel.channelConfig, encoding), 4096);
        final AudioRecord audioRecord = new AudioRecord(source.source, sampleRate.hertz, channel.channelConfig, encoding, bufferSize);
        final byte[] buffer = new byte[bufferSize];
        audioRecord.startRecording();
        // The flag is raised before the thread starts, so the thread's first loop check already
        // sees true.
        recording = true;
        statusView.setText(R.string.recording);
        recordButton.setText(R.string.stop);
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try (RandomAccessFile file = new RandomAccessFile(filePath, "rw")) {
                    // Truncating drops whatever an earlier take left at this path, so a shorter
                    // take leaves no stale tail after its data.
                    file.setLength(0);
                    file.write(new byte[HEADER_SIZE]);
                    while (recording) {
                        // A zero or negative result, which is an error code, writes nothing. The
                        // loop then reads again until recording turns false.
                        int read = audioRecord.read(buffer, 0, buffer.length);
                        if (read > 0) {
                            file.write(buffer, 0, read);
                        }
                    }
                    file.seek(0);
                    // The data length is the file size less the header. At 48000 Hz stereo 16-bit,
                    // one second adds 48000 × 2 × 2 = 192000 bytes, so a one-second take is 192044
                    // bytes with a data length of 192000.
                    file.write(wavHeader((int) file.length() - HEADER_SIZE));
                    written = true;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // This runs whether the loop ended normally or by IOException, so the
                    // AudioRecord is stopped and released either way; the file itself is closed by
                    // the try-with-resources.
                    audioRecord.stop();
                    audioRecord.release();
                }
            }
        });
        recordThread.start();
    }

    public void stopRecording() {
        // It returns at once when nothing is recording, so done, back and onDestroy can each call
        // it, even one after another.
        if (!recording) {
            return;
        }
        recording = false;
        try {
            // Waits until the writer has left its loop, written the header and released the
            // recorder, so the file is complete when this method returns.
            recordThread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt status that catching the exception cleared, so code further
            // up can still see it.
            Thread.currentThread().interrupt();
        }
        statusView.setText(R.string.record);
        recordButton.setText(R.string.record);
    }

    /**
     * The 44-byte RIFF/WAVE header of 16-bit PCM data of this length.
     */
    public byte[] wavHeader(int dataLength) {
        // Each frame holds 2 bytes per channel, so stereo gives 4.
        int blockAlign = channel.count * 2;
        ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes: the 36 remaining header bytes
        // plus the data.
        header.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channel.count);
        // The byte rate is the sample rate times the block align, 48000 × 4 = 192000; after it
        // come the block align and 16 bits per sample.
        header.putInt(sampleRate.hertz).putInt(sampleRate.hertz * blockAlign).putShort((short) blockAlign).putShort((short) 16);
        header.put("data".getBytes()).putInt(dataLength);
        return header.array();
    }

    @Override
    public void onBackPressed() {
        stopRecording();
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        stopRecording();
        super.onDestroy();
    }
}
