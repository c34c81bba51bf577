/*
 * Sends a video message in order: the activity's limit settings and coin info are applied, then
 * the message is added to the in-memory conversation, VideoMsgInsertTask is queued on the database
 * pool, and the list scrolls to the new row. Applying the settings first means the stored and
 * shown message already carries them.
 */
package com.fenvirel.im.activity;

import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.SlothChat;

import app.util2.CommonUtils;
import app.util2.ImageUploader;

class VideoMsgSaveTask implements Runnable {

    final VideoMsgReadyCallback callback;

    VideoMsgSaveTask(VideoMsgReadyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.owner.activity.applyLimitSettings(callback.msg);
        callback.owner.activity.attachCoinInfo(callback.msg);
        ManagerConversation.getInstance().addSlothMsg(callback.msg);
        SlothChat.getInstance().imDbOperaThreadPool.submit(new VideoMsgInsertTask(this));
        callback.owner.activity.messageAdapter.notifyAndScroll(true, callback.owner.activity.topicMode,
                callback.owner.activity.messageList.getCount() - 1);
        // With an empty cover path no cover upload is made, so VideoCoverUploadCallback never runs
        // and never starts the video upload.
        if (CommonUtils.isNotEmptyText(callback.coverPath)) {
            ImageUploader.uploadPath(callback.coverPath, true, 0,
                    new VideoCoverUploadCallback(this));
        }
    }
}
