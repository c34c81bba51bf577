/*
 * Runs two independent work queues, one for file uploads and one for video transcodes, and reports
 * their progress to listeners, the transfer notification and a stored history. Each entry point
 * wraps its input in a Meta, puts it both in a priority queue and in a visible list, notifies
 * everyone, and then dispatches. Dispatch takes the head of the queue only while fewer than four
 * uploads, or no transcode, are running. Every completion path sets the final state, saves
 * history, drops the item from its list, reports the new size and then frees its slot. Freeing the
 * slot dispatches again, so the queue drains as slots open up. The running counts are shared state
 * and are guarded by the instance monitor together with countLock or transcodeLock.
 */
package com.fenvirel.transfer;

import com.alibaba.fastjson.JSON;
import com.cyranor.video.utils.DefaultFileUtils;
import com.cyranor.video.utils.MediaRenderProcess;
import com.cyranor.video.utils.VideoTranscodeManager;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.cos.model.CosUploadResult;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.transfer.model.JsonMeta;
import com.fenvirel.transfer.model.Meta;
import com.fenvirel.utils.BigFileUploadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

import app.cloud.CosUploader;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.PrefsStore;

import app.upload.UploadTask;

/**
 * 上传队列管理器，以及列表状态监听器
 *
 */
public class UploadQueueManager {
    /**
     * Created lazily by getInstance and kept for the life of the process, so all callers share one
     * set of queues, lists and listeners.
     */
    private static UploadQueueManager instance;
    /**
     * Guards uploadingCount for both the increment and the decrement, which also run under the
     * instance monitor. transcodeLock below plays the same role for transcodingCount.
     */
    private static final Object countLock = new Object();
    private static final Object transcodeLock = new Object();

    /**
     * 变化监听器
     */
    public interface MetaChangeListener {
        /**
         * Receives the same mutable Meta object on every state or progress change, so a listener
         * reads its current fields rather than a snapshot.
         */
        void onMetaChanged(Meta meta);
    }

    /**
     * 队列监听
     */
    public interface QueueListener {

        /**
         * Receives the size of uploadList or transcodeList, which counts every request added and
         * not yet finished, whether it is running or still waiting.
         */
        void onQueueSizeChanged(int size);

        /**
         * In this class the first argument is the item's getName() for uploads or
         * getTranscodeName() for transcodes. The percent is above zero and only ever rises for a
         * given item.
         */
        void onItemProgress(String md5, int progress);

    }


    /**
     * Holds upload requests that have not started yet. Order comes from Meta's own comparison, and
     * only dispatchUpload removes entries.
     */
    private final PriorityBlockingQueue uploadQueue = new PriorityBlockingQueue();

    /**
     * Holds every upload request from uploadFiles until its finish callback runs. Its size, not
     * the queue size, is what listeners and the notification see.
     */
    protected List uploadList = new ArrayList();

    QueueListener uploadListener;

    /**
     * Counts uploads currently running. dispatchUpload keeps it below four before starting
     * another.
     */
    private int uploadingCount = 0;

    private final PriorityBlockingQueue transcodeQueue = new PriorityBlockingQueue();

    protected List transcodeList = new ArrayList();

    private QueueListener transcodeListener;

    /**
     * Volatile because getTranscodeCount and getTranscodePending read it without taking any lock.
     */
    private volatile int transcodingCount = 0;

    /**
     * Change listeners for upload items. transcodeListeners holds those for transcode items, and
     * each list is called in insertion order.
     */
    private List metaListeners = new ArrayList();
    private List transcodeListeners = new ArrayList();

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized UploadQueueManager getInstance() {
        if (instance == null) {
            instance = new UploadQueueManager();
        }
        return instance;
    }

    private synchronized int getUploadingCount() {
        return uploadingCount;
    }

    /**
     * Holds both the instance monitor and countLock, matching onUploadFinished's decrement, so no
     * two count updates interleave.
     */
    private synchronized void incrementUploadCount() {
        synchronized (countLock) {
            uploadingCount++;
        }
    }

    private synchronized void incrementTranscodeCount() {
        synchronized (transcodeLock) {
            transcodingCount++;
        }
    }


    public void addMetaListener(MetaChangeListener listener) {
        metaListeners.add(listener);
    }

    public void addTranscodeListener(MetaChangeListener listener) {
        transcodeListeners.add(listener);
    }

    public void setUploadListener(QueueListener listener) {
        this.uploadListener = listener;
    }

    public void setTranscodeListener(QueueListener listener) {
        this.transcodeListener = listener;
    }

    public void removeMetaListener(MetaChangeListener listener) {
        this.metaListeners.remove(listener);
    }

    public void removeTranscodeListener(MetaChangeListener listener) {
        this.transcodeListeners.remove(listener);
    }


    /**
     * Serializes the path list to JSON for the Meta and maps the enum through mediaTypeToInt. The
     * request is queued and listed, marked state 1, and announced; dispatchUpload may then start
     * it at once if fewer than four uploads are running.
     */
    public void uploadFiles(List filePaths, BigFileUploadUtils.MediaType mediaType, int uploadType, UploadTask.UploadCallback callback) {
        Meta request = new Meta(JSON.toJSONString(filePaths), mediaTypeToInt(mediaType), uploadType, callback);
        uploadQueue.add(request);
        uploadList.add(request);
        request.setState(1);
        TransferNotificationManager.getInstance().showUploadNotification();
        TransferNotificationManager.getInstance().updateUploadProgress(uploadList.size());
        if (uploadListener != null) {
            uploadListener.onQueueSizeChanged(uploadList.size());
        }
        notifyUploadChanged(request);
        dispatchUpload();
    }

    // 开始转码
    public void transcodeVideo(String srcPath, String destPath, MediaRenderProcess.OnRenderCallBack callback) {
        // The path list always has exactly two entries, source then destination. dispatchTranscode
        // checks for that shape and splits it back apart.
        List filePaths = new ArrayList();
        filePaths.add(srcPath);
        filePaths.add(destPath);
        Meta request = new Meta(JSON.toJSONString(filePaths), 4, 3, callback, 0);
        // Marked state 1 before it is queued, so a dispatch that picks it up at once already sees
        // the waiting state. The first onProcess then moves it to 2.
        request.setState(1);
        transcodeQueue.add(request);
        transcodeList.add(request);
        TransferNotificationManager.getInstance().showTranscodeNotification();
        TransferNotificationManager.getInstance().updateTranscodeProgress(transcodeList.size());
        if (transcodeListener != null) {
            transcodeListener.onQueueSizeChanged(transcodeList.size());
        }
        // Announces the new request to the transcode listeners before dispatching. If no transcode
        // is running, dispatchTranscode starts this request on the same call.
        notifyTranscodeChanged(request);
        dispatchTranscode();
    }


    /**
     * Calls each transcode listener synchronously on the caller's thread. A listener that throws
     * stops the loop, and the exception reaches the code that notified.
     */
    private void notifyTranscodeChanged(Meta meta) {
        for (MetaChangeListener listener : (List<MetaChangeListener>) transcodeListeners) {
            listener.onMetaChanged(meta);
        }
    }

    final void notifyUploadChanged(Meta meta) {
        for (MetaChangeListener listener : (List<MetaChangeListener>) metaListeners) {
            listener.onMetaChanged(meta);
        }
    }


    /**
     * Gives the stored integer for an enum value: image 0, video 1, music 2, with
     * GROUP_UNKNOWN_FILE and any other constant giving 3. Switching on a null type throws
     * NullPointerException.
     */
    public int mediaTypeToInt(BigFileUploadUtils.MediaType type) {
        switch (type) {
            case MEDIA_TYPE_IMAGE:
                return 0;
            case MEDIA_TYPE_VIDEO:
                return 1;
            case MEDIA_TYPE_MUSIC:
                return 2;
            case GROUP_UNKNOWN_FILE:
            default:
                return 3;

        }
    }

    /**
     * Reverses mediaTypeToInt for 0 to 3. Any other integer falls back to MEDIA_TYPE_IMAGE instead
     * of failing, so only those four values round-trip.
     */
    public BigFileUploadUtils.MediaType intToMediaType(int type) {
        switch (type) {
            case 0:
                return BigFileUploadUtils.MediaType.MEDIA_TYPE_IMAGE;
            case 1:
                return BigFileUploadUtils.MediaType.MEDIA_TYPE_VIDEO;
            case 2:
                return BigFileUploadUtils.MediaType.MEDIA_TYPE_MUSIC;
            case 3:
                return BigFileUploadUtils.MediaType.GROUP_UNKNOWN_FILE;
            default:
                return BigFileUploadUtils.MediaType.MEDIA_TYPE_IMAGE;

        }
    }


    /**
     * Starts at most one queued upload per call. With four already running it only logs, and the
     * request waits until a finishing upload calls onUploadFinished, which dispatches again. Each
     * path picks an uploader and attaches callbacks that end in onUploadFinished, releasing the
     * slot counted here.
     */
    private synchronized void dispatchUpload() {
        if (getUploadingCount() < 4) {
            if (uploadQueue.isEmpty()) {
                Logger.debug("UploadQueueUtils: no request exist");
                return;
            }
            final Meta meta;
            try {
                // Does not block in practice, because the queue was just seen non-empty and the
                // only remover, this synchronized method, holds the monitor.
                meta = (Meta) uploadQueue.take();
                incrementUploadCount();
                Logger.debug("UploadQueueUtils: filePaths: %s add to upload queue", meta.getFilePaths());
            } catch (InterruptedException e) {
                Logger.error("UploadQueueUtils: add to upload queue failed for reason %s", e);
                return;
            }

            // A single path is uploaded as one file, either through CosUploader or through
            // BigFileUploadUtils. Two or more paths go to BigFileUploadUtils.uploadFiles as one
            // combined request.
            if (meta.getFilePaths().size() == 1) {
                // Upload type 4 first tries CosUploader with the session's activity. Its onResult
                // decides between success, a fallback upload, or failure.
                if (meta.getUploadType() == 4) {
                    CosUploader.uploadWithCredentials(SessionManager.getInstance().getActivity(), meta.getFilePaths().get(0),
                            new CosUploader.UploadCallback() {

                                @Override
                                public void onResult(int uploadWay, Object o) {
                                    // uploadWay 1 means success with a URL string in o, and 2
                                    // triggers the BigFileUploadUtils fallback below. Any other
                                    // value is treated as a failure.
                                    if (uploadWay == 1) {
                                        String videoUrl = (String) o;
                                        // Wraps the returned URL in a CosUploadResult so the
                                        // caller's listener gets a result object rather than a
                                        // bare string.
                                        CosUploadResult result = new CosUploadResult();
                                        result.setUrl(videoUrl);

                                        Logger.log("upload......onFinished  onFinished: " + uploadWay + "   videoUrl: " + videoUrl);
                                        BitmapUtil.showToast("上传成功");
                                        // The caller's listener is told before the Meta is marked
                                        // done. After that the state change, history save, list
                                        // removal and slot release follow in the same order as the
                                        // other completion paths.
                                        meta.getOnResultListener().onFinished(true, result);
                                        meta.setProgress(100);
                                        meta.setState(3);
                                        meta.setUploadTime(System.currentTimeMillis());
                                        notifyUploadChanged(meta);
                                        saveHistory(meta);
                                        uploadList.remove(meta);
                                        if (uploadListener != null) {
                                            uploadListener.onQueueSizeChanged(uploadList.size());
                                        }
                                        onUploadFinished();
                                    } else if (uploadWay == 2) {
                                        // The fallback runs on a worker thread and keeps the slot
                                        // that was counted when this request was taken. Only its
                                        // own onFinished calls onUploadFinished, so the slot is
                                        // released once per request.
                                        BitmapUtil.runOnWorker(() -> {
                                            // The upload type is changed to 2 before the fallback
                                            // call, so both that upload and the history saved
                                            // afterwards record type 2 instead of 4.
                                            meta.setUploadType(2);
                                            BigFileUploadUtils.uploadFile(meta.getFilePaths().get(0), intToMediaType(meta.getMediaType()),
                                                    meta.getUploadType(), new UploadTask.UploadCallback() {

                                                        @Override
                                                        public void onFinished(boolean isSucceed, Object result) {
                                                            // The caller hears the outcome first, whether
                                                            // success or failure. Then the Meta gets state 3
                                                            // with progress 100 and a timestamp, or state 4.
                                                            meta.getOnResultListener().onFinished(isSucceed, result);
                                                            if (isSucceed) {
                                                                meta.setProgress(100);
                                                                meta.setState(3);
                                                                meta.setUploadTime(System.currentTimeMillis());
                                                                notifyUploadChanged(meta);
                                                            } else {
                                                                meta.setState(4);
                                                                notifyUploadChanged(meta);
                                                            }
                                                            saveHistory(meta);
                                                            uploadList.remove(meta);

                                                            if (uploadListener != null) {
                                                                uploadListener.onQueueSizeChanged(uploadList.size());
                                                            }
                                                            onUploadFinished();
                                                        }

                                                        @Override
                                                        public void onProgress(long current, long total) {
                                                            // The first progress report moves a waiting request
                                                            // (state 1) to running (state 2). Later reports
                                                            // leave the state alone.
                                                            if (meta.getState() == 1) {
                                                                meta.setState(2);
                                                            }
                                                            // The caller's own listener gets every raw report,
                                                            // because this call comes before the check that
                                                            // drops reports which do not raise the percent.
                                                            meta.getOnResultListener().onProgress(current, total);
                                                            meta.setTotalFileSize(total);
                                                            meta.setCurrentFileSize(current);
                                                            // Percent is computed as current times 100 divided
                                                            // by total. For example, total 5000 and current 1250
                                                            // give 125000 / 5000 = 25. Integer division
                                                            // truncates, so the value only reaches 100 once
                                                            // current equals total.
                                                            int progress = total > 0 ? (int) (current * 100 / total) : 0;
                                                            // Skips reports that do not raise the stored
                                                            // percent, so listeners see each percent at most
                                                            // once and 0% is never announced.
                                                            if (progress <= meta.getProgress()) {
                                                                return;
                                                            }
                                                            meta.setProgress(progress);
                                                            notifyUploadChanged(meta);
                                                            if (uploadListener != null && progress > 0) {
                                                                uploadListener.onItemProgress(meta.getName(), progress);
                                                            }
                                                        }
                                                    });
                                        });
                                    } else {
                                        // Covers every uploadWay other than 1 and 2. The request
                                        // is marked state 4 and recorded, but the caller's
                                        // onFinished is not called on this path.
                                        BitmapUtil.showToast("上传失败");
                                        meta.setState(4);
                                        notifyUploadChanged(meta);
                                        saveHistory(meta);
                                        uploadList.remove(meta);
                                        if (uploadListener != null) {
                                            uploadListener.onQueueSizeChanged(uploadList.size());
                                        }
                                        onUploadFinished();
                                    }

                                }

                                @Override
                                public void onProgress(long current, long total) {
                                    // The same progress handling as the fallback path, applied to
                                    // reports coming from CosUploader.
                                    if (meta.getState() == 1) {
                                        meta.setState(2);
                                    }
                                    meta.getOnResultListener().onProgress(current, total);
                                    meta.setTotalFileSize(total);
                                    meta.setCurrentFileSize(current);
                                    // A total of 0 gives 0 rather than dividing by zero. The
                                    // multiplication is done in long because current is a long.
                                    int progress = total > 0 ? (int) (current * 100 / total) : 0;
                                    if (progress <= meta.getProgress()) {
                                        return;
                                    }
                                    meta.setProgress(progress);
                                    notifyUploadChanged(meta);
                                    if (uploadListener != null && progress > 0) {
                                        uploadListener.onItemProgress(meta.getName(), progress);
                                    }
                                }

                            });
                } else {
                    // Single-file upload for any upload type except 4, passing the stored media
                    // type back through intToMediaType.
                    BigFileUploadUtils.uploadFile(meta.getFilePaths().get(0), intToMediaType(meta.getMediaType()),
                            meta.getUploadType(), new UploadTask.UploadCallback() {

                                @Override
                                public void onFinished(boolean isSucceed, Object result) {
                                    // The caller hears the result before the state is set. Every
                                    // outcome then saves history, removes the item from the list
                                    // and frees the slot.
                                    meta.getOnResultListener().onFinished(isSucceed, result);
                                    if (isSucceed) {
                                        meta.setProgress(100);
                                        meta.setState(3);
                                        meta.setUploadTime(System.currentTimeMillis());
                                        notifyUploadChanged(meta);
                                    } else {
                                        meta.setState(4);
                                        notifyUploadChanged(meta);
                                    }
                                    saveHistory(meta);
                                    uploadList.remove(meta);

                                    if (uploadListener != null) {
                                        uploadListener.onQueueSizeChanged(uploadList.size());
                                    }
                                    onUploadFinished();
                                }

                                @Override
                                public void onProgress(long current, long total) {
                                    if (meta.getState() == 1) {
                                        meta.setState(2);
                                    }
                                    meta.getOnResultListener().onProgress(current, total);
                                    meta.setTotalFileSize(total);
                                    meta.setCurrentFileSize(current);
                                    int progress = total > 0 ? (int) (current * 100 / total) : 0;
                                    if (progress <= meta.getProgress()) {
                                        return;
                                    }
                                    meta.setProgress(progress);
                                    notifyUploadChanged(meta);
                                    if (uploadListener != null && progress > 0) {
                                        uploadListener.onItemProgress(meta.getName(), progress);
                                    }
                                }
                            });
                }

            } else {
                // Every path in the list is sent as one request with one callback. Progress and
                // the final result therefore cover the whole batch, not each file.
                BigFileUploadUtils.uploadFiles(meta.getFilePaths(), intToMediaType(meta.getMediaType()),
                        meta.getUploadType(), new UploadTask.UploadCallback() {
                            @Override
                            public void onFinished(boolean isSucceed, Object result) {
                                // The completion steps here are the same as for a single file, so
                                // one finish releases the one slot taken for the whole batch.
                                meta.getOnResultListener().onFinished(isSucceed, result);
                                if (isSucceed) {
                                    meta.setProgress(100);
                                    meta.setState(3);
                                    meta.setUploadTime(System.currentTimeMillis());
                                    notifyUploadChanged(meta);
                                } else {
                                    meta.setState(4);
                                    notifyUploadChanged(meta);
                                }
                                saveHistory(meta);
                                uploadList.remove(meta);
                                if (uploadListener != null) {
                                    uploadListener.onQueueSizeChanged(uploadList.size());
                                }
                                onUploadFinished();
                            }

                            @Override
                            public void onProgress(long current, long total) {
                                if (meta.getState() == 1) {
                                    meta.setState(2);
                                }
                                meta.getOnResultListener().onProgress(current, total);
                                meta.setTotalFileSize(total);
                                meta.setCurrentFileSize(current);
                                int progress = total > 0 ? (int) (current * 100 / total) : 0;
                                if (progress <= meta.getProgress()) {
                                    return;
                                }
                                meta.setProgress(progress);
                                notifyUploadChanged(meta);
                                if (uploadListener != null && progress > 0) {
                                    uploadListener.onItemProgress(meta.getName(), progress);
                                }
                            }
                        });
            }
        } else {
            // The request stays in uploadQueue. A later onUploadFinished call will dispatch it.
            Logger.debug("UploadQueueUtils: upload queue full");
        }
    }


    /**
     * 上传单个文件请求结束
     *
     */
    final synchronized void onUploadFinished() {
        // Decrements the count under countLock and then dispatches at once, so a freed slot is
        // refilled from the queue within the same call.
        Logger.debug("UploadQueueUtils: one request finished, ad another if existed");
        synchronized (countLock) {
            uploadingCount--;
        }
        dispatchUpload();
    }

    final synchronized void saveHistory(Meta meta) {
        // Reads the stored history under the instance monitor and writes it back, prepending this
        // entry. Uploads and transcodes share the same "upload_history" key.
        List<JsonMeta> jsonMetas = null;
        try {
            String jsons = PrefsStore.getString("upload_history");
            if (!CommonUtils.isEmptyText(jsons)) {
                jsonMetas = JSON.parseArray(jsons, JsonMeta.class);
            }
        } catch (Exception e) {
            // If the stored text cannot be parsed, jsonMetas stays null, and the list written back
            // holds only the new entry.
            e.printStackTrace();
        }
        List<JsonMeta> newList = new ArrayList<>();
        if (CommonUtils.isNotEmptyCollection(jsonMetas)) {
            newList.addAll(jsonMetas);
        }
        // Inserted at index 0, so the stored history runs newest first.
        newList.add(0, toJsonMeta(meta));
        try {
            PrefsStore.putString("upload_history", JSON.toJSONString(newList));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the persistable fields into a JsonMeta. The callback and the current file size are
     * not carried over.
     */
    public static JsonMeta toJsonMeta(Meta meta) {
        JsonMeta request = new JsonMeta();
        request.setMediaType(meta.getMediaType());
        request.setPathString(meta.getPathString());
        request.setProgress(meta.getProgress());
        request.setState(meta.getState());
        request.setTotalFileSize(meta.getTotalFileSize());
        request.setUuid(meta.getUuid());
        request.setUploadTime(meta.getUploadTime());
        request.setPriority(meta.getPriority());
        request.setUploadType(meta.getUploadType());
        return request;
    }

    /**
     * Rebuilds a Meta from a history entry with a null callback. Total file size is not restored,
     * so it keeps whatever default Meta sets.
     */
    public static Meta toMeta(JsonMeta meta) {
        Meta request = new Meta(meta.getPathString(), meta.getMediaType(), meta.getUploadType(), null);
        request.setProgress(meta.getProgress());
        request.setState(meta.getState());
        request.setUuid(meta.getUuid());
        request.setUploadTime(meta.getUploadTime());
        request.setPriority(meta.getPriority());
        return request;
    }


    /**
     * Runs at most one transcode at a time, since it starts a request only when
     * getTranscodeCount() is below 1. The slot taken here is released through failTranscode or
     * through the render callback's onFinished.
     */
    private synchronized void dispatchTranscode() {
        if (getTranscodeCount() < 1) {
            if (transcodeQueue.isEmpty()) {
                Logger.debug("TranscodeQueueUtils: no request exist");
                return;
            }
            final Meta meta;
            try {
                meta = (Meta) transcodeQueue.take();
                incrementTranscodeCount();
            } catch (InterruptedException e) {
                Logger.error("TranscodeQueueUtils: add to upload queue failed for reason %s", e);
                return;
            }
            // A null head ends dispatch, though the count was already raised by
            // incrementTranscodeCount.
            if (meta == null) {
                return;
            }

            List<String> filePaths = meta.getFilePaths();
            // transcodeVideo always stores exactly two paths, source then destination. Any other
            // shape is marked failed here and its slot released.
            if (filePaths == null || filePaths.size() != 2) {
                failTranscode(meta);
                return;
            }
            String srcPath = filePaths.get(0);
            String destPath = filePaths.get(1);

            // If setVideoTask rejects the source and destination, the request is failed through
            // failTranscode, which also frees the slot. startTranscode is then never called.
            boolean setTask = VideoTranscodeManager.getInstance().setVideoTask(srcPath, destPath);
            if (!setTask) {
                Logger.debug("TranscodeQueueUtils: video path or video info error, can not transcode.");
                failTranscode(meta);
                return;
            }
            // This folder is handed to startTranscode as its output location, separately from the
            // destination path given to setVideoTask.
            String outPath = DefaultFileUtils.getInstance(VideoHomeApplication.getInstance())
                    .getCleanFileFolder("video_transcode");
            VideoTranscodeManager.getInstance().startTranscode(VideoHomeApplication.getInstance(), outPath, new MediaRenderProcess.OnRenderCallBack() {
                @Override
                public void onFinished(int resultCode, String vid) {
                    // resultCode 0 means success, and the caller gets the vid. Any other code
                    // marks state 4 and passes that code on with a null vid.
                    if (resultCode == 0) {
                        try {
                            meta.setProgress(100);
                            meta.setState(3);
                            meta.setUploadTime(System.currentTimeMillis());
                            notifyTranscodeChanged(meta);
                            meta.getOnRenderCallBack().onFinished(0, vid);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            meta.setState(4);
                            notifyTranscodeChanged(meta);
                            meta.getOnRenderCallBack().onFinished(resultCode, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Each group of steps sits in its own try block. An exception from a listener
                    // or from the history save still lets stopTranscode and onTranscodeFinished
                    // run, so the slot is always freed.
                    try {
                        saveHistory(meta);
                        transcodeList.remove(meta);
                        if (transcodeListener != null ) {
                            transcodeListener.onQueueSizeChanged(transcodeList.size());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The transcoder is stopped before the slot is released, because
                    // onTranscodeFinished may at once start the next request on the same manager.
                    VideoTranscodeManager.getInstance().stopTranscode();
                    onTranscodeFinished();
                }

                @Override
                public void onProcess(int percentage, int position) {
                    // Converts the raw values into the mapped percent. See computeProgress for how
                    // the numbers are derived.
                    int progress = computeProgress(percentage, position);
                    if (meta.getState() == 1) {
                        meta.setState(2);
                    }
                    // As with uploads, only a rising percent goes on to the caller and the
                    // listeners. The state change to 2 above happens on every report.
                    if (progress <= meta.getProgress()) {
                        return;
                    }
                    try {
                        // The caller receives the raw percentage together with the mapped
                        // progress, not the raw position.
                        meta.getOnRenderCallBack().onProcess(percentage, progress);
                        meta.setProgress(progress);
                        notifyTranscodeChanged(meta);
                        if (transcodeListener != null && progress > 0) {
                            transcodeListener.onItemProgress(meta.getTranscodeName(), progress);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } else {
            Logger.debug("TranscodeQueueUtils: upload queue full");
        }
    }

    /**
     * Maps a render report to a 1–100 percent. A percentage of 0 gives 1; otherwise the result is
     * 3 + 97 * position / 100 in integer arithmetic, capped at 100. For example, position 50 gives
     * 3 + 4850 / 100 = 51, position 0 gives 3, and position 100 gives 100.
     */
    private int computeProgress(int percentage, int position) {
        int progress;
        if (percentage == 0) {
            progress = 1;
        } else {
            progress = 3 + 97 * position / 100;
            if (progress >= 100) {
                progress = 100;
            }
        }
        return progress;
    }

    /**
     * Marks the request failed and passes -1 with a null vid to the caller. It then records
     * history and updates the list. The try block ensures that onTranscodeFinished still runs if
     * any of those steps throws.
     */
    private void failTranscode(Meta meta) {
        try {
            meta.setState(4);
            notifyTranscodeChanged(meta);
            meta.getOnRenderCallBack().onFinished(-1, null);
            saveHistory(meta);
            transcodeList.remove(meta);
            if (transcodeListener != null) {
                transcodeListener.onQueueSizeChanged(transcodeList.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        onTranscodeFinished();
    }

    /**
     * Decrements under transcodeLock and then dispatches, so the next queued transcode starts as
     * soon as this one ends.
     */
    private synchronized void onTranscodeFinished() {
        synchronized (transcodeLock) {
            transcodingCount--;
        }
        dispatchTranscode();
    }

    /**
     * Sums running and waiting requests across both queues. Finished requests are not counted.
     */
    public int getTotalPending() {
        return getUploadPending() + getTranscodePending();
    }

    public int getTranscodeCount() {
        return transcodingCount;
    }

    /**
     * Counts the running transcode plus those still queued. getUploadPending below does the same
     * for uploads, using uploadingCount and uploadQueue.
     */
    public int getTranscodePending() {
        return transcodingCount + transcodeQueue.size();
    }

    public int getUploadPending() {
        return uploadingCount + uploadQueue.size();
    }
}
