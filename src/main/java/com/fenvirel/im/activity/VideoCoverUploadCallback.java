/*
 * Runs after a video's cover image upload and then starts the upload of the video itself. On
 * success, a non-null reply becomes the cover address in the MsgVideo body and is persisted via
 * VideoCoverPersistTask. The file at the listener's localPath is then uploaded for the same
 * message, even when the reply was null. A failed cover upload starts no video upload.
 */
package com.fenvirel.im.activity;

import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.chatbodys.MsgVideo;
import com.fenvirel.utils.BigFileUploadUtils;
import com.fenvirel.web.NetWorkManager;

import java.io.File;

import app.util2.Logger;

class VideoCoverUploadCallback implements NetWorkManager.ResultCallback {

    final VideoMsgSaveTask saveTask;

    VideoCoverUploadCallback(VideoMsgSaveTask saveTask) {
        this.saveTask = saveTask;
    }

    @Override
    public void onResult(boolean success, Object data) {
        if (success) {
            Logger.debugf("sloth, --------上传视频截图后的地址: %s", data);
            try {
                if (data != null) {
                    String coverUrl = data.toString();
                    ((MsgVideo)saveTask.callback.msg.gainBody()).setContent(coverUrl);
                    SlothChat.getInstance().imDbOperaThreadPool.submit(new VideoCoverPersistTask(this));
                }
                Logger.debugf("sloth, --------开始上传小视频,本地path: %s", saveTask.callback.owner.localPath);
                saveTask.callback.owner.activity.uploadMediaFile(
                        new File(saveTask.callback.owner.localPath), BigFileUploadUtils.MediaType.MEDIA_TYPE_VIDEO,
                        saveTask.callback.msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
