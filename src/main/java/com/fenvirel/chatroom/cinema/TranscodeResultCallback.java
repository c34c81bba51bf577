/*
 * Links the cover step of the transcode path to the upload. Once generateVideoCover answers, it
 * uploads the transcoded output rather than the original file, with the carried title, intro and
 * mode.
 */
package com.fenvirel.chatroom.cinema;

class TranscodeResultCallback implements MoviePublishActivity.VideoCoverCallback {
    final TranscodeCallback transcodeCallback;
    final String outputPath;
    final String title;
    final String intro;
    final int mode;
    final int remindSetting;

    TranscodeResultCallback(TranscodeCallback transcodeCallback, String outputPath, String title, String intro, int mode, int remindSetting) {
        this.transcodeCallback = transcodeCallback;
        this.outputPath = outputPath;
        this.title = title;
        this.intro = intro;
        this.mode = mode;
        this.remindSetting = remindSetting;
    }

    @Override
    public void onCompleted(boolean uploaded) {
        MoviePublishActivity moviePublishActivity = this.transcodeCallback.activity;
        String path = this.outputPath;
        String videoTitle = this.title;
        String videoIntro = this.intro;
        // tagId is read from the activity at this point, so a tag picked after the publish tap but
        // before the cover answer is the one sent.
        long tagId = this.transcodeCallback.activity.tagId;
        int authType = this.mode;
        // 4 when the cover passed audit, otherwise 2.
        int clipMode = uploaded ? 4 : 2;
        // remind is false because onClick already showed the reminder for this path.
        moviePublishActivity.uploadVideo(path, videoTitle, videoIntro, tagId, authType, clipMode, false, this.remindSetting);
    }
}
