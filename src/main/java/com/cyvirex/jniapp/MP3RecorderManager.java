package com.cyvirex.jniapp;

import android.content.Context;

import java.io.File;

import app.audio.Mp3RecordManager;

/**
 * Records one voice clip as MP3 into a folder (a new file per recording) through the app's MP3
 * recorder, app.audio.Mp3RecordManager.
 */
public class MP3RecorderManager {

    private final File dir;
    private String voiceFilePath;

    public MP3RecorderManager(Context context, String dirPath) {
        this.dir = new File(dirPath);
    }

    /**
     * Returns Mp3RecordManager's start code: 1 started, 2 already recording, 3 bad path, 4 failed.
     */
    public int startRecorderWithMp3() {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        voiceFilePath = new File(dir, "voice_" + System.currentTimeMillis() + ".mp3").getAbsolutePath();
        return Mp3RecordManager.getInstance().startRecording(voiceFilePath);
    }

    public String getVoiceFilePath() {
        return voiceFilePath;
    }

    /**
     * Stops the recording and returns its length in milliseconds.
     */
    public int stopRecorder() {
        return Mp3RecordManager.getInstance().stopRecording();
    }

    /**
     * Stops any recording and deletes its file.
     */
    public void discardRecording() {
        if (Mp3RecordManager.getInstance().isRecording()) {
            Mp3RecordManager.getInstance().stopRecording();
        }
        if (voiceFilePath != null) {
            new File(voiceFilePath).delete();
            voiceFilePath = null;
        }
    }
}
