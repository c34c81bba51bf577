/*
 * Receives the result of uploading a chat file and routes it. A successful reply is parsed as
 * JSON, and its "key" is handed to FileKeyTask. A failed or null reply marks the message
 * upload-failed and failed, refreshes the message list and queues PersistFailedMsgTask on the
 * database pool. The message object is shared by reference with those tasks, so the status set
 * here is what they persist.
 */
package com.fenvirel.im.activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.im.chat.MessageType;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.web.NetWorkManager;

import app.util2.BitmapUtil;

class FileUploadCallback implements NetWorkManager.ResultCallback {

    final ImChatActivity activity;

    final SlothMsg msg;
    
    FileUploadCallback(ImChatActivity activity, SlothMsg msg) {
        super();
        this.activity = activity;
        this.msg = msg; 
    }

    @Override
    public void onResult(boolean success, Object data) {
        if (success && data != null) {
            String res = data.toString();
            JSONObject resJson = JSON.parseObject(res);
            String key;
            // A reply with no "key" entry hands FileKeyTask a null key, which marks the message
            // failed.
            if (resJson != null) {
                key = resJson.getString("key");
                BitmapUtil.runOnWorker(new FileKeyTask(this, key));
            }
        } else {
            msg.setIsDownload(MessageType.MSG_IS_UPLOAD_FAILED);
            msg.setMsgStatus(MessageType.MSG_STATUS_FAILED);
            activity.messageAdapter.refresh();
            SlothChat.getInstance().imDbOperaThreadPool.submit(new PersistFailedMsgTask(this));
        }
    }
}
