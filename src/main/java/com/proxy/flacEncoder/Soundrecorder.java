package com.proxy.flacEncoder;

/**
 * Records the microphone into a WAV file for the speech recognition service.
 */
public class Soundrecorder {

    public interface StopRecordingListener {
        void onStopRecording(long fileSize, long recordingTimeInMillis);
    }

    public Soundrecorder(long maximumFileSize) {
    }

    public void setStopRecordingListener(StopRecordingListener listener) {
    }

    public void startRecording() {
    }

    public void stopRecording() {
    }
}
