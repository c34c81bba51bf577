/*
 * Plays a voice clip from a URL. It downloads the file into the cache through
 * SlothMsgUploadManager.downloadFile, then plays the cached file with MediaPlayer. Calling again
 * with the URL that is playing stops it; calling with another URL stops the current clip first.
 * isPlaying is set when the request is made, before the download, and the download callbacks act
 * only if isPlaying is still true and the URL is still current, so a stop during the download
 * cancels playback. A VoiceState passed with the request hears onPlayEnd when the clip stops with
 * callback set.
 */
package com.fenvirel.im.chat;

import app.util2.Logger;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;

import app.util2.FileSelectUtils;
import app.util2.CommonUtils;
import app.util2.BitmapUtil;

public class VoicePlayer {

    /**
     * URL of the clip requested or playing; cleared on stop and compared by the download callbacks
     * to drop stale results.
     */
    String voiceUrl;


    MediaPlayer mediaPlayer = null;
    public static boolean isPlaying = false;
    public static VoicePlayer currentPlayListener = null;
    /**
     * Listener for the current clip; notified at most once per stop when callback is true, then
     * cleared.
     */
    public static VoiceState voiceState;

    public VoicePlayer() {
    }

    /**
     * Returns the shared instance kept in currentPlayListener, creating it when it is null.
     */
    public static VoicePlayer getInstance() {
        if (currentPlayListener == null) {
            currentPlayListener = new VoicePlayer();
        }
        return currentPlayListener;
    }

    /**
     * Does nothing if the file is absent. Completion and any failure both go through
     * stopPlayVoice(true), so the VoiceState hears that playback ended either way.
     */
    private void playLocalVoice(final String path) {
        File file = new File(path);
        if (file.exists()) {
            try {
                mediaPlayer = new MediaPlayer();
                FileInputStream fis;
                fis = new FileInputStream(file);
                try {
                    mediaPlayer.setDataSource(fis.getFD());
                } finally {
                    fis.close();
                }
                Logger.logFormat("sloth------->audio file path: %s, file size: %d", path, file.length());
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        try {
                            mediaPlayer.release();
                            mediaPlayer = null;
                            stopPlayVoice(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                isPlaying = true;
                currentPlayListener = this;
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                stopPlayVoice(true);
            }
        }
    }

    /**
     * Playing A and then calling with A again stops A. Calling with B while A plays stops A, which
     * calls A's onPlayEnd, then clears the old state and starts downloading B.
     */
    public void playUrlVoice(final String url, VoiceState state) {

        if (CommonUtils.isEmptyText(url)){
            return;
        }
        if (url.equals(voiceUrl)&&isPlaying){
            stopPlayVoice(true);
            return;
        }
        if (isPlaying) {
            stopPlayVoice(true);
        }
        voiceUrl = url;
        voiceState = state;
        // Marked as playing before the download so a repeat call with the same URL stops it even
        // while the download is still running.
        isPlaying = true;
        SlothMsgUploadManager.downloadFile(url, true, new SlothMsgUploadManager.ISMDownloadCallBack() {
            @Override
            public void onLoading(long total, long current, final String localUrl) {
                Logger.log("sloth, \u4e0b\u8f7d\u6210\u529f\u540e\u672c\u5730\u5730\u5740: " + localUrl + " count: " + total + "  current: " + current);
                // Acts only on the final progress report; it waits 10 ms if the file already
                // exists and 100 ms otherwise before playing.
                if (total == current) {

                    BitmapUtil.postToMainDelayed(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                // Skips playback if the user stopped the clip or switched to
                                // another URL while the download was running.
                                if (isPlaying && url.equals(voiceUrl)){
                                    playLocalVoice(localUrl);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, FileSelectUtils.fileExists(localUrl)?10:100);
                }
            }

            @Override
            public void onFailure(int httpCode, String errorMsg) {
                // A failed download ends the request, with onPlayEnd, only if it is still the
                // current URL.
                BitmapUtil.postToMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isPlaying && url.equals(voiceUrl)) {
                            stopPlayVoice(true);
                        }
                    }
                }, 0);
            }
        });
    }

    /**
     * Stops and releases the player, clears the URL, and calls onPlayEnd only when callback is
     * true; the VoiceState is cleared either way.
     */
    public void stopPlayVoice(boolean callback) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        isPlaying = false;
        voiceUrl = null;
        if (voiceState != null&&callback) {
            try {
                voiceState.onPlayEnd();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        voiceState = null;
    }

    public interface VoiceState {
        void onPlayEnd();
    }

}
