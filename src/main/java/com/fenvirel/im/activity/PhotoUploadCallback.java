/*
 * Handles the result of a photo upload, where the reply text itself is the image key. A successful
 * reply with non-empty text marks the message and schedules SendPhotoTask to send it with that
 * key. Every other case, including an exception while reading the reply, falls through: the
 * message is marked failed, the list is refreshed via RefreshAdapterTask, and
 * PersistPhotoFailedTask is queued.
 */
package com.fenvirel.im.activity;

import com.fenvirel.im.chat.MessageType;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.web.NetWorkManager;

import app.util2.Logger;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;

class PhotoUploadCallback implements NetWorkManager.ResultCallback {

    final ImChatActivity activity;

    final SlothMsg msg;

    PhotoUploadCallback(ImChatActivity activity, SlothMsg msg) {
        this.activity = activity;
        this.msg = msg;
    }

    @Override
    public void onResult(boolean success, Object data) {
        if (success) {
            Logger.debugf("sloth, --------上传图片后回成功的回调: %s", data);
            try {
            if (data != null ) {
                    String key = data.toString();
                    if (CommonUtils.isNotEmptyText(key)) {
                        msg.setIsDownload(MessageType.MSG_IS_DOWNLOAD);
                        BitmapUtil.runOnWorker(new SendPhotoTask(this, key));
                        // This return is what skips the failure handling below; without it, a sent
                        // photo would also be marked failed.
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        }
        msg.setMsgStatus(MessageType.MSG_STATUS_FAILED);
        msg.setIsDownload(MessageType.MSG_IS_UPLOAD_FAILED);
        BitmapUtil.runOnWorker(new RefreshAdapterTask(this));
        SlothChat.getInstance().imDbOperaThreadPool.submit(new PersistPhotoFailedTask(this));
        Logger.d("sloth ," + "上传图片失败...");
    }
}
