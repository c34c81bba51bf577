/*
 * Plays a room voice message when its bubble is tapped, and downloads it first when there is no
 * usable local copy. A click first stops any voice that is playing, using the static
 * currentPlayListener and VoicePlayClickListener.isPlaying as shared state. It then plays the
 * file, reports a download already in progress, or calls downloadVoice. The download callback
 * stores the local path and calls playVoice, and playVoice calls downloadVoice again when the path
 * is empty or the file is gone. Each start and stop sets or clears the room screen's
 * pendingContent and refreshes the adapter.
 */
package com.fenvirel.im.chat.chatroombodys;

import app.util2.Logger;

import app.crypto.AudioRouteUtils;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirel.im.activity.RoomConversationChatActivity;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.VoicePlayClickListener;
import com.fenvirel.im.table.RoomSlothMsg;
import com.fenvirel.synchfun.R;

import java.io.File;
import java.io.FileInputStream;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;

/**
 * Click handler for one voice bubble of a room chat: the room counterpart of
 * VoicePlayClickListener. Playback is one at a time (VoicePlayClickListener.isPlaying); the room
 * screen's pendingContent holds the playing message, and the adapter draws the playing look from
 * both (so the bubble, time and icon views are drawn by the adapter).
 */
public class RoomVoicePlayClickListener implements View.OnClickListener {

    /**
     * Static and shared by every room voice bubble. playVoice sets it once playback is about to
     * start, and stopPlayVoice clears it, so a new click can find and stop the player that is
     * running.
     */
    public static RoomVoicePlayClickListener currentPlayListener = null;

    private final RoomSlothMsg message;
    private final RoomMsgVoice voiceBody;
    private final View unreadView;
    private final BaseAdapter adapter;
    private final Activity activity;
    /**
     * Non-null only while this listener's voice is prepared or playing. Completion, stopPlayVoice
     * and the failure path each release it and set it back to null.
     */
    private MediaPlayer mediaPlayer = null;

    public RoomVoicePlayClickListener(RoomSlothMsg message, View layoutView, TextView textView, ImageView voiceIconView,
                                      View unreadView, BaseAdapter adapter, Activity activity) {
        this.message = message;
        this.voiceBody = (RoomMsgVoice) message.gainBody();
        this.unreadView = unreadView;
        this.adapter = adapter;
        this.activity = activity;
    }

    /** Download states: 0 none, 2 in progress, 3 failed, 1 done (as for chat voice messages). */
    private void downloadVoice() {
        Toast.makeText(activity, R.string.voice_downloading, Toast.LENGTH_SHORT).show();
        // Marking the message as in progress (2) makes a second tap only show the toast in onClick
        // instead of starting another download.
        message.setIsDownload(2);
        RoomSlothMsgUploadManager.downloadRoomFile(message, new RoomSlothMsgUploadManager.ISMDownloadCallBack() {
            @Override
            public void onFailure(int errorCode, String strMsg) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        // State 3 falls into onClick's else branch, so the next tap starts the
                        // download again.
                        message.setIsDownload(3);
                    }
                });
                super.onFailure(errorCode, strMsg);
            }

            @Override
            public void onLoading(long total, long current, final String localUrl) {
                // Progress reports are ignored until the download is complete. For example, 2048
                // of 4096 returns here, and only 4096 of 4096 records the file and plays it.
                if (current < total) {
                    return;
                }
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        message.setIsDownload(1);
                        // The path is saved on the body and in the database, so later taps take
                        // the isDownload == 1 branch and play from this file.
                        voiceBody.setLocal_url(localUrl);
                        ManagerConversation.getInstance().updateRoomSlothMsg(message);
                        playVoice(localUrl);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A tap on the bubble that is playing only stops it. A tap on another bubble stops the
        // current voice and then goes on to start this one.
        if (VoicePlayClickListener.isPlaying && currentPlayListener != null) {
            boolean same = currentPlayListener.message.getMsgUniqueId().equals(message.getMsgUniqueId());
            currentPlayListener.stopPlayVoice();
            if (same) {
                return;
            }
        }
        // Messages this user sent are played from local_url with no download check. If that file
        // is missing, playVoice still falls back to downloading.
        if (message.getIsSend() == 1 || message.getIsDownload() == 1) {
            playVoice(voiceBody.getLocal_url());
        } else if (message.getIsDownload() == 2) {
            Toast.makeText(activity, R.string.voice_downloading, Toast.LENGTH_SHORT).show();
        } else {
            downloadVoice();
        }
    }

    public void playVoice(String path) {
        // Resetting the state to 0 before downloadVoice means a message recorded as downloaded but
        // with no file left is fetched again.
        if (CommonUtils.isEmptyText(path) || !new File(path).exists()) {
            message.setIsDownload(0);
            downloadVoice();
            return;
        }
        // The audio route is chosen from the SlothChat earphone setting before the player is
        // created.
        AudioRouteUtils.setEarphoneMode(activity, SlothChat.getInstance().getIsEarphone());
        mediaPlayer = new MediaPlayer();
        try {
            FileInputStream fis = new FileInputStream(path);
            try {
                mediaPlayer.setDataSource(fis.getFD());
            } finally {
                // Once setDataSource has returned, MediaPlayer does not need the stream to stay
                // open, so it is closed straight away.
                fis.close();
            }
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The player is released and set to null before stopPlayVoice runs, so
                    // stopPlayVoice skips its own stop and release.
                    mediaPlayer.release();
                    mediaPlayer = null;
                    stopPlayVoice();
                }
            });
            // The shared flag, currentPlayListener and pendingContent are set before start, so the
            // adapter refresh at the end draws this bubble as playing.
            VoicePlayClickListener.isPlaying = true;
            currentPlayListener = this;
            if (activity instanceof RoomConversationChatActivity) {
                ((RoomConversationChatActivity) activity).pendingContent = message.getMsgUniqueId();
            }
            mediaPlayer.start();
            // Only a received voice that has not yet been heard is marked listened. Its unread dot
            // is hidden at once, and the database write goes to the IM database thread pool.
            if (message.getIsSend() == 0 && voiceBody.getIsListened() == 0) {
                voiceBody.setIsListened(1);
                if (unreadView != null) {
                    unreadView.setVisibility(View.INVISIBLE);
                }
                SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                    @Override
                    public void run() {
                        ManagerConversation.getInstance().updateRoomSlothMsg(message);
                    }
                });
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("sloth, 播放群语音失败: " + path);
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // If the failure came before currentPlayListener was set to this listener, the shared
            // state is left alone.
            if (currentPlayListener == this) {
                stopPlayVoice();
            }
        }
    }

    public void stopPlayVoice() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The shared flag and currentPlayListener are cleared even when this listener was not the
        // one playing.
        VoicePlayClickListener.isPlaying = false;
        currentPlayListener = null;
        if (activity instanceof RoomConversationChatActivity) {
            ((RoomConversationChatActivity) activity).pendingContent = null;
        }
        adapter.notifyDataSetChanged();
    }
}
