/*
 * Drives the transcode-first publish path used when chooseMode is 2. After a successful transcode
 * with a readable output, the output is added to the media database and passed to
 * MoviePublishActivity.generateVideoCover. That answer reaches TranscodeResultCallback and then
 * uploadVideo. Title, intro, mode and remindSetting are captured at tap time and carried along
 * unchanged.
 */
package com.fenvirel.chatroom.cinema;

import android.util.Log;

import com.cyranor.media.VideoInfo;
import com.cyranor.video.utils.MediaRenderProcess;
import com.cyranor.video.utils.VideoInfoUtils;
import com.fenvirel.synchfun.R;

import app.util2.BitmapUtil;
import app.util2.ToastUtils;

class TranscodeCallback implements MediaRenderProcess.OnRenderCallBack {
    final MoviePublishActivity activity;
    final String title;
    final String intro;
    final int mode;
    final int remindSetting;

    TranscodeCallback(MoviePublishActivity moviePublishActivity, String title, String intro, int mode, int remindSetting) {
        this.activity = moviePublishActivity;
        this.title = title;
        this.intro = intro;
        this.mode = mode;
        this.remindSetting = remindSetting;
    }

    @Override
    public void onFinished(int code, String outputPath) {
        Log.d("devlog", "TranscodeQueueUtils onFinished 转码进度 code: " + code + " outPutVideoPath: " + outputPath);
        // Only code 0 with a positive output duration counts as success; a failed transcode, a
        // null VideoInfo or a zero duration ends with toast Ir and no upload.
        if (code == 0) {
            VideoInfo videoInfo = VideoInfoUtils.getVideoInfo(outputPath);
            if (videoInfo != null && videoInfo.duration > 0) {
                // The duration here is divided by 1,000, while submitMovieInfo divides by
                // 1,000,000.
                VideoInfoUtils.addVideoToMediaDb(activity.getApplicationContext(), outputPath, videoInfo.duration / 1000);
                BitmapUtil.runOnWorker(() -> {
                    activity.generateVideoCover(outputPath, new TranscodeResultCallback(TranscodeCallback.this, outputPath, title, intro, mode, remindSetting));
                    ToastUtils.show(R.string.Hr);
                });
                return;
            }
        }
        ToastUtils.show(R.string.Ir);
    }

    @Override
    public void onProcess(int code, int progress) {
        Log.d("devlog", "TranscodeQueueUtils onProcess 转码进度: " + progress);
        // Toast Jr shows only when the reported progress equals exactly 3.
        if (progress == 3) {
            ToastUtils.show(R.string.Jr);
        }
    }
}
