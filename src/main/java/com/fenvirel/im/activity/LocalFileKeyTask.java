package com.fenvirel.im.activity;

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
        // A null or empty key counts as a failed upload: download state 4, status -1, then a
        // database write.
        if (this.key != null && this.key.length() > 0) {
                int chatType = owner.msg.getMsgChatType();
                // Chat types 7005, 7007 and 7013 continue; any other type returns and leaves the
                // message unchanged.
                if (chatType == 7005) {
                } else if (chatType == 7007 || chatType == 7013) {
                } else {
                    return;
                }
                // keep the local file under the cache path of the uploaded key
                if (chatType == 7005 && owner.file != null) {
                    PrefsStore.copyFile(owner.file.getAbsolutePath(), NetWorkManager.getCachePath(this.key));
                }
            
            // When a copy is made, it finishes before the message is sent.
            owner.msg.setIsDownload(5);
            owner.activity.sendFileMessage(this.key, owner.msg);
        } else {
            owner.msg.setIsDownload(4);
            owner.msg.setMsgStatus(-1);
            owner.activity.messageAdapter.refresh();
            SlothChat.getInstance().imDbOperaThreadPool.submit(new PersistImageMsgTask(this));
        }
    }
}
