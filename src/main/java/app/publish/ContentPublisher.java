/*
 * Uploads media or list items in the background and posts uploaded content to the publish API.
 * uploadMedia starts three uploads from one worker thread (cover or video thumbnail, video,
 * frame), and each completion bumps shared atomic counters. checkUploadState turns those counters
 * into pending, all succeeded or finished with a failure, so the caller's callback fires when all
 * three have reported. uploadList hands its items to ListUploadTask, which uploads them one at a
 * time. publishContent sends the uploaded URLs and model fields as one request.
 */
package app.publish;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import app.util2.CommonUtils;
import app.util2.ImageUploader;

import com.alibaba.fastjson.JSONObject;
import com.fenvirel.screenwall.model.SSWallContentModel;
import com.fenvirel.utils.BigFileUploadUtils;
import com.fenvirel.web.ApiRequest;
import com.fenvirel.web.NetWorkManager;

import app.upload.UploadTask;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ContentPublisher {

    /**
     * Entries of list are overwritten in place with upload results, so the list must support set
     * and becomes the result.
     */
    public static void uploadList(List list, NetWorkManager.ResultCallback callback) {
        // Counters are created per call and reach every item callback through the task.
        AtomicInteger successCount = new AtomicInteger(0);
        AtomicInteger failCount = new AtomicInteger(0);
        ListUploadTask task = new ListUploadTask(list.size(), list, callback, successCount, failCount);
        // A new thread is used because the task blocks between items, waiting for each upload to
        // finish.
        new Thread(task).start();
    }

    /**
     * When coverPath is empty, or for HLS previews, a thumbnail taken from the video replaces the
     * cover. Success delivers a three-entry String array ordered cover, video, frame.
     */
    public static void uploadMedia(String coverPath, String videoPath, String framePath, boolean isHlsPreview, NetWorkManager.ResultCallback callback) {
        new Thread(() -> {
            AtomicInteger successCount = new AtomicInteger(0);
            AtomicInteger failCount = new AtomicInteger(0);
            // Slots are fixed by index so results keep their order whatever order the uploads
            // finish in; the loop index is copied into finalI for use inside the callbacks.
            final String[] result = new String[3];
            for (int i = 0; i < 3; i++) {
                final int finalI = i;
                if (i == 0) {
                    if (isHlsPreview || CommonUtils.isEmptyText(coverPath)) {
                        // MINI_KIND asks the platform for a small thumbnail taken from the video
                        // file.
                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
                        ImageUploader.uploadBitmap(bitmap, 0, new NetWorkManager.ResultCallback() {
                            @Override
                            public void onResult(boolean success, Object obj) {
                                if (success) {
                                    result[finalI] = obj.toString();
                                    successCount.incrementAndGet();
                                } else {
                                    failCount.incrementAndGet();
                                }
                                // Total is 3. For example, success, success, failure leaves counts
                                // 2 and 1, sum 3, so the state is -1 and the callback gets false
                                // and null; after one or two reports it returns 0 and nothing is
                                // sent.
                                int ret = checkUploadState(successCount, failCount, 3);
                                if (ret > 0) {
                                    //成功
                                    callback.onResult(true, result);
                                } else if (ret < 0) {
                                    //失败
                                    callback.onResult(false, null);
                                }
                            }
                        });
                    } else {
                        ImageUploader.uploadPath(coverPath, false, 0, new NetWorkManager.ResultCallback() {
                            @Override
                            public void onResult(boolean success, Object obj) {
                                if (success) {
                                    result[finalI] = obj.toString();
                                    successCount.incrementAndGet();
                                } else {
                                    failCount.incrementAndGet();
                                }
                                int ret = checkUploadState(successCount, failCount, 3);
                                if (ret > 0) {
                                    //成功
                                    callback.onResult(true, result);
                                } else if (ret < 0) {
                                    //失败
                                    callback.onResult(false, null);
                                }
                            }
                        });
                    }
                } else if (i == 1) {
                    File file = new File(videoPath);
                    // HLS previews go through the image uploader with its boolean flag set;
                    // otherwise the video goes through the large-file uploader.
                    if (isHlsPreview) {
                        ImageUploader.upload(file, file.getName(), 0, true, new NetWorkManager.ResultCallback() {
                            @Override
                            public void onResult(boolean success, Object obj) {
                                if (success) {
                                    result[finalI] = (String) obj;
                                    successCount.incrementAndGet();
                                } else {
                                    failCount.incrementAndGet();
                                }
                                int ret = checkUploadState(successCount, failCount, 3);
                                if (ret > 0) {
                                    //成功
                                    callback.onResult(true, result);
                                } else if (ret < 0) {
                                    //失败
                                    callback.onResult(false, null);
                                }
                            }
                        });
                    } else {
                        BigFileUploadUtils.uploadFile(videoPath, BigFileUploadUtils.MediaType.MEDIA_TYPE_VIDEO, 0,
                                new UploadTask.UploadCallback() {
                                    @Override
                                    public void onFinished(boolean success, Object obj) {
                                        if (success) {
                                            JSONObject object = (JSONObject) obj;
                                            // The large-file uploader returns a JSON object, and
                                            // only its key field is kept as the video result.
                                            result[finalI] = object.getString("key");
                                            successCount.incrementAndGet();
                                        } else {
                                            failCount.incrementAndGet();
                                        }
                                        int ret = checkUploadState(successCount, failCount, 3);
                                        if (ret > 0) {
                                            //成功
                                            callback.onResult(true, result);
                                        } else if (ret < 0) {
                                            //失败
                                            callback.onResult(false, null);
                                        }
                                    }

                                    // Progress is ignored; only completion affects the counters.
                                    @Override
                                    public void onProgress(long length, long total) {

                                    }
                                });
                    }
                } else {
                    // The third slot is the frame image, uploaded as a plain file.
                    File frameFile = new File(framePath);
                    ImageUploader.upload(frameFile, frameFile.getName(), 0, false, new NetWorkManager.ResultCallback() {
                        @Override
                        public void onResult(boolean success, Object obj) {
                            if (success) {
                                result[finalI] = obj.toString();
                                successCount.incrementAndGet();
                            } else {
                                failCount.incrementAndGet();
                            }
                            int ret = checkUploadState(successCount, failCount, 3);
                            if (ret > 0) {
                                //成功
                                callback.onResult(true, result);
                            } else if (ret < 0) {
                                //失败
                                callback.onResult(false, null);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Returns 0 while fewer than total uploads have reported, 1 once every one succeeded, and -1
     * when all have reported but any failed. For example, with total 3, counts of 3 and 0 give 1,
     * and 1 and 1 give 0.
     */
    static int checkUploadState(AtomicInteger successCount, AtomicInteger failCount, int total) {
        if (successCount.get() + failCount.get() >= total) {
            if (successCount.get() >= total) {
                //成功
                return 1;
            } else {
                //失败
                return -1;
            }
        } else {
            return 0;
        }
    }

    /**
     * Parameters depend on model type: type 1 adds video, frame and cover URLs with dimensions,
     * type 2 sends the cover URL as pictures, and other types send only the common fields.
     */
    public static void publishContent(SSWallContentModel model, NetWorkManager.ResultCallback callback) {
        ApiRequest request=new ApiRequest("api/synch/publish_content");
        request.addParam("type",model.getType());
        request.addParam("title",model.getTitle());
        // Topic is sent only when the model has a non-empty topic name.
        if(CommonUtils.isNotEmptyText(model.getTopicName())){
            request.addParam("topic",model.getTopicName());
        }
        if(model.getType()==1){
            //视频
            request.addParam("video_url",model.getVideoUrl());
            request.addParam("frame_url",model.getFrameUrl());
            request.addParam("cover_url",model.getCoverUrl());
            request.addParam("width",model.getWidth());
            request.addParam("height",model.getHeight());
        }else if(model.getType()==2){
            //图片
            request.addParam("pictures",model.getCoverUrl());
        }
        request.addParam("lng",model.getLng());
        request.addParam("lat",model.getLat());
        request.addParam("top",model.getTop());
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int taskHashCode, String errorMessage) {
                callback.onResult(false,null);
            }

            @Override
            public void requestFinished(ApiRequest request) {
                // On success the callback receives the new content's id from the response data.
                callback.onResult(true,request.getDataObject().getString("id"));
            }
        }).sendRequest(1);
    }

}
