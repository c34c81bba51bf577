/*
 * Click handler for a voice message bubble. It plays the local file with MediaPlayer, downloads
 * the file first when a received message is not yet available, and stops playback when the same
 * message is clicked again. Static isPlaying and currentPlayListener keep a single playback across
 * the whole app, so starting one stops the previous one. The playing message id is kept on the
 * hosting activity, either ImChatActivity.chatTitle or the SSCompeteActivity chat fragment's
 * playingMessageKey, so a click can tell whether it hit the message already playing. The download
 * state used here is 0 for not downloaded, 1 for done, 2 for in progress and 3 for failed.
 */
package com.fenvirel.im.chat;

import app.util2.Logger;

import app.crypto.AudioRouteUtils;
import app.crypto.ChatFormatUtils;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirel.im.activity.ImChatActivity;
import com.fenvirel.im.chat.chatbodys.MsgVoice;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.screenwall.SSCompeteActivity;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.bubbleview.BubbleLayout;

import java.io.File;
import java.io.FileInputStream;

import app.util2.CommonUtils;
import app.util2.BitmapUtil;

public class VoicePlayClickListener implements View.OnClickListener {

    /**
     * Read once when the class loads; playVoice reads the current earphone setting again each
     * time.
     */
    public static boolean isEarphoneMode = SlothChat.getInstance().getIsEarphone();
    ImageView voiceIconView;

    SlothMsg message;
    MsgVoice voiceBody;
    ImageView iv_read_status;
    Activity activity;
    TextView textView;
    View layoutView;
    private BaseAdapter adapter;


    /**
     * Player owned by this listener; it is created per playback and released on completion, on
     * failure or in stopPlayVoice.
     */
    MediaPlayer mediaPlayer = null;
    /**
     * Shared by all listeners: true while any voice message is playing.
     */
    public static boolean isPlaying = false;
    /**
     * The listener whose playback is active, so a click on another bubble can stop it.
     */
    public static VoicePlayClickListener currentPlayListener = null;


    /**
     * The message body must be a MsgVoice, because it is cast here.
     */
    public VoicePlayClickListener(SlothMsg message, View layoutView, TextView textView, ImageView voiceIconView,
                                  ImageView iv_read_status, BaseAdapter adapter, Activity activity) {
        this.message = message;
        voiceBody = (MsgVoice) message.gainBody();
        this.iv_read_status = iv_read_status;
        this.layoutView = layoutView;
        this.textView = textView;
        this.adapter = adapter;
        this.voiceIconView = voiceIconView;
        this.activity = activity;
    }

    /**
     * Marks the message as downloading (2) and fetches its file into the cache path. The callbacks
     * set 3 on failure, or 1 and the local path on completion, then save the message. needFresh
     * controls whether the chat list scrolls to the bottom after each change.
     */
    private void downloadVoice(final boolean needFresh) {
        Toast.makeText(activity, R.string.voice_downloading, Toast.LENGTH_SHORT).show();
        message.setIsDownload(2);
        if (needFresh){
            if (activity instanceof ImChatActivity) {
                ((ImChatActivity) activity).scrollToBottom();
            }
        }
        SlothMsgUploadManager.downloadFile(message, true, new SlothMsgUploadManager.ISMDownloadCallBack() {
            @Override
            public void onFailure(int httpCode, final String errorMsg) {

                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        message.setIsDownload(3);

                        if (needFresh){
                            if (activity instanceof ImChatActivity) {
                                ((ImChatActivity) activity).scrollToBottom();
                            }
                        }
                    }
                });
                super.onFailure(httpCode, errorMsg);




            }

            @Override
            public void onLoading(long total, long current, final String localUrl) {
                // Runs on every progress report. Once the download completes it sets state 1,
                // stores the path and saves the message.
                if (current < total) {
                    return;
                }
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        message.setIsDownload(1);
                        // The voice body is treated as a MessageFileBody so the downloaded cache
                        // path can be stored and persisted with the message.
                        MessageFileBody file = (MessageFileBody) message.gainBody();
                        file.setLocal_url(localUrl);
                        ManagerConversation.getInstance().updateSlothMsg(message);
                        if (needFresh){
                            if (activity instanceof ImChatActivity) {
                                ((ImChatActivity) activity).scrollToBottom();
                            }
                        }
                    }
                });

            }
        });
    }

    @Override
    public void onClick(View v) {
        // If something is playing, a click on the same message only stops it, while a click on
        // another message stops the old playback and goes on to play this one.
        if (isPlaying) {
            String tag = "";
            if (activity instanceof ImChatActivity) {
                tag = ((ImChatActivity) activity).chatTitle;
            } else if (activity instanceof SSCompeteActivity) {
                tag = ((SSCompeteActivity) activity).getChatFragment().playingMessageKey;
            }
            if (tag != "" && tag.equals(message.getMsgUniqueId())) {// 相同消息

                currentPlayListener.stopPlayVoice();
                return;
            }
            currentPlayListener.stopPlayVoice();// 停止上一个，新开始一个语音
        }
        // A sent message already has its recorded file locally, so it is played without a download
        // check.
        if (message.getIsSend() == 1) {// 自己发出的 语音 1

            playVoice(voiceBody.getLocal_url());

        } else {// 别人发过来的

            // An empty local path in state 1 leads to nothing being played.
            if (message.getIsDownload() == 1) {
                // 下载成功，
                try {
                    if (CommonUtils.isNotEmptyText(voiceBody.getLocal_url())) {

                        playVoice(voiceBody.getLocal_url());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log("sloth, \u64ad\u653e\u5f55\u97f3\uff0c\u672c\u5730\u6587\u4ef6\u4e0d\u5b58\u5728\uff01");
                }
            } else if (message.getIsDownload() == 2) {// 加载中
                Toast.makeText(activity, R.string.voice_downloading, Toast.LENGTH_SHORT).show();
            } else if (message.getIsDownload() == 0
                    || message.getIsDownload() == 3) {

                // Both never-downloaded and failed messages start a new download and scroll the
                // list.
                downloadVoice(true);
            }
        }
    }

    /**
     * An empty path only shows a wait toast. A missing file resets the state to 0, saves it and
     * downloads again without scrolling. Otherwise the message id is recorded, the audio route is
     * set, the player is prepared synchronously and started, and the bubble switches to its
     * playing look.
     */
    public void playVoice(String path) {
        if (CommonUtils.isEmptyText(path)){
            BitmapUtil.showToast("\u8bf7\u7a0d\u7b49...");
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    message.setIsDownload(0);
                    ManagerConversation.getInstance().updateSlothMsg(message);
                    downloadVoice(false);
                }
            });
            return;
        }

        // Recorded before playback so the next onClick can recognise a click on this same message.
        if (activity instanceof ImChatActivity) {
            ((ImChatActivity) activity).chatTitle = message.getMsgUniqueId();
        } else if (activity instanceof SSCompeteActivity) {
            ((SSCompeteActivity) activity).getChatFragment().playingMessageKey = message.getMsgUniqueId();
        }

        boolean isEarphone = SlothChat.getInstance().getIsEarphone();
        // Routes audio to the earpiece or speaker from the current setting before the player is
        // created.
        AudioRouteUtils.setEarphoneMode(activity, isEarphone);// 听筒
        mediaPlayer = new MediaPlayer();
        try {
            // The stream is closed right after setDataSource; the player holds its own reference
            // to the descriptor, so playback still works.
            FileInputStream fis = new FileInputStream(file);
            try {
                mediaPlayer.setDataSource(fis.getFD());
            } finally {
                fis.close();
            }
            Logger.logFormat("sloth------->audio file path: %s, file size: %d", path, file.length());
            mediaPlayer.prepare();
            // Releases the player and sets the field to null before stopPlayVoice, so
            // stopPlayVoice skips stop and release and only resets the UI and the shared state.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        mediaPlayer.release();
                        mediaPlayer = null;
                        stopPlayVoice();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            // Set before start so that a click during playback takes the stop path in onClick.
            isPlaying = true;

            currentPlayListener = this;
            mediaPlayer.start();
            textView.setTextColor(textView.getResources().getColor(R.color.voice_text_playing));
            textView.setText(ChatFormatUtils.formatDuration(voiceBody.getLength()));
            voiceIconView.setImageResource(R.drawable.voice_icon_playing);
            boolean IsSend = (message.getIsSend() == 1);

            if (layoutView instanceof BubbleLayout) {
                ((BubbleLayout) layoutView).setBubbleColor(IsSend ? textView.getResources().getColor(R.color.bubble_primary)
                        : textView.getResources().getColor(R.color.bubble_secondary));
            }
            // Only a received, not yet heard message with a visible unread dot is marked as
            // listened, has the dot hidden and is persisted.
            if (message.getIsSend() == 0) { // 别人发过来的修改小红点显示
                if (voiceBody.getIsListened() == 0 && iv_read_status != null) {
                    if (iv_read_status.getVisibility() == View.VISIBLE) {
                        voiceBody.setIsListened(1);
                        iv_read_status.setVisibility(View.INVISIBLE);
                        ManagerConversation.getInstance().setMessageListened(message);
                    }
                }

            }


        } catch (Exception e) {
            // Any failure while opening, preparing or starting releases the player.
            e.printStackTrace();
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    /**
     * Restores the idle text, icon and bubble colour, stops and releases the player, clears the
     * shared flag and the activity's playing key, then notifies the adapter so the list redraws.
     * The bubble colours here are the reverse of those used in playVoice: received messages get
     * bubble_primary.
     */
    public void stopPlayVoice() {

        textView.setTextColor(textView.getResources().getColor(R.color.voice_text_normal));
        textView.setText(ChatFormatUtils.formatDuration(voiceBody.getLength()));
        voiceIconView.setImageResource(R.drawable.voice_icon_idle);
        if (layoutView instanceof BubbleLayout) {
            if (message.getIsSend() == 0) {
                ((BubbleLayout) layoutView).setBubbleColor(textView.getResources().getColor(R.color.bubble_primary));
            } else {
                ((BubbleLayout) layoutView).setBubbleColor(textView.getResources().getColor(R.color.bubble_secondary));
            }
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        isPlaying = false;

        if (activity instanceof ImChatActivity) {
            ((ImChatActivity) activity).chatTitle = null;
        } else if (activity instanceof SSCompeteActivity) {
            ((SSCompeteActivity) activity).getChatFragment().playingMessageKey = null;
        }
        adapter.notifyDataSetChanged();
    }

}
