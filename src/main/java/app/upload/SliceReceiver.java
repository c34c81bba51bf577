/*
 * Writes incoming video bytes into one model's slice file at a time, appending so that an existing
 * partial file is resumed. startReceiving arms a session. The first receiveVideoData call opens
 * the file and a persistent stream, and each later call appends data and may report progress. The
 * call that brings the total to the slice size closes the stream, saves the model and notifies
 * listeners. stopReceiving or any write failure ends the session instead. The transferring flag
 * and the last-activity time are static; the rest of the state belongs to the instance, and the
 * receiving methods are synchronized on it.
 */
package app.upload;

import app.util2.Logger;

import app.crypto.VideoHomePaths;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;

import com.cyranor.video.utils.VideoInfoUtils;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.table.VideoPtpModel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 切片接收器，接收视频数据并写入切片文件
 */
public class SliceReceiver {

    /**
     * Listeners receive progress along with the bytes received this session. State 1 signals
     * completion and state 0 a failed session.
     */
    public interface ProgressListener {
        void onProgressChanged(VideoPtpModel model, int oldProgress, long dataLen);
        void onStateChanged(VideoPtpModel videoPtpModel, int transStatus);
    }

    private static SliceReceiver instance;
    private static volatile boolean transferring;  // 是否正在传输中
    /**
     * startReceiving uses this to tell a live transfer from a stalled one.
     */
    private static volatile long lastActivityTime; // 上一次receiver活跃的时间（最后一次收到数据）
    private VideoPtpModel currentModel = null;
    private volatile File sliceFile = null;      // 切片文件
    private volatile long startOffset = 0;        // 文件已有数据大小（续传时为正数，新传输为0）
    private volatile long sessionBytes = 0;       // 本次会话已接收字节数
    private volatile long totalBytes = 0;         // 文件总共字节数（startOffset + sessionBytes）
    private volatile long sliceSize = 0;          // 切片总大小
    private volatile FileOutputStream outputStream = null;  // 持久化输出流
    private List listeners;    // 监听器列表

    public static synchronized SliceReceiver getInstance() {
        if (instance == null) {
            instance = new SliceReceiver();
        }
        return instance;
    }

    public SliceReceiver() {
    }

    /**
     * 开始接收
     */
    public synchronized boolean startReceiving(VideoPtpModel model) {
        if (model == null || CommonUtils.isEmptyText(model.getSlice_path())) {
            return false;
        }
        // A session that received data less than 10 seconds ago blocks a new one. After 10 seconds
        // of silence it is taken over, and its stream is closed below.
        if (transferring) {
            if (System.currentTimeMillis() - lastActivityTime < 10 * 1000) {  // 10秒内仍有数据，拒绝接收
                return false;
            }
            // 超过10秒认为上一次传输已中断，重新接收
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            outputStream = null;
        }
        // The file is opened on the first data, so the resume offset reflects the file length at
        // that moment.
        sliceFile = null;  // 延迟到第一个 receiveData
        currentModel = model;
        // sliceSize is fixed here; completion below requires the running total to equal it
        // exactly.
        sliceSize = model.getSlice_size();
        transferring = true;
        lastActivityTime = System.currentTimeMillis();
        return true;
    }

    /**
     * 停止接收，返回被暂停的模型
     */
    public synchronized VideoPtpModel stopReceiving() {
        // Clearing the flag first makes receiveVideoData reject data at once, while the stream
        // stays open for another 300 ms.
        transferring = false;
        // 延迟300ms关闭输出流
        final FileOutputStream stoppedStream = outputStream;
        BitmapUtil.postToMainDelayed(() -> {
            synchronized (SliceReceiver.this) {
                // If a new session has opened its own stream in the meantime, the delayed close
                // leaves that stream alone.
                if (outputStream != stoppedStream) {
                    return;
                }
                sliceFile = null;
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    outputStream = null;
                }
            }
        }, 300);
        // currentModel is not cleared, so the paused model is both returned and kept.
        return currentModel;
    }

    /**
     * 写入收到的视频数据，每200KB通知进度，完成时通知状态
     */
    public synchronized boolean receiveVideoData(byte[] data) {
        // Data arriving when no session is active is dropped, and the call returns false.
        if (!transferring) {
            return false;
        }
        lastActivityTime = System.currentTimeMillis();
        try {
            // On a session's first data, a new file starts all counts at 0. An existing file
            // resumes at its length; for example, a 300000-byte file makes totalBytes start at
            // 300000.
            if (sliceFile == null) {
                sliceFile = new File(currentModel.getSlice_path());
                if (!sliceFile.exists()) {
                    try {
                        boolean isCreateSuccess = sliceFile.createNewFile();
                        if (!isCreateSuccess) {
                            resetState();
                            return false;
                        }
                        startOffset = 0;
                        sessionBytes = 0;
                        totalBytes = 0;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        resetState();
                        return false;
                    }
                } else {   // 文件已经存在，说明是续传
                    sessionBytes = 0;
                    startOffset = sliceFile.length();
                    totalBytes = startOffset;
                }
                Logger.log("tracer-->ptp, receiveVideoData 创建文件成功 path: " + sliceFile.getAbsolutePath());
                // Append mode keeps the bytes already on disk.
                outputStream = new FileOutputStream(sliceFile, true);  // 创建持久化输出流
            }

            sessionBytes += data.length;
            totalBytes += data.length;

            // 持久化写入
            outputStream.write(data);

            // 每200KB更新进度
            if (totalBytes % 204800L == 0 || totalBytes >= sliceSize) {
                // Progress fires only when the running total lands exactly on a multiple of 204800
                // or reaches sliceSize. For example, 4096-byte chunks hit a multiple every 50
                // chunks, while chunk sizes whose totals skip every multiple report only at the
                // end.
                if (listeners != null && currentModel != null) {
                    currentModel.setTrans_status(6);
                    int oldProgress = currentModel.getTrans_progress();
                    // Example: 409600 of 1024000 bytes gives (int)(0.4 * 100) = 40. Listeners
                    // receive the old progress and sessionBytes.
                    currentModel.setTrans_progress((int) (((float) totalBytes / (float) sliceSize) * 100));
                    for (ProgressListener listener : (List<ProgressListener>) listeners) {
                        if (listener != null) {
                            listener.onProgressChanged(currentModel, oldProgress, sessionBytes);
                        }
                    }
                }
            }

            // 文件写完，保存切片信息并设置文件状态
            if (totalBytes == sliceSize) {
                // A total that passes sliceSize without equalling it skips this block, and the
                // session stays open.
                if (currentModel != null) {
                    currentModel.setCurrent_size(sliceSize);
                    currentModel.setSlice_status(1);
                    currentModel.setTrans_status(8);
                }

                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    outputStream = null;
                }
                sliceFile = null;

                try {
                    if (currentModel != null) {
                        // The image path is built from the current time in milliseconds plus
                        // ".jpg", then passed with the slice path to VideoInfoUtils.getVideoCover.
                        // A failure here is logged and does not stop completion.
                        currentModel.setImage(VideoHomePaths.deletePtpPictureFile(System.currentTimeMillis() + ".jpg"));
                        VideoInfoUtils.getVideoCover(VideoHomeApplication.getInstance(), currentModel.getSlice_path(), currentModel.getImage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (currentModel != null) {
                    // The completed model, including its image path, is written to the database
                    // before listeners hear state 1.
                    ImDbOpera.getInstance().updateOneVideoPtpModel(currentModel);
                }
                if (listeners != null) {
                    for (ProgressListener listener : (List<ProgressListener>) listeners) {
                        if (listener != null) {
                            listener.onStateChanged(currentModel, 1);
                        }
                    }
                }
                // Clearing the session lets the next startReceiving proceed without the 10-second
                // wait.
                transferring = false;
                startOffset = 0;
                sessionBytes = 0;
                totalBytes = 0;
                sliceSize = 0;
                sliceFile = null;
                currentModel = null;
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            resetState();
            return false;
        }
    }

    /**
     * Listeners are told state 0 with the current model before it is cleared; only then is the
     * stream closed.
     */
    private void resetState() {
        if (listeners != null) {
            for (ProgressListener listener : (List<ProgressListener>) listeners) {
                if (listener != null) {
                    listener.onStateChanged(currentModel, 0);
                }
            }
        }
        transferring = false;
        startOffset = 0;
        sessionBytes = 0;
        totalBytes = 0;
        sliceSize = 0;
        sliceFile = null;
        currentModel = null;
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            outputStream = null;
        }
    }

    public void addListener(ProgressListener listener) {
        if (listeners == null) {
            // The list is created on the first add as a copy-on-write list, so notification loops
            // can keep iterating while listeners are added or removed.
            listeners = new CopyOnWriteArrayList<ProgressListener>();
        }
        listeners.add(listener);
    }

    public void removeListener(ProgressListener listener) {
        if (listeners != null && listener != null) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }
}
