/*
 * Handles the server reply for an upload that also keeps the local File, so that LocalFileKeyTask
 * can copy a video into the cache. Only a successful result that is a fastjson JSON value
 * containing a "key" entry goes on to LocalFileKeyTask. Every other outcome marks the message
 * upload-failed and failed, refreshes the adapter and queues PersistImageFailedTask to write the
 * message back.
 */
package com.fenvirel.im.activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.im.chat.MessageType;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.web.NetWorkManager;

import java.io.File;

import app.util2.Logger;
import app.util2.BitmapUtil;

class LocalFileUploadCallback implements NetWorkManager.ResultCallback {

    final ImChatActivity activity;

    final SlothMsg msg;

    /**
     * May be null, in which case LocalFileKeyTask makes no cache copy.
     */
    final File file;

    LocalFileUploadCallback(ImChatActivity activity, SlothMsg msg, File file) {
        this.activity = activity;
        this.msg = msg;
        this.file = file;
    }

    @Override
    public void onResult(boolean success, Object data) {
        String key;
        Logger.debugf("sloth,--------upload json: %s , data instanceof JSON: %s", data, data instanceof JSON);
        // The instanceof test also rules out null, so a reply that is not a JSON object counts as
        // a failure even when success is true.
        if (success && data != null && data instanceof JSON) {
            String res = data.toString();
            JSONObject resJson = JSON.parseObject(res);
            // A reply with no "key" entry marks the message as failed.
            if (resJson != null && resJson.containsKey("key")) {
                key = resJson.getString("key");
                BitmapUtil.runOnWorker(new LocalFileKeyTask(this, key));
            } else {
                msg.setIsDownload(MessageType.MSG_IS_UPLOAD_FAILED);
                msg.setMsgStatus(MessageType.MSG_STATUS_FAILED);
                activity.messageAdapter.refresh();
                SlothChat.getInstance().imDbOperaThreadPool.submit(new PersistImageFailedTask(this));
            }
        } else {
            msg.setIsDownload(MessageType.MSG_IS_UPLOAD_FAILED);
            msg.setMsgStatus(MessageType.MSG_STATUS_FAILED);
            activity.messageAdapter.refresh();
            SlothChat.getInstance().imDbOperaThreadPool.submit(new PersistImageFailedTask(this));
        }
    }
}
