/*
 * Queues outgoing chat messages and uploads their image attachments one after another on a single
 * worker loop, which runs on SlothChat's imDbOperaThreadPool. Each result goes to one static
 * listener, along with the message it belongs to. deliverTask and deliverTasks add to a shared
 * static deque and start the loop if it is idle. The loop peeks at the head, uploads it if it is
 * an image, and waits by polling isUploading until the upload callback clears it. It then removes
 * the head and repeats until finishIfIdle finds the queue empty under the instance lock. Static
 * helpers also download a message attachment or a URL to a chosen local path, and upload a file
 * either as an AES-encrypted form request or through BigFileUploadUtils.
 */
package com.fenvirel.im.chat;

import app.util2.Logger;

import app.crypto.ChatFormatUtils;
import app.crypto.VideoHomePaths;
import app.crypto.AesCipher;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.AppConfig;
import com.fenvirel.im.chat.chatbodys.MsgImage;
import com.fenvirel.im.chat.chatroombodys.RoomMsgVoice;
import com.fenvirel.im.table.RoomSlothMsg;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.utils.BigFileUploadUtils;
import com.fenvirel.web.NetWorkManager;
import com.fenvirel.web.ApiRequest;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingDeque;

import app.callback.DownloadCallback;
import app.upload.UploadTask;
import app.util2.PrefsStore;
import app.util2.CommonUtils;
import app.util2.ImageUploader;
import app.util2.BitmapUtil;

/**
 * 使用后台单线程依次上传消息要发送的图片
 */
public class SlothMsgUploadManager {

    /**
     * Created lazily by getInstance; the upload loop and its running flag live on this single
     * instance.
     */
    private static SlothMsgUploadManager instance;

    /**
     * True from the moment a loop is submitted until finishIfIdle sees an empty queue; read and
     * written only through the synchronized accessors, so at most one loop runs at a time.
     */
    private boolean isTaskRunning = false;
    /**
     * Receives every image upload result; setPictureListener sets it only once, so later
     * registrations are ignored.
     */
    private static OnDataResultListener pictureListener;
    /**
     * Upload queue shared by all callers; the message being uploaded stays at the head until its
     * upload has finished, so the head is always the current or next job.
     */
    private static LinkedBlockingDeque<SlothMsg> slothMsgs;
    /**
     * Set on the worker thread and cleared from the upload callback, which may run on another
     * thread; volatile lets the worker's wait loop see the change.
     */
    private static volatile boolean isUploading = false;


    public synchronized static SlothMsgUploadManager getInstance() {
        if (instance == null) {
            instance = new SlothMsgUploadManager();
        }
        return instance;
    }

    /**
     * Creates the deque on first use, so callers never get null.
     */
    public synchronized static LinkedBlockingDeque<SlothMsg> getSlothMsgs() {

        if (slothMsgs == null) {
            slothMsgs = new LinkedBlockingDeque<>();
        }
        return slothMsgs;
    }

    /**
     * The first non-null listener wins; passing null while none is set leaves it unset.
     */
    public static void setPictureListener(OnDataResultListener pictureListener) {
        if (SlothMsgUploadManager.pictureListener == null) {
            SlothMsgUploadManager.pictureListener = pictureListener;
        }
    }

    /**
     * Appends to the tail and starts the loop if idle; if a loop is already running, it picks this
     * message up on a later turn, because finishIfIdle checks the queue under the same lock.
     */
    public synchronized void deliverTask(SlothMsg slothMsg) {

        if (slothMsgs==null){
            slothMsgs = new LinkedBlockingDeque<>();
        }
        slothMsgs.add(slothMsg);
        startUploadTask();
    }

    /**
     * Same as deliverTask for a batch; the messages are uploaded in list order after anything
     * already queued.
     */
    public synchronized void deliverTasks(ArrayList<SlothMsg> slothMsgTasks) {

        if (slothMsgs==null){
            slothMsgs = new LinkedBlockingDeque<>();
        }
        slothMsgs.addAll(slothMsgTasks);
        startUploadTask();
    }

    /**
     * Returns without doing anything when a loop is running or nothing is queued; the flag is set
     * before submitting, so a second call made before the loop starts cannot submit another loop.
     */
    private synchronized void startUploadTask(){
        if (isTaskRunning() || getSlothMsgs() == null || getSlothMsgs().isEmpty()) {
            return;
        }

        setIsTaskRunning(true);

        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {

                // do-while is safe because the guard above ensured the queue was not empty; peek
                // leaves the message in place while it is processed.
                do {

                    Logger.log("sloth,------\u5f00\u59cb\u4e00\u4e2a\u4e0a\u4f20\u4efb\u52a1\uff01" );

                    final SlothMsg slothMsg = getSlothMsgs().peek();

                    // Messages without an image body skip the upload and are simply removed below.
                    MessageChatBody body = slothMsg.gainBody();
                    if (body != null && body instanceof MsgImage) {

                        // Raised before the upload starts so the wait loop below blocks; if the
                        // callback fires synchronously, it is already false again and the wait
                        // loop is skipped.
                        isUploading = true;

                        String path = ((MsgImage) body).getLocal_url();
                        // Only paths ending in "gif" skip compression: "a.gif" gives false and
                        // "a.jpg" gives true; the check is case-sensitive, so "a.GIF" is
                        // compressed.
                        boolean isNeedCompress = path.endsWith("gif") ? false : true;
                        ImageUploader.uploadPath(path, isNeedCompress, 0, new NetWorkManager.ResultCallback() {
                            @Override
                            public void onResult(boolean success, Object result) {


                                // The message is passed back with the result so the listener can
                                // tell which queued message finished.
                                if (pictureListener != null) {
                                    pictureListener.onResult(success, result, slothMsg);
                                }

                                // Clearing this releases the worker from the wait loop below,
                                // which lets the next message start.
                                isUploading = false;
                            }
                        });

                        // 等待当前图片上传回调完成
                        while (isUploading) {
                            // Blocks the worker, checking every 300 ms, so only one image is in
                            // flight at a time; a callback arriving after 1 s means about four
                            // checks.
                            Logger.log("sloth,------isUploading: " + isUploading + "---sleep 300ms");
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        Logger.log("sloth,------isUploading: " + isUploading + "---sleep \u5b8c\u6210" );
                    }

                    // The head is removed only after its upload has finished, so upload order
                    // matches queue order.
                    getSlothMsgs().poll();

                } while (!finishIfIdle());
            }
        });
    }

    /**
     * Runs under the instance lock that deliverTask also uses: either a message added meanwhile is
     * seen here and the loop continues, or the flag is cleared first and that deliverTask call
     * starts a new loop.
     */
    private synchronized boolean finishIfIdle() {
        if (getSlothMsgs().peek() != null) {
            return false;
        }
        setIsTaskRunning(false);
        return true;
    }


    public synchronized boolean isTaskRunning() {
        return isTaskRunning;
    }

    public synchronized void setIsTaskRunning(boolean isTaskRunning) {
        this.isTaskRunning = isTaskRunning;
    }

    public interface OnDataResultListener {
        void onResult(boolean success, Object data, SlothMsg msg);
    }


    /**
     * Chooses a local path and stores it on the callback, then starts the download on the main
     * thread after 200 ms; the download reads the path back through getLocalUrl. With needCache
     * the path comes from NetWorkManager.getCachePath; otherwise a file name is taken from the URL
     * and placed in the download directory. Any exception, including a rejected name, is logged
     * and no download starts, so the callback hears nothing.
     */
    public static void downloadFile(final String url, boolean needCache, final ISMDownloadCallBack callback) {
        if (CommonUtils.isNotEmptyText(url)) {
            try {
                String fileName;
                if (needCache) {
                    fileName = NetWorkManager.getCachePath(url);
                    callback.setLocalUrl(fileName);
                } else {

                    fileName = ChatFormatUtils.getFileName(url);
                    if (CommonUtils.isEmptyText(fileName)) {
                        // Fallback name used when ChatFormatUtils cannot extract one from the URL.
                        fileName = PrefsStore.nameFromUrl(url);
                    }


                    // Throws an IOException for names that would resolve outside the download
                    // directory; the catch below then skips the download.
                    fileName = resolveDownloadPath(fileName);

                    callback.setLocalUrl(fileName);
                }
                BitmapUtil.postToMainDelayed(new Runnable() {
                    @Override
                    public void run() {

                        NetWorkManager.getManager().downloadFile(callback.getLocalUrl(), url, callback);
                    }
                }, 200);

            } catch (Exception e) {
                e.printStackTrace();
                Logger.log("sloth, \u4e0b\u8f7d\u51fa\u9519\uff01");
            }
        } else {
            Logger.log("sloth, \u6240\u9700\u4e0b\u8f7d\u7684\u6d88\u606f\u7c7b\u578b\u4e0d\u5bf9\uff01");
        }
    }

    /**
     * Joins the name onto the download directory and compares canonical forms. With directory
     * /d/dl, "a.amr" resolves to /d/dl/a.amr and is accepted, while "../x" resolves to /d/x and is
     * rejected. The trailing separator is added so that /d/dl2/x does not pass as being inside
     * /d/dl. The path returned is the joined one, not the canonical one.
     */
    private static String resolveDownloadPath(String name) throws IOException {
        String dirPath = String.valueOf(VideoHomePaths.downloadFilesDir());
        String fullPath = dirPath + File.separator + name;
        String base = new File(dirPath).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!new File(fullPath).getCanonicalPath().startsWith(prefix)) {
            throw new IOException("Invalid file name: " + name);
        }
        return fullPath;
    }

    /**
     * Same path choice and delayed download as the URL overload, but only for messages whose body
     * is a MessageFileBody with a non-empty remote URL; anything else is only logged.
     */
    public static void downloadFile(final SlothMsg slothMsg, boolean needCache, final ISMDownloadCallBack callback) {

        if (slothMsg != null && slothMsg.gainBody() instanceof MessageFileBody) {


            final MessageFileBody msgFile = (MessageFileBody) slothMsg.gainBody();
            if (msgFile != null && msgFile.getRemote_url() != null && msgFile.getRemote_url().length() > 0) {
                try {
                    String fileName;
                    if (needCache) {
                        fileName = NetWorkManager.getCachePath(msgFile.getRemote_url());
                        callback.setLocalUrl(fileName);
                    } else {

                        fileName = ChatFormatUtils.getFileName(msgFile.getRemote_url());
                        if (CommonUtils.isEmptyText(fileName)) {
                            fileName = PrefsStore.nameFromUrl(msgFile.getRemote_url());
                        }

                        fileName = resolveDownloadPath(fileName);

                        callback.setLocalUrl(fileName);
                    }
                    BitmapUtil.postToMainDelayed(new Runnable() {
                        @Override
                        public void run() {

                            NetWorkManager.getManager().downloadFile(callback.getLocalUrl(), msgFile.getRemote_url(), callback);
                        }
                    }, 200);

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log("sloth, \u4e0b\u8f7d\u51fa\u9519\uff01");
                }
            } else {
                Logger.log("sloth, \u4e0b\u8f7d\u7684\u5730\u5740\u51fa\u9519\uff1a "+msgFile.getRemote_url());
            }

        } else {
            Logger.log("sloth, \u6240\u9700\u4e0b\u8f7d\u7684\u6d88\u606f\u7c7b\u578b\u4e0d\u5bf9\uff01");
        }
    }

    /**
     * Always downloads into the cache path, with no needCache choice; the body is cast to
     * RoomMsgVoice without a type check.
     */
    public static void downloadRoomVoiceFile(final RoomSlothMsg slothMsg, final ISMDownloadCallBack callback) {

        if (slothMsg != null) {


            final RoomMsgVoice msgFile = (RoomMsgVoice) slothMsg.gainBody();
            if (msgFile != null && msgFile.getRemote_url() != null && msgFile.getRemote_url().length() > 0) {
                try {
                    String fileName;

                    fileName = NetWorkManager.getCachePath(msgFile.getRemote_url());
                    callback.setLocalUrl(fileName);

                    BitmapUtil.postToMainDelayed(new Runnable() {
                        @Override
                        public void run() {

                            NetWorkManager.getManager().downloadFile(callback.getLocalUrl(), msgFile.getRemote_url(), callback);
                        }
                    }, 200);

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log("sloth, \u4e0b\u8f7d\u51fa\u9519\uff01");
                }
            } else {
                Logger.log("sloth, \u4e0b\u8f7d\u7684\u5730\u5740\u51fa\u9519\uff1a "+(msgFile != null ? msgFile.getRemote_url() : null));
            }

        } else {
            Logger.log("sloth, \u6240\u9700\u4e0b\u8f7d\u7684\u6d88\u606f\u7c7b\u578b\u4e0d\u5bf9\uff01");
        }
    }

    /**
     * Returns without calling the callback when the file does not exist. With oldModel, it sends
     * an encrypted form request and reports the raw response string as success only when that
     * string is non-empty. Otherwise it hands the path and media type to BigFileUploadUtils,
     * ignores progress, and forwards its final result.
     */
    public static void uploadFile(File file, final boolean oldModel, BigFileUploadUtils.MediaType audioTyoe, final NetWorkManager.ResultCallback onDataResultListener){

        if (!file.exists()||file.getAbsolutePath()==null){
            return;
        }

        if (oldModel){
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("upfile", file);
            jsonObject.put("level", 1);
            jsonObject.put("status",2);
            jsonObject.put("time", System.currentTimeMillis());
            try {
                // Failure to read the user id is only printed, so the request still goes out
                // without a uid.
                jsonObject.put("uid", SessionManager.getInstance().getUserId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (oldModel){
                jsonObject.put("is_audio",1);
            }

            ApiRequest serverSideRequest = new ApiRequest(ChatConfig.CHAT_FILE_UPLOAD_ADDR);

            try {
                // The JSON is serialized with fastjson, AES-encrypted with AppConfig.baseKeyOne
                // and URL-encoded into the single "params" field; any exception here is caught,
                // and the request is then sent without that field.
                String encryptStr = JSON.toJSONString(jsonObject);
                serverSideRequest.addParam("params", URLEncoder.encode(AesCipher.encrypt(encryptStr, AppConfig.baseKeyOne)));
            } catch (Exception e) {
            }
            serverSideRequest.setCallback(new ApiRequest.RequestCallback2() {
                @Override
                public void requestFailed(ApiRequest request, int p1, String p2) {
                    // Request failure always reports (false, null); the code and message are not
                    // passed on.
                    onDataResultListener.onResult(false,null);
                }

                @Override
                public void requestFinished(ApiRequest request) {
                    String resString = request.getData();
                    if (CommonUtils.isNotEmptyText(resString)){
                        onDataResultListener.onResult(true,resString);
                    }else {
                        onDataResultListener.onResult(false,null);
                    }
                }
            }).sendRequest(1);
        }else {
            BigFileUploadUtils.uploadFile(file.getAbsolutePath(), audioTyoe, 0, new UploadTask.UploadCallback() {
                @Override
                public void onProgress(long p1, long p2) {
                }

                @Override
                public void onFinished(boolean success, Object result) {

                    if (onDataResultListener!=null){
                        onDataResultListener.onResult(success, result);
                    }


                }
            });
        }

    }

    /**
     * Carries the local path chosen before a download starts. Progress reports from
     * DownloadCallback are routed into the three-argument onLoading, which adds that path;
     * subclasses override that overload to learn where the file was saved.
     */
    public static abstract class ISMDownloadCallBack extends DownloadCallback {
        private String localUrl;

        @Override
        public void onLoading(long total, long current) {
            onLoading(total, current, localUrl);
        }

        /**
         * By default, forwards the progress to DownloadCallback without the path.
         */
        public void onLoading(long total, long current, String localUrl) {
            super.onLoading(total, current);
        }

        public String getLocalUrl() {
            return localUrl;
        }

        @Override
        public void onFailure(int httpCode, String errorMsg) {
            super.onFailure(httpCode, errorMsg);
        }

        public void setLocalUrl(String localUrl) {
            this.localUrl = localUrl;
        }
    }
}
