/*
 * Reacts to the end of an UploadQueueManager video upload and registers the movie with the server,
 * choosing the route by the type of the result. A JSON result is parsed for its resource id and
 * posted to upload_movie_file with tag, auth type, title and intro, and MovieSubmitCallback
 * reports the outcome. A CosUploadResult needs a cover first: one frame is extracted and uploaded
 * through CosUploader, and CoverUploadCallback then calls submitMovieInfo.
 */
package com.fenvirel.chatroom.cinema;

import app.upload.UploadTask;

import com.alibaba.fastjson.JSON;
import com.cyranor.video.utils.VideoInfoUtils;
import com.fenvirel.cos.model.CosUploadResult;
import com.fenvirel.social.model.VideoUploadReturnModel;
import com.fenvirel.web.ApiRequest;

import app.cloud.CosUploader;
import app.crypto.VideoHomePaths;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.FileSelectUtils;

class VideoUploadCallback implements UploadTask.UploadCallback {
    final MoviePublishActivity activity;
    final long tagId;
    final int authType;
    final String title;
    final String intro;
    final String videoPath;

    VideoUploadCallback(MoviePublishActivity activity, long tagId, int authType, String title, String intro, String videoPath) {
        this.activity = activity;
        this.tagId = tagId;
        this.authType = authType;
        this.title = title;
        this.intro = intro;
        this.videoPath = videoPath;
    }

    @Override
    public void onFinished(boolean isSuccess, Object result) {
        // A failed upload, or a result of any other type, is ignored without a message.
        if (isSuccess) {
            if (result instanceof JSON) {
                VideoUploadReturnModel returnModel = JSON.parseObject(result.toString(), VideoUploadReturnModel.class);
                ApiRequest req = new ApiRequest("api/space/upload_movie_file");
                req.addParam("r_id", returnModel.getId());
                req.addParam("type", tagId);
                req.addParam("auth_type", authType);
                req.addParam("name", title);
                req.addParam("intro", intro);
                req.setCallback(new MovieSubmitCallback(this)).sendRequest(1);
            } else if (result instanceof CosUploadResult) {
                BitmapUtil.runOnWorker(() -> {
                    String url = ((CosUploadResult) result).getUrl();
                    String videoName = FileSelectUtils.getFileNameFromPath(videoPath);
                    // The cover name is the video name with dots turned into underscores, so
                    // clip.mp4 gives clip_mp4.jpg; a path with no name falls back to the current
                    // time plus _video.
                    String fileName = CommonUtils.isNotEmptyText(videoName) ? videoName.replace('.', '_') : (System.currentTimeMillis() + "_video");
                    String deletePtpPictuteFile = VideoHomePaths.deletePtpPictureFile(fileName + ".jpg");
                    boolean isSuccess1 = VideoInfoUtils.getVideoCover(activity, videoPath, deletePtpPictuteFile);
                    if (isSuccess1) {
                        CosUploader.uploadImage(deletePtpPictuteFile, new CoverUploadCallback(VideoUploadCallback.this, videoPath, url, title, intro));
                    } else {
                        // When no frame can be extracted, the movie is still submitted with a
                        // single space as cover URL; this route sends no tag or auth type.
                        activity.submitMovieInfo(videoPath, " ", url, title, intro);
                    }
                });
            }
        }
    }

    @Override
    public void onProgress(long numBytes, long totalBytes) {
    }
}
