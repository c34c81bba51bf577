/*
 * Receives a newly built video message and its cover path. A non-null message goes to the
 * activity's checkStateThen, wrapped in VideoMsgReadyCallback, which proceeds only when
 * onFreezeResult reports success. A null message shows a failure toast instead.
 */
package com.fenvirel.im.activity;

import com.fenvirel.im.chat.SlothMsgFactory;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.synchfun.R;

import app.util2.BitmapUtil;

class VideoMsgFactoryListener implements SlothMsgFactory.OnVideoMsgCreated {

    final ImChatActivity activity;

    final String localPath;

    VideoMsgFactoryListener(ImChatActivity activity, String localPath) {
        this.activity = activity;
        this.localPath = localPath;
    }

    @Override
    public void onSucceed(SlothMsg msg, String coverPath) {
        if (msg != null) {
            activity.checkStateThen(new VideoMsgReadyCallback(this, msg, coverPath));
            return;
        }
        BitmapUtil.showToastResId(R.string.video_msg_create_failed);
    }
}
