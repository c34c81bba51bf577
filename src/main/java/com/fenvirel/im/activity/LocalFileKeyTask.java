/*
 * Completes an upload that was started with a local file. For a video, voice or file message with
 * a non-empty key, it marks the message uploaded and asks the activity to send it; for a video,
 * the local file is first copied to the key's cache path. A null or empty key instead marks the
 * message failed, refreshes the list and queues PersistImageMsgTask to store that state.
 */
package com.fenvirel.im.activity;

import com.fenvirel.im.chat.MessageType;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.web.NetWorkManager;

import app.util2.PrefsStore;

class LocalFileKeyTask implements Runnable {

    final LocalFileUploadCallback owner;

    final String key;

    LocalFileKeyTask(LocalFileUploadCallback owner, String key) {
        super();
        this.owner = owner;
        this.key = key;
    }

    @Override
    public void run() {
        if (this.key != null && this.key.length() > 0) {
                int chatType = owner.msg.getMsgChatType();
                if (chatType == MessageType.MSG_VIDEO) {
                } else if (chatType == MessageType.MSG_VOICE || chatType == MessageType.MSG_FILE) {
                } else {
                    // Any other chat type returns without sending or marking the message.
                    return;
                }
                // keep the local file under the cache path of the uploaded key
                if (chatType == MessageType.MSG_VIDEO && owner.file != null) {
                    PrefsStore.copyFile(owner.file.getAbsolutePath(), NetWorkManager.getCachePath(this.key));
                }
            
            owner.msg.setIsDownload(MessageType.MSG_IS_UPLOADED);
            owner.activity.sendFileMessage(this.key, owner.msg);
        } else {
            owner.msg.setIsDownload(MessageType.MSG_IS_UPLOAD_FAILED);
            owner.msg.setMsgStatus(MessageType.MSG_STATUS_FAILED);
            owner.activity.messageAdapter.refresh();
            SlothChat.getInstance().imDbOperaThreadPool.submit(new PersistImageMsgTask(this));
        }
    }
}
