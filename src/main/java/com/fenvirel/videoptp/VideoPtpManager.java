/*
 * Splits a local video into time-ranged VideoPtpModel slices and cuts them one at a time through a
 * shared CainMediaEditor. createVideoModels builds the models. enqueue or enqueueAll puts each
 * model into cutQueue and tasks and calls scheduleNextCut, which takes one model, raises
 * runningCount and starts videoSpeedCut. The editor callbacks write status and progress into the
 * model, save it through PtpModelCache, and tell the per-task listener and every ModelListener.
 * After a delay they release the editor, lower runningCount and schedule the next cut.
 */
package com.fenvirel.videoptp;

import app.upload.PtpModelCache;

import app.crypto.VideoHomePaths;

import files.FileUtils2;

import com.cyranor.media.CainMediaEditor;
import com.cyranor.media.VideoInfo;
import com.cyranor.video.utils.VideoInfoUtils;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.im.table.VideoPtpModel;
import com.fenvirel.manager.SessionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.PriorityBlockingQueue;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.Logger;

public class VideoPtpManager {
    private static VideoPtpManager instance;
    /**
     * Static and shared by all cuts. scheduleNextCut creates it on demand, and it is released and
     * nulled after each cut or when the queue is found empty, so the next cut gets a fresh editor.
     */
    private static CainMediaEditor editor;
    /**
     * Has no comparator, so take() returns models by their natural ordering, not in enqueue order;
     * queued models must be Comparable.
     */
    private final PriorityBlockingQueue cutQueue = new PriorityBlockingQueue<>();
    /**
     * Guards runningCount changes together with this object's monitor. tasks keeps each model from
     * enqueue until 3 s after its cut ends.
     */
    private static final Object lock = new Object();
    // 所有（未开始+已经开始，未完成）的待切割模型列表
    private List<VideoPtpModel> tasks = new ArrayList<>();
    // 目前只允许一个切割任务执行
    private volatile int runningCount = 0;
    // 模型观察者
    private List<ModelListener> listeners = new ArrayList<>();

    public synchronized static VideoPtpManager getInstance() {
        if (instance == null) {
            instance = new VideoPtpManager();
        }
        return instance;
    }

    // 为视频创建对应的模型数据
    public static List<VideoPtpModel> createVideoModels(String path, String name, long roomId, int smallSize, int sliceSize, boolean allByPass) {
        // Returns null for a blank path, a missing or empty file, no video info, or a duration of
        // one second or less. videoInfo.duration is treated as microseconds: /1000 gives the
        // milliseconds used for slice_start and slice_end, and /1000000 gives the seconds used for
        // duration and slice_duration.
        if (CommonUtils.isEmptyText(path)) return null;
        File file = new File(path);
        if (!file.exists() || file.length() <= 0) return null;
        VideoInfo videoInfo = VideoInfoUtils.getVideoInfo(path);
        // 视频时长需超过一秒
        if (videoInfo == null || videoInfo.duration <= 1000000L) return null;
        // 获取当前视频的大小 MB
        long total_size = file.length() / 1024 / 1024;
        // total_size is whole megabytes, truncated. One model is made when the file fits in the
        // small slice plus 0.382 of a normal slice, or when allByPass is set. For example,
        // smallSize 10 and sliceSize 20 keep a 17 MB file whole (17 <= 17.64) but split an 18 MB
        // one.
        if (total_size <= smallSize + sliceSize * 0.382 || allByPass) {
            // create only one model
            List<VideoPtpModel> models = new ArrayList<>();
            // This single model's slice_path is the original file and it is already done
            // (slice_status 1, trans_status 4, play_mode 1), so it never needs the cut queue; its
            // cover is made right away from the original file.
            VideoPtpModel model = new VideoPtpModel();
            model.setMine(1);
            model.setName(name);
            model.setRoom_id(roomId);
            model.setUuid(UUID.randomUUID().toString());
            model.setFrom_type(1); // local video
            model.setFile_type(1); // integrated video
            model.setPath(path);
            model.setStatus(1);
            model.setType(1); // video
            model.setSize(file.length());
            model.setCurrent_size(file.length());
            model.setDuration(videoInfo.duration/1000000); // seconds
            model.setImage(VideoHomePaths.deletePtpPictureFile(System.currentTimeMillis() + ".jpg"));
            model.setSlice_id(1);  // no cut
            model.setSlice_start(0L);
            model.setSlice_end(videoInfo.duration / 1000);
            model.setSlice_duration(videoInfo.duration / 1000000);
            model.setSlice_status(1); // complete
            model.setSlice_path(path); // all video
            model.setSlice_size(file.length());
            model.setPlay_mode(1); // play allow
            model.setTrans_status(4); // Done
            model.setTrans_progress(0);
            model.setHide(0);
            model.setTime(System.currentTimeMillis());
            model.setFrom_uid(SessionManager.getInstance().getUserId());
            model.setFrom_name(SessionManager.getInstance().getUser().getNickname());
            VideoInfoUtils.getVideoCover(VideoHomeApplication.getInstance(), model.getSlice_path(), model.getImage());
            models.add(model);
            return models;
        } else {
            // create multi-model
            // size left after the small first slice
            long rest_total = total_size - smallSize;
            // sliceSize divides here, so it must be positive. Example: total 100 MB, smallSize 10,
            // sliceSize 20 gives rest_total 90, index 4 and rest_size 10; 10/20 = 0.5 > 0.382, so
            // size becomes 6, one small slice and five equal ones.
            int index = (int) (rest_total / sliceSize);
            // remainder size after whole slices
            int rest_size = (int) (rest_total % sliceSize);
            // slice count
            int size = index + 1;
            // remainder > 0.382 of a slice, add one slice
            if ((float) rest_size / sliceSize > 0.382) {
                size = index + 2;
            }
            // at least two slices
            if (size == 1)
                ++size;
            // The small slice gets the share of the duration, in milliseconds, that smallSize is
            // of total_size; the rest is split evenly over the other size-1 slices. Continuing the
            // example with a 200 s video: small_time = 200000*10/100 = 20000 ms, individual_time =
            // 180000/5 = 36000 ms.
            long small_time = videoInfo.duration / 1000 * smallSize / total_size;
            long individual_time = (videoInfo.duration / 1000 - small_time) / (size - 1);
            List<VideoPtpModel> models = new ArrayList<>();
            for (int i = 1; i <= size; i++) {
                VideoPtpModel model = new VideoPtpModel();
                model.setMine(1);
                model.setName(name);
                model.setRoom_id(roomId);
                model.setUuid(UUID.randomUUID().toString());
                model.setFrom_type(1); // local video
                model.setFile_type(2); // sliced video
                model.setPath(path);
                model.setStatus(1);
                model.setType(1); // video
                model.setSize(file.length());
                model.setDuration(videoInfo.duration/1000000); // seconds
                model.setImage(VideoHomePaths.deletePtpPictureFile(System.currentTimeMillis() + "_" + i + ".jpg"));
                model.setSlice_path(VideoHomePaths.deletePtpVideoFile(System.currentTimeMillis() + "_" + i + ".mp4"));
                model.setSlice_id(i);
                // Slices are contiguous. Slice 2 runs from 20000 to 56000 ms and slice 6 ends at
                // 200000 ms; integer division can leave the last end a few milliseconds short of
                // the full length.
                if (i == 1) {
                    // small slice
                    model.setSlice_duration(small_time / 1000);
                    model.setSlice_start(0L);
                    model.setSlice_end(small_time);
                } else {
                    // others slice
                    model.setSlice_duration(individual_time / 1000);
                    model.setSlice_start(small_time + (i - 2) * individual_time);
                    model.setSlice_end(small_time + (i - 1) * individual_time);
                }
                // Cut slices start incomplete, unplayable and at trans_status 0; the editor
                // callbacks move them to 1, 3 or 4.
                model.setSlice_status(0); // not complete
                model.setPlay_mode(0); // play refuse
                model.setTrans_status(0);
                model.setTrans_progress(0);
                model.setHide(0);
                model.setTime(System.currentTimeMillis());
                model.setFrom_uid(SessionManager.getInstance().getUserId());
                model.setFrom_name(SessionManager.getInstance().getUser().getNickname());
                models.add(model);
            }
            return models;
        }
    }

    // 增加模型变化的观察者
    public void addListener(ModelListener listener) {
        // Null is ignored. There is no duplicate check, so a listener added twice is notified
        // twice.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    // 删除模型变化的观察者
    public void removeListener(ModelListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    // 模型变化，通知观察者
    private void notifyListeners(VideoPtpModel model){
        for(ModelListener listener:listeners)
            listener.onModelChanged(model);
    }

    // 模型状态观察者模式
    public interface ModelListener {
        void onModelChanged(VideoPtpModel model);
    }

    // 当前正在执行的切割任务个数
    private int getRunningCount() {
        return runningCount;
    }

    private synchronized void increaseRunningCount(){
        synchronized (lock) {
            runningCount++;
        }
    }

    /**
     * Lowering the count re-runs scheduleNextCut at once, so the delayed step that ends one cut
     * also starts the next.
     */
    private synchronized void decreaseRunningCount(){
        synchronized (lock) {
            runningCount--;
        }
        // 递减后调度下一个任务
        scheduleNextCut();
    }

    // 添加多个任务，不触发回调。即不监听任务的执行回调。
    public synchronized void enqueueAll(List<VideoPtpModel> tasks){
        // Each model gets a null listener, so only ModelListener observers hear about its
        // progress.
        if (tasks != null && tasks.size() > 0) {
            for (VideoPtpModel model : tasks) {
                enqueue(model, null);
            }
        }
    }

    //添加一个任务，同时设置回调
    public synchronized void enqueue(VideoPtpModel task,CainMediaEditor.OnEditProcessListener listener){
        // Null tasks are ignored. The listener is stored on the model itself, replacing any
        // earlier one. The model goes into cutQueue for scheduling and into tasks for isInQueue,
        // and it starts at once only if no cut is running.
        if (task == null)
            return;
        task.listener=listener;
        cutQueue.add(task);
        tasks.add(task);
        scheduleNextCut();
    }

    private synchronized void scheduleNextCut() {
        // 如果正在运行的任务个数已经达到允许的最大个数(限制为1)，则不执行
        if (getRunningCount() >= 1) {
            Logger.debug("sloth--> doSliceCut: cut task is running.");
            return;
        }
        // With nothing queued and nothing running, the shared editor is released and nulled; a
        // failed release is only printed.
        if (cutQueue.isEmpty()) {
            Logger.debug("sloth--> doSliceCut: no cut task exist");
            if (editor != null) {
                try {
                    editor.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            editor = null;

            return;
        }
        final VideoPtpModel model;
        try {
            // take() does not wait here, because the queue was just seen non-empty and cutQueue is
            // only touched inside methods synchronized on this object.
            model = (VideoPtpModel) cutQueue.take();
            increaseRunningCount();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Logger.error("sloth--> doSliceCut: add to cut queue failed for reason %s", e);
            return;
        }

        // The cut reads the original path and writes slice_path, passing slice_start and the
        // length slice_end - slice_start at speed 1.0.
        if (editor == null) {
            editor = new CainMediaEditor();
        }
        // 调用速度剪切的方法
        editor.videoSpeedCut(model.getPath(),
                model.getSlice_path(),
                model.getSlice_start(),
                model.getSlice_end() - model.getSlice_start(),
                1.0f,
                new CainMediaEditor.OnEditProcessListener() {
                    @Override
                    public void onError(String error) {
                        try{
                            // On failure the per-task listener hears first. Then the model gets
                            // trans_status 3 and progress 0, is saved and is broadcast. Exceptions
                            // are printed so the delayed cleanup below still runs.
                            if(model.listener!=null){
                                model.listener.onError(error);
                            }
                            // set status and progress
                            model.setTrans_status(3);
                            model.setTrans_progress(0);
                            PtpModelCache.getInstance().updateModel(model);
                            // notify listener
                            notifyListeners(model);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // The editor is released after 300 ms, long before the 3000 ms step that
                        // frees the running slot, so the next cut makes a new editor.
                        BitmapUtil.postToMainDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    if(editor!=null){
                                        editor.release();
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                editor=null;
                            }
                        },300);
                        BitmapUtil.postToMainDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // release the current_running
                                decreaseRunningCount();
                                // remove from tasks
                                tasks.remove(model);
                            }
                        },3000);
                    }

                    @Override
                    public void onProcessing(int percent) {
                        try{
                            // Only rising percentages are passed on, so repeated or lower values
                            // are dropped. Progress is saved to PtpModelCache only on success or
                            // error, not here.
                            if(percent > model.getTrans_progress()){
                                if(model.listener!=null){
                                    model.listener.onProcessing(percent);
                                }
                                // change model progress and status
                                model.setTrans_status(1);
                                model.setTrans_progress(percent);
                                // notify listener
                                notifyListeners(model);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess() {
                        try{
                            // get cover
                            VideoInfoUtils.getVideoCover(VideoHomeApplication.getInstance(), model.getSlice_path(), model.getImage());
                            // get update slice size and others
                            File file = new File(model.getSlice_path());
                            if(file.exists() && file.length() > 0){
                                model.assginVideoInfoAfterCut(file.length());
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        try{
                            if(model.listener!=null){
                                model.listener.onSuccess();
                            }
                            // set status and progress
                            model.setTrans_status(4);
                            model.setTrans_progress(100);
                            PtpModelCache.getInstance().updateModel(model);
                            // notify listener
                            notifyListeners(model);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // The editor is released after 500 ms. After 3000 ms the running slot is
                        // freed and the model leaves tasks, which also starts the next queued cut.
                        BitmapUtil.postToMainDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    if(editor!=null){
                                        editor.release();
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                editor=null;
                            }
                        },500);
                        BitmapUtil.postToMainDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // release the current_running
                                decreaseRunningCount();
                                // remove from tasks
                                tasks.remove(model);
                            }
                        },3000);
                    }
                });
    }

    synchronized public void deleteFiles(VideoPtpModel model) {
        try {
            // Slice files are deleted only for cut slices (file_type 2) or received videos
            // (from_type 2). A whole local video's slice_path is the original file, so it is kept.
            // The image is always deleted.
            if (model.getFile_type() == 2 || model.getFrom_type() == 2) {
                //delete slice video file
                FileUtils2.deleteFile(model.getSlice_path());
            }
            FileUtils2.deleteFile(model.getImage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 模型是否在任务队列中
    public boolean isInQueue(VideoPtpModel model){
        // Relies on VideoPtpModel equality. It is true from enqueue until 3 s after the cut ends.
        if(tasks!=null && tasks.size()>0){
            return tasks.contains(model);
        }
        return false;
    }

}
