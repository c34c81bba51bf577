/*
 * Runs a single background worker that drains a shared queue of room messages, uploading each
 * image message's local file one at a time and reporting each result to one static picture
 * listener. It also offers static helpers to download a message's file and to upload a file.
 * deliverTask and deliverTasks enqueue and then call startUploadTask, which starts a worker on
 * SlothChat's imDbOperaThreadPool only when none is running. The worker peeks the head, uploads
 * and waits for the callback, then polls, so a message stays queued until it is handled; the
 * worker ends through finishIfQueueEmpty.
 */
package com.fenvirel.im.chat.chatroombodys;

import app.callback.DownloadCallback;

import app.util2.Logger;

import app.crypto.AesCipher;

import app.util2.BitmapUtil;
import app.util2.ImageUploader;
import app.util2.StringUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.AppConfig;
import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.table.RoomSlothMsg;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.utils.BigFileUploadUtils;
import com.fenvirel.web.ApiRequest;
import com.fenvirel.web.NetWorkManager;

import app.upload.UploadTask;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingDeque;

public class RoomSlothMsgUploadManager {
    private static RoomSlothMsgUploadManager instance;
    /**
     * The queue is static and created lazily, so all callers share it; getSlothMsgs creates it on
     * first use.
     */
    private static LinkedBlockingDeque<RoomSlothMsg> slothMsgs;
    /**
     * Set before an image upload starts and cleared by the upload callback, while the worker polls
     * it to wait. It is volatile so the worker sees the write made on the callback's thread.
     */
    private static volatile boolean isUploading;
    /**
     * Guarded by this instance's lock. It is true from worker start until finishIfQueueEmpty sees
     * an empty queue, which keeps at most one worker loop running.
     */
    private boolean isTaskRunning = false;

    public static synchronized RoomSlothMsgUploadManager getInstance() {
        if (instance == null)
            instance = new RoomSlothMsgUploadManager();
        return instance;
    }

    public static synchronized LinkedBlockingDeque<RoomSlothMsg> getSlothMsgs() {
        if (slothMsgs == null)
            slothMsgs = new LinkedBlockingDeque<>();
        return slothMsgs;
    }

    public synchronized void deliverTask(RoomSlothMsg imInfo) {
        if (slothMsgs == null) slothMsgs = new LinkedBlockingDeque<>();
        slothMsgs.add(imInfo);
        startUploadTask();
    }

    public synchronized void deliverTasks(ArrayList<RoomSlothMsg> imInfos) {
        if (slothMsgs == null) slothMsgs = new LinkedBlockingDeque<>();
        slothMsgs.addAll(imInfos);
        startUploadTask();
    }

    private static OnDataResultListener pictureListener;

    /**
     * Only the first non-null listener is kept; later calls are ignored once one is set.
     */
    public static void setPictureListener(OnDataResultListener listener) {
        if (pictureListener == null) pictureListener = listener;
    }

    /**
     * 开始上传任务，逐个上传队列中的图片消息
     */
    private synchronized void startUploadTask() {
        // Returns without starting anything while a worker is running; that worker reaches newly
        // added items because it checks the queue again before ending.
        if (isTaskRunning() || getSlothMsgs() == null || getSlothMsgs().isEmpty())
            return;
        setIsTaskRunning(true);
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                do {
                    Logger.print("sloth,------开始一个上传任务！");
                    RoomSlothMsg slothMsg = getSlothMsgs().peek();
                    MessageChatRoomBody chatBody = slothMsg.gainBody();
                    if (chatBody != null && (chatBody instanceof RoomMsgImage)) {
                        isUploading = true;
                        ImageUploader.uploadPath(((RoomMsgImage) chatBody).getLocal_url(), true, 0, new NetWorkManager.ResultCallback() {
                            @Override
                            public void onResult(boolean success, Object result) {
                                if (pictureListener != null)
                                    pictureListener.onResult(success, result, slothMsg);
                                isUploading = false;
                            }
                        });
                        // wait until the upload callback has fired
                        while (isUploading) {
                            Logger.print("sloth,------isUploading: " + isUploading + "---sleep 300ms");
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        Logger.print("sloth,------isUploading: " + isUploading + "---sleep 完成");
                    }
                    // The head is removed only after its upload callback has fired, so the message
                    // that peek returned is the one handled. Failed uploads are removed too, with
                    // the failure going only to the listener, and non-image messages are dropped
                    // here without an upload.
                    getSlothMsgs().poll();
                } while (!finishIfQueueEmpty());
            }
        });
    }

    public synchronized boolean isTaskRunning() {
        return isTaskRunning;
    }

    /**
     * Emptiness is checked and isTaskRunning cleared under the same lock that deliverTask holds.
     * As a result, a task added at any point is either seen by this check or starts a new worker.
     */
    private synchronized boolean finishIfQueueEmpty() {
        if (getSlothMsgs().peek() != null)
            return false;
        isTaskRunning = false;
        return true;
    }

    public synchronized void setIsTaskRunning(boolean isTaskRunning) {
        this.isTaskRunning = isTaskRunning;
    }


    /**
     * 聊天消息上传数据结果回调接口
     */
    public interface OnDataResultListener {
        void onResult(boolean isSuccess, Object responseObj, RoomSlothMsg roomSlothMsg);
    }


    /**
     * Routes the two-argument progress call to the three-argument onLoading with the stored
     * localUrl, so subclasses can override that overload to learn where the file is written.
     */
    public static abstract class ISMDownloadCallBack extends DownloadCallback {
        private String localUrl;

        public void onLoading(long bytesRead, long contentLength, String localUrl) {
            super.onLoading(bytesRead, contentLength);
        }

        public String getLocalUrl() {
            return localUrl;
        }

        public void setLocalUrl(String localUrl) {
            this.localUrl = localUrl;
        }

        @Override
        public void onLoading(long bytesRead, long contentLength) {
            onLoading(bytesRead, contentLength, localUrl);
        }

        @Override
        public void onFailure(int errorCode, String strMsg) {
            super.onFailure(errorCode, strMsg);
        }
    }

    /**
     * The body's content is the download source, and the destination is the cache path
     * NetWorkManager derives from it. That path is stored on the callback before the download is
     * posted to the main thread 200 ms later. A null message or empty content returns without
     * calling the callback.
     */
    public static void downloadRoomFile(RoomSlothMsg roomSlothMsg, final ISMDownloadCallBack callback) {

        if (roomSlothMsg == null) {
            Logger.print("sloth, 所需下载的消息类型不对！");
            return;
        }
        final MessageChatRoomBody body = roomSlothMsg.gainBody();
        if (body == null || body.getContent() == null || body.getContent().length() <= 0) {
            Logger.print("sloth, 下载的地址出错： " + (body == null ? null : body.getContent()));
            return;
        }
        try {
            callback.setLocalUrl(NetWorkManager.getCachePath(body.getContent()));
            BitmapUtil.postToMainDelayed(new Runnable() {
                @Override
                public void run() {
                    NetWorkManager.getManager().downloadFile(callback.getLocalUrl(), body.getContent(), callback);
                }
            }, 200);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.print("sloth, 下载出错！");
        }

    }

    /**
     * 上传文件：语音经接口上传，其他类型走大文件上传
     */
    public static void uploadFile(File file, boolean isAudioType, BigFileUploadUtils.MediaType mediaType, final NetWorkManager.ResultCallback callback) {
        // When the file does not exist, nothing is uploaded and the callback is not called.
        if (file.exists() && file.getAbsolutePath() != null) {
            if (isAudioType) {
                // Audio goes through the API: the params map, including the file, is serialized to
                // JSON, encrypted with AesCipher and URL-encoded into a single params field.
                JSONObject params = new JSONObject();
                params.put("upfile", file);
                params.put("level", 1);// 等级
                params.put("status", 2);
                params.put("time", System.currentTimeMillis());
                if (isAudioType)
                    params.put("is_audio", 1);
                try {
                    params.put("uid", SessionManager.getInstance().getUserId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ApiRequest request = new ApiRequest(ChatConfig.CHAT_FILE_UPLOAD_ADDR);
                try {
                    request.addParam("params", URLEncoder.encode(AesCipher.encrypt(JSON.toJSONString(params), AppConfig.baseKeyOne)));
                } catch (Exception e) {
                }
                request.setCallback(new ApiRequest.RequestCallback2() {
                    @Override
                    public void requestFailed(ApiRequest request, int errorCode, String errorMsg) {
                        callback.onResult(false, null);
                    }

                    @Override
                    public void requestFinished(ApiRequest request) {
                        // Any non-empty response body counts as success and is passed on as the
                        // result string.
                        String data = request.getData();
                        if (StringUtil.isNotEmpty(data)) {
                            callback.onResult(true, data);
                            return;
                        }
                        callback.onResult(false, null);
                    }
                }).sendRequest(1);
            } else {
                // Other media go through BigFileUploadUtils; progress is ignored, and only the
                // final result is forwarded, when a callback is given.
                BigFileUploadUtils.uploadFile(file.getAbsolutePath(), mediaType, 0, new UploadTask.UploadCallback() {
                    @Override
                    public void onProgress(long transferredBytes, long totalBytes) {

                    }

                    @Override
                    public void onFinished(boolean isSuccess, Object result) {
                        if (callback != null)
                            callback.onResult(isSuccess, result);
                    }
                });
            }
        }
    }

}
