/*
 * Finishes a voice, video or file upload once the server's key is known. A non-empty key marks the
 * message uploaded and hands it to the activity to send. A null or empty key marks it failed,
 * refreshes the list and queues PersistFileMsgTask to store that failure.
 */
package com.fenvirel.im.activity;

import com.fenvirel.im.chat.MessageType;
import com.fenvirel.im.chat.SlothChat;

class FileKeyTask implements Runnable {

    final FileUploadCallback owner;

    final String key;

    FileKeyTask(FileUploadCallback owner, String key) {
        super();
        this.owner = owner;
        this.key = key;
    }

    @Override
    public void run() {
        if (this.key != null && this.key.length() > 0) {
            int chatType = owner.msg.getMsgChatType();
            if (chatType == MessageType.MSG_VIDEO || chatType == MessageType.MSG_VOICE
                || chatType == MessageType.MSG_FILE) {
            } else {
                // Any other chat type returns here without being sent or marked.
                return;
            }
            owner.msg.setIsDownload(MessageType.MSG_IS_UPLOADED);
            owner.activity.sendFileMessage(this.key, owner.msg);
        } else {
            owner.msg.setIsDownload(MessageType.MSG_IS_UPLOAD_FAILED);
            owner.msg.setMsgStatus(MessageType.MSG_STATUS_FAILED);
            owner.activity.messageAdapter.refresh();
            SlothChat.getInstance().imDbOperaThreadPool.submit(new PersistFileMsgTask(this));
        }
    }
}
