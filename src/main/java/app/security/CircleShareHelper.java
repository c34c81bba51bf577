/*
 * Posts a social item to one or more circles, uploading local media first when needed. shareMusic,
 * shareImages and shareVideo each check the item type and replace local paths on the content
 * object with uploaded locations. They then hand the model to shareToCircle, which sends one
 * request per target in the list. Image uploads run on a separate thread through ImageUploadTask
 * and UploadResultCallback, which share two AtomicInteger counters and use compareProgress to
 * decide when to report. The caller's BoolResultCallback can fire once per target, and each
 * success also sends a circle-changed broadcast.
 */
package app.security;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSONObject;
import com.fenvirel.social.model.BaseContentModels;
import com.fenvirel.social.model.BaseSocialModel;
import com.fenvirel.social.model.SocialModel;
import com.fenvirel.utils.BigFileUploadUtils;
import com.fenvirel.web.ApiRequest;
import com.fenvirel.web.NetWorkManager;

import app.upload.UploadTask;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.util2.CommonUtils;
import app.util2.ImageUploader;
import app.util2.BroadcastHelper;
import app.util2.JsonUtils;

public abstract class CircleShareHelper {

    // 1 when every item succeeded, -1 when all are done but some failed, 0 while still pending
    static int compareProgress(AtomicInteger ok, AtomicInteger fail, int count) {
        // Example with count 3: ok 2 and fail 1 add up to 3, so the result is -1, while ok 2 and
        // fail 0 give 0. Callers act only on a non-zero result, so the share or the failure is
        // triggered when the last item finishes.
        if (ok.get() + fail.get() >= count) {
            if (ok.get() >= count) return 1;
            else return -1;
        } else {
            return 0;
        }
    }

    /**
     * A null callback is allowed, and the result is then dropped.
     */
    static void notifyShareResult(NetWorkManager.BoolResultCallback callback, boolean res) {
        if (callback != null) {
            callback.onResult(res);
        }

    }

    /**
     * Sends one request per entry of list, so the callback receives one result per entry, and an
     * empty list sends nothing and reports nothing. A String entry is a topic target; any other
     * entry is parsed as a numeric group id. Group targets need the model to be a SocialModel, and
     * the content object must match the model type for img, video, live, link, music and sync.
     */
    public static void shareToCircle(final BaseSocialModel model, final List list, NetWorkManager.BoolResultCallback callback) {
        for (Object object : list) {
            final long groupId = CommonUtils.parseLongObjectOr(object, -1L);
            final boolean isTopic = object instanceof String;
            ApiRequest request = new ApiRequest(isTopic ? "api/sns/add_circle_topic" : "api/sns/add_circle_state");

            String content = model.getContentText();
            // If UTF-8 is unavailable, the unencoded text is kept. The preview cut below works on
            // this percent-encoded form.
            try {
                content = URLEncoder.encode(content, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The full encoded text is added before the topic branch shortens content, so only the
            // preview is truncated.
            request.addParam("content", content);
            request.addParam("type", model.getType());
            if (!isTopic) {
                request.addParam("group_id", groupId);
                request.addParam("permission", ((SocialModel) model).getPermissionString());
            } else {
                request.addParam("is_app", 1);
                request.addParam("resource_circle_id", object);
                request.addParam("title", model.getTitle());
                if (content == null) content = "";
                else if (content.length() > 50) {
                    // The cut can land below 50, so that no escape or multi-byte character is
                    // split.
                    content = content.substring(0, previewCut(content, 50));
                }

                request.addParam("preview", content);
            }

            // Each content type adds its own fields; any other type sends only the common ones.
            if ("img".equals(model.getType())) {
                request.addParam("images", JsonUtils.toJsonArray(((BaseContentModels.ImageContentModels) model.getContentObj()).getImageUrls()).toString());
            } else if ("video".equals(model.getType())) {
                BaseContentModels.VideoContentModels videoContentModels = (BaseContentModels.VideoContentModels) model.getContentObj();
                request.addParam("video_img_url", videoContentModels.getImageUrl());
                request.addParam("video_url", videoContentModels.getVideoUrl());
                request.addParam("video_id", videoContentModels.getVideoId());
            } else if ("live".equals(model.getType())) {
                BaseContentModels.LiveContentModels liveContentModels = (BaseContentModels.LiveContentModels) model.getContentObj();
                request.addParam("live_title", liveContentModels.getTitle());
                request.addParam("live_tags", liveContentModels.getTags());
                request.addParam("live_id", liveContentModels.getLiveId());
                request.addParam("kind", liveContentModels.getType());
            } else if ("link".equals(model.getType())) {
                BaseContentModels.LinkContentModels linkContentModels = (BaseContentModels.LinkContentModels) model.getContentObj();
                request.addParam("link_title", linkContentModels.getTitle());
                request.addParam("link_icon", linkContentModels.getIconUrl());
                request.addParam("link_url", linkContentModels.getLinkUrl());
            } else if ("music".equals(model.getType())) {
                BaseContentModels.AudioContentModels linkContentModels = (BaseContentModels.AudioContentModels) model.getContentObj();
                request.addParam("music_id", linkContentModels.getAudioId());
                // A negative audio id also sends the name and path, plus the singer when it is
                // non-empty; otherwise only the id goes out.
                if (linkContentModels.getAudioId() < 0) {
                    request.addParam("music_name", linkContentModels.getName());
                    request.addParam("music_path", linkContentModels.getUrl());
                    if (CommonUtils.isNotEmptyText(linkContentModels.getAuthor()))
                        request.addParam("music_singer", linkContentModels.getAuthor());
                }
            } else if ("sync".equals(model.getType())) {
                BaseContentModels.RoomContentModels subscribeContentModels = (BaseContentModels.RoomContentModels) model.getContentObj();
                request.addParam("sync_room", subscribeContentModels.getId());
                request.addParam("sync_type", subscribeContentModels.getType());
                request.addParam("sync_title", subscribeContentModels.getTitle());
                request.addParam("sync_message", subscribeContentModels.getIntro());
                request.addParam("sync_icon", subscribeContentModels.getIcon());
                request.addParam("sync_content", subscribeContentModels.getContent());
            }
            // Every request gets its own anonymous callback around the same caller callback, so
            // each target reports separately.
            final NetWorkManager.BoolResultCallback cb = callback;
            request.setCallback(new ApiRequest.RequestCallback2() {
                @Override
                public void requestFinished(ApiRequest request) {
                    notifyShareResult(cb, true);
                    // The target id is sent as a string: the topic string itself, or the group id
                    // in decimal. is_res carries the topic flag, not the request result.
                    broadcastCircleChanged(isTopic ? (String) object : "" + groupId, isTopic);
                }

                @Override
                public void requestFailed(ApiRequest request, int code, String msg) {
                    notifyShareResult(cb, false);
                }
            }).sendRequest(1);
        }
    }
    // moves the cut back so it never splits a percent-escape or a multi-byte UTF-8 character
    private static int previewCut(String s, int max) {
        // Callers pass a string longer than max, so the charAt reads stay in range. Trace: 47
        // plain characters followed by %E4%BD%A0 put '%' at 47 and 50. Indexes 49 and 48 hold '4'
        // and 'E', so end stays 50. Index 50 is '%' followed by 'B', so end drops to 47. There
        // '%E' is a lead byte, and the loop stops.
        int end = max;
        // A '%' in the last one or two kept positions means the escape would be cut to "%" or
        // "%E", so the cut moves back before it.
        if (s.charAt(end - 1) == '%') end -= 1;
        else if (s.charAt(end - 2) == '%') end -= 2;
        while (end >= 3 && s.charAt(end) == '%' && "89AB".indexOf(s.charAt(end + 1)) >= 0) end -= 3;
        return end;
    }

    private static void broadcastCircleChanged(String group_id, boolean res) {
        Intent intent = new Intent("broadcast_action_circle_changed_ivideo");
        intent.putExtra("group_id", group_id);
        intent.putExtra("is_res", res);
        BroadcastHelper.sendPackageBroadcast(intent);
    }


    /**
     * Reports false at once for a non-music model. A URL starting with http is shared as it is;
     * anything else is taken as a local path and uploaded first.
     */
    public static void shareMusic(final BaseSocialModel model, final List list, NetWorkManager.BoolResultCallback callback) {
        if (!model.getType().equals("music")) {
            notifyShareResult(callback, false);
            return;
        }
        BaseContentModels.AudioContentModels audioContentModels = (BaseContentModels.AudioContentModels) model.getContentObj();
        String url = audioContentModels.getUrl();
        if (url.startsWith("http")) {
            shareToCircle(model, list, callback);
            return;
        }
        BigFileUploadUtils.uploadFile(url, BigFileUploadUtils.MediaType.MEDIA_TYPE_MUSIC, 0, new UploadTask.UploadCallback() {
            @Override
            public void onFinished(boolean result, Object obj) {
                if (result) {
                    // The "key" field of the JSON result replaces the local path, and
                    // shareToCircle sends it as music_path when the audio id is negative.
                    String path = ((JSONObject) (obj)).getString("key");
                    audioContentModels.setUrl(path);
                    shareToCircle(model, list, callback);
                } else {
                    notifyShareResult(callback, false);
                }
            }

            @Override
            public void onProgress(long current, long total) {
            }
        });
    }

    /**
     * Reports false for a non-image model. Uploading runs on a new thread, so this method returns
     * before any result arrives.
     */
    public static void shareImages(final BaseSocialModel model, final List list, NetWorkManager.BoolResultCallback callback) {
        if (!model.getType().equals("img")) {
            notifyShareResult(callback, false);
            return;
        }
        // UploadResultCallback overwrites entries of this list by index, and shareToCircle builds
        // the images field from getImageUrls() when it runs.
        final List<String> paths = ((BaseContentModels.ImageContentModels) model.getContentObj()).getImageUrls();

        final AtomicInteger okCount = new AtomicInteger(0);
        final AtomicInteger failCount = new AtomicInteger(0);
        final int count = paths.size();
        ImageUploadTask task = new ImageUploadTask(count, paths, okCount, failCount, model, list, callback);
        new Thread(task).start();
    }

    /**
     * Reports false for a non-video model and shares directly when the URL already starts with
     * http. For a local file it tries a thumbnail first, then uploads the video through
     * ImageUploader when the id is -1 (the result is the URL string). Any other id uses
     * BigFileUploadUtils, whose JSON "key" becomes the new URL.
     */
    public static void shareVideo(final BaseSocialModel model, final List list, NetWorkManager.BoolResultCallback callback) {
        if (!model.getType().equals("video")) {
            notifyShareResult(callback, false);
            return;
        }
        final BaseContentModels.VideoContentModels videoContentModels = (BaseContentModels.VideoContentModels) model.getContentObj();
        String url = videoContentModels.getVideoUrl();
        if (url.startsWith("http")) {
            shareToCircle(model, list, callback);
            return;
        }
        // A null thumbnail or a failed thumbnail upload leaves the image URL unchanged; neither
        // stops the video share.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(url, MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap != null) {
            try {
                // blocks until the thumbnail upload has reported back
                final Object lock = new Object();
                // The flag sits in a one-element array so the anonymous callback can set it.
                // Checking it under the lock in a loop means a callback that fires before wait()
                // is not missed, and a spurious wakeup goes back to waiting.
                final boolean[] done = {false};
                ImageUploader.uploadBitmap(bitmap, 0, new NetWorkManager.ResultCallback() {
                    @Override
                    public void onResult(boolean result, Object object) {
                        if (result) {
                            videoContentModels.setImageUrl((String) object);
                        }
                        synchronized (lock) {
                            done[0] = true;
                            lock.notify();
                        }
                    }
                });
                // The calling thread waits here, so shareVideo must not run on the thread that
                // delivers the upload callback.
                synchronized (lock) {
                    while (!done[0]) {
                        lock.wait();
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and the video upload proceeds without waiting
                // further for the thumbnail.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        File file = new File(url);
        if (!file.exists()) {
            notifyShareResult(callback, false);
            return;
        }
        if (videoContentModels.getVideoId() == -1) {
            ImageUploader.upload(file, file.getName(), 0, true, new NetWorkManager.ResultCallback() {

                @Override
                public void onResult(boolean result, Object object) {
                    if (result) {
                        String filePath = (String) object;

                        videoContentModels.setVideoUrl(filePath);
                        shareToCircle(model, list, callback);
                    } else {
                        notifyShareResult(callback, false);
                    }
                }
            });
        } else {
            BigFileUploadUtils.uploadFile(url, BigFileUploadUtils.MediaType.MEDIA_TYPE_VIDEO, 0, new UploadTask.UploadCallback() {
                @Override
                public void onFinished(boolean result, Object obj) {
                    if (result) {
                        String path = ((JSONObject) (obj)).getString("key");
                        videoContentModels.setVideoUrl(path);
                        shareToCircle(model, list, callback);
                    } else {
                        notifyShareResult(callback, false);
                    }
                }

                @Override
                public void onProgress(long current, long total) {
                }
            });
        }
    }
}
