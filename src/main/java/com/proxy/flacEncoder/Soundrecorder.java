package com.proxy.flacEncoder;

import android.app.Application;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records the microphone into a WAV file for the speech recognition service: 16-bit mono PCM at
 * 16000 Hz (the rate that the service is told) in the app's files/talktoeve/speech.wav. A
 * recording runs on its own thread until stopRecording, or until the file reaches the maximum
 * size, when it stops itself and tells the stop listener.
 */
public class Soundrecorder {

    private static final int SAMPLE_RATE = 16000;
    private static final int HEADER_SIZE = 44;

    public interface StopRecordingListener {
        void onStopRecording(long fileSize, long recordingTimeInMillis);
    }

    private final long maximumFileSize;
    private StopRecordingListener listener;
    private volatile boolean recording;
    private Thread thread;

    public Soundrecorder(long maximumFileSize) {
        this.maximumFileSize = maximumFileSize;
    }

    public void setStopRecordingListener(StopRecordingListener listener) {
        this.listener = listener;
    }

    public void startRecording() {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        audioRecord.startRecording();
        recording = true;
        thread = new Thread(() -> record(audioRecord, new byte[bufferSize]), "Soundrecorder");
        thread.start();
    }

    /** Stops the recording and returns once the WAV file is complete. */
    public void stopRecording() {
        recording = false;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void record(AudioRecord audioRecord, byte[] buffer) {
        long start = System.currentTimeMillis();
        long fileSize = HEADER_SIZE;
        boolean full = false;
        try {
            File file = new File(filesDir(), "talktoeve/speech.wav");
            file.getParentFile().mkdirs();
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.setLength(0);
                out.write(new byte[HEADER_SIZE]);
                while (recording && !(full = fileSize + buffer.length > maximumFileSize)) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    if (read > 0) {
                        out.write(buffer, 0, read);
                        fileSize += read;
                    }
                }
                out.seek(0);
                out.write(header(fileSize - HEADER_SIZE));
            }
        } catch (IOException | ReflectiveOperationException e) {
            e.printStackTrace();
        } finally {
            audioRecord.stop();
            audioRecord.release();
        }
        if (full && listener != null) {
            listener.onStopRecording(fileSize, System.currentTimeMillis() - start);
        }
    }

    /** The 44-byte header of a PCM WAV file holding dataSize bytes of this recorder's audio. */
    private static byte[] header(long dataSize) {
        ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt((int) (36 + dataSize)).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        header.put("data".getBytes()).putInt((int) dataSize);
        return header.array();
    }

    /**
     * The app's files directory. The recorder is made without a Context, so it takes the
     * application that the platform keeps for the process.
     */
    private static File filesDir() throws ReflectiveOperationException {
        return ((Application) Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null)).getFilesDir();
    }
}
