/*
 * Coordinates point-to-point video transfer with one peer (roomId) over a data channel. JSON text
 * signals go out through a shared SignalExecutor, and incoming text is filtered by uuid and
 * dispatched on its integer type in handleDataChannelMessage. Binary slices go to the
 * SliceReceiver singleton. Outgoing videos wait in sendQueue: addPtpVideo, the 1033 handler and
 * the PtpScheduleTask timer all post message 10002, whose handler sends the head item's request
 * signal and enters ptpState 3. ptpState is written through setPtpState and read by
 * PtpScheduleTask, which times states back to 0 or 2. Signals are dropped until setDataChannel is
 * called, and release() unregisters listeners and stops the timer.
 */
package app.upload;

import app.dialog.ImageToggleDialog;

import app.util2.Logger;

import app.concurrent.SignalExecutor;

import app.crypto.ChatFormatUtils;
import app.crypto.VideoHomePaths;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.DialogUtils;
import app.util2.ToastUtils;
import app.util2.UrlUtils;

import com.alibaba.fastjson.JSON;
import com.fenvirel.base.AnalyticsUtils;
import com.fenvirel.im.table.VideoPtpModel;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.synchfun.R;
import com.fenvirel.videoptp.model.BaseSignalData;
import com.fenvirel.videoptp.model.VideoControlSignalData;
import com.fenvirel.videoptp.model.VideoPtpOneData;
import com.fenvirel.videoptp.model.VideoSendProgressData;
import com.fenvirel.videoptp.model.VideoSynchModel;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * P2P 视频直投同步协调器
 * <p>
 * 协调文本信令和二进制文件传输，实现视频点对点同步。
 * <p>
 * 职责：
 * 1. 管理 PTP 生命周期（连接/断开）
 * 2. 构建和发送文本信令（同步请求/响应）
 * 3. 协调二进制数据分片传输
 * 4. 维护同步状态机
 */
public class PtpVideoSync implements AutoAcceptListener {

    /**
     * Static, so all instances share it. Each constructor shuts down the previous one and replaces
     * it with a new started executor, and release() shuts it down and sets it to null only when
     * this instance started it. Every outgoing text message is handed to
     * it, so sending happens off the caller's thread.
     */
    private static SignalExecutor ioExecutor;
    /**
     * The executor this instance created. release() compares it with the static one, so an
     * instance replaced by a later constructor does not shut down the newer executor.
     */
    private SignalExecutor ownExecutor;
    /**
     * FIFO of VideoPtpModel items waiting to be offered to the peer. addPtpVideo appends, the
     * 10002 handler removes the head only after its signal is queued, and stopPtpOneVideo removes
     * an item that has not started. It is read on the timer thread as well as by the handler.
     */
    final LinkedBlockingDeque sendQueue = new LinkedBlockingDeque();
    /**
     * Volatile because PtpScheduleTask reads it on the timer thread; only onAutoAcceptChanged
     * writes it.
     */
    volatile boolean connected = false;
    /**
     * Values as this class moves them: 0 initial, 1 after sending the sync request, 2 synced and
     * ready for the next send, 3 send request awaiting its 1029 reply, 4 transfer under way, 5
     * just after a local stop.
     */
    volatile int ptpState = 0;
    /**
     * Refreshed by heartbeats (1020/1021), progress signals (1034), incoming binary data and
     * sender progress. State 4 drops to 0 after 40 s without a refresh, and onAutoAcceptChanged
     * acts again after 30 s without one.
     */
    volatile long lastActiveTime = 0;
    /**
     * Created in initTimers and handles only message 10002.
     */
    Handler handler;
    /**
     * Peer id given to the constructor. It keys model lookups in PtpModelCache and
     * PtpSynchHandler, and the timer compares it with the local user id to pick which side starts
     * syncing.
     */
    long roomId;
    /**
     * Time of the last sync request; it throttles sendSyncRequest to one per second and times out
     * state 1 after 5 s.
     */
    long lastSyncTime = 0;
    /**
     * Set when a send request is queued; state 3 falls back to 2 once 5 s pass without the 1029
     * reply.
     */
    long lastRequestTime = 0;
    /**
     * Set by stopPtpOneVideo; state 5 returns to 0 once 5 s have passed.
     */
    long lastStopTime = 0;
    private PtpDataChannel dataChannel;
    private PtpCallback callback;
    private Context context;
    private Timer timer;
    private TimerTask timerTask;
    private PtpSender.Listener sendListener;
    private SliceReceiver.ProgressListener receiveListener;
    /**
     * Maps a signal uuid to the time it was last accepted, so repeats within 3 s are dropped; the
     * map is emptied completely once it grows past 200 entries.
     */
    public Hashtable recentUuids = new Hashtable();

    /**
     * P2P 数据通道接口
     */
    public interface PtpDataChannel {
        boolean sendText(String text);

        boolean sendBinary(byte[] data, RoomIdHolder callback);

        long getBufferedAmount();
    }

    /**
     * P2P 事件回调接口
     */
    public interface PtpCallback {
        /**
         * Fired after an incoming send request is accepted and its agree ack has been queued.
         */
        void onPtpVideoReady(VideoPtpModel information);

        /**
         * Called with the state just entered, 2 or 4.
         */
        void onStepChanged(int oldStatus);

        /**
         * Called with 1 from both the 1032 and 1033 handlers.
         */
        void onVideoRecvDone(VideoPtpModel information, int controlStatus);

        /**
         * Fired after both sync steps (1022, 1023) and after a local stop, not only after
         * requests.
         */
        void onRequestSent();

        void onVideoDeleted();

        void onAllVideosDeleted();

        void onSendProgress(VideoPtpModel model, int progress);

        void onVideoStopped(VideoPtpModel information);
    }

    /**
     * Registers the send and receive listeners with the PtpSender and SliceReceiver singletons and
     * starts the schedule timer. Because the executor is static, construction shuts down any
     * executor an earlier instance started, and all instances then send through the new one.
     */
    public PtpVideoSync(long targetId, Context context) {
        this.roomId = targetId;
        this.context = context;
        this.receiveListener = new SliceReceiver.ProgressListener() {
            @Override
            public void onStateChanged(VideoPtpModel item, int controlStatus) {
                Logger.log("sloth-->ptp, onReceiveResult, result:  " + (controlStatus == 1 ? "\u63a5\u6536\u6210\u529f" : "\u63a5\u6536\u5931\u8d25"));
                // Only a successful receive (1) sends the confirm signal; a failure is only logged
                // here.
                if (controlStatus == 1) {
                    PtpVideoSync.this.sendConfirmSignal(item);
                }
            }

            @Override
            public void onProgressChanged(VideoPtpModel item, int controlStatus, long currentCount) {
            }
        };
        this.sendListener = new PtpSender.Listener() {
            @Override
            public void onProgress(VideoPtpModel model, int progress, long position) {
                // Each sender progress callback counts as activity, keeping state 4 from timing
                // out while slices go out.
                PtpVideoSync.this.lastActiveTime = System.currentTimeMillis();
            }

            @Override
            public void onFinish(VideoPtpModel information, int controlStatus) {
                Logger.log("sloth-->ptp, onSendResult, result:  " + (controlStatus == 1 ? "\u53d1\u9001\u6210\u529f" : "\u53d1\u9001\u5931\u8d25"));
                // A failed send (0) runs the full local stop, which also signals the peer and
                // enters state 5.
                if (controlStatus == 0) {
                    PtpVideoSync.this.stopPtpOneVideo(information);
                }
            }
        };
        PtpSender.getInstance().addListener(this.sendListener);
        SliceReceiver.getInstance().addListener(this.receiveListener);
        initialize();
        initTimers();
        // The swap happens under the class lock, so a concurrent constructor or release() sees one
        // consistent executor.
        synchronized (PtpVideoSync.class) {
            if (ioExecutor != null) {
                ioExecutor.shutdown();
            }
            ioExecutor = new SignalExecutor();
            ioExecutor.start();
            this.ownExecutor = ioExecutor;
        }
    }

    private void initTimers() {
        // The no-argument Handler binds to the Looper of the thread running the constructor, so
        // that thread needs a Looper.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 10002:
                        // Drops any other pending 10002, so several triggers (add, timer, 1033)
                        // collapse into one attempt.
                        removeMessages(10002);
                        Logger.log("sloth-->ptp, handleMessage...before MESSAGE_START_PTP_VIDEO \u961f\u5217\u5927\u5c0f: " + PtpVideoSync.this.sendQueue.size());
                        // When a send is already active or the queue is empty, nothing starts and
                        // a later trigger tries again.
                        if (!PtpSender.getInstance().isActive() && PtpVideoSync.this.sendQueue.size() > 0) {
                            VideoPtpModel item = (VideoPtpModel) PtpVideoSync.this.sendQueue.peek();
                            if (item != null) {
                                // Polled only on success, so a failed item stays at the head and
                                // is retried on the next start message or timer tick.
                                // sendPtpVideoSignal returns false when building the signal
                                // throws or no data channel is set.
                                if (PtpVideoSync.this.sendPtpVideoSignal(item)) {
                                    PtpVideoSync.this.sendQueue.poll();
                                } else {
                                    BitmapUtil.runOnWorker(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.show(R.string.P3);
                                        }
                                    });
                                }
                            }
                        }
                        Logger.log("sloth-->ptp, handleMessage...after MESSAGE_START_PTP_VIDEO \u961f\u5217\u5927\u5c0f: " + PtpVideoSync.this.sendQueue.size());
                        return;
                    default:
                        return;
                }
            }
        };
        // Daemon timer, so it does not keep the process alive. It first ticks after 5 s, then
        // every 10 s, until release() cancels it.
        this.timer = new Timer(true);
        this.timerTask = new PtpScheduleTask(this);
        this.timer.schedule(this.timerTask, 5000L, 10000L);
    }


    /**
     * Sends the local sync JSON for roomId and enters state 1. A call within 1 s of the previous
     * one is dropped, so posts at t=0 and t=400 ms send once. lastSyncTime is updated even when
     * the sync data is empty; in that case no signal goes out and the state is unchanged.
     */
    final synchronized void sendSyncRequest() {
        if (System.currentTimeMillis() - this.lastSyncTime < 1000) {
            return;
        }
        this.lastSyncTime = System.currentTimeMillis();
        String synchData = VideoSynchModel.gainLocalSynchJsonStr(this.roomId);
        if (CommonUtils.isNotEmptyText(synchData)) {
            sendMessageToDataChannel(synchData);
            setPtpState(1);
            Logger.log("sloth-->ptp, 步骤一，小ID主动发起同步信令...currentPtpState: " + this.ptpState);
        }
    }

    /**
     * Accepts an incoming send request. When current_size already equals slice_size, the model is
     * only marked status 8 and no receive starts. Otherwise state 4 is entered and SliceReceiver
     * starts before the agree ack is queued, so the receiver is set up before the peer learns it
     * may send. Nothing happens if the ack cannot be built.
     */
    private void handleAgreeSignal(VideoPtpOneData synchModel, long uid) {
        VideoPtpModel model = PtpSynchHandler.getOrCreateModel(synchModel, uid);
        VideoPtpOneData agreeAck = VideoPtpOneData.gainOnePtpVideoAgreeAckSignal(model);
        if (agreeAck != null) {
            if (model.getCurrent_size().longValue() == model.getSlice_size().longValue()) {
                if (model.getTrans_status().intValue() != 8) {
                    model.setTrans_status(8);
                    PtpModelCache.getInstance().updateModel(model);
                }
            } else {
                setPtpState(4);
                SliceReceiver.getInstance().startReceiving(model);
            }
            sendMessageToDataChannel(JSON.toJSONString(agreeAck));
            if (this.callback != null) {
                this.callback.onPtpVideoReady(model);
            }
        }
    }

    /**
     * Rejects a send request with a reason code: 0 when the user declines in the dialog, -3 when
     * local space is short.
     */
    private void sendDisAgreeAck(VideoPtpOneData synchModel, long uid, int reason) {
        if (synchModel != null) {
            sendMessageToDataChannel(JSON.toJSONString(VideoPtpOneData.gainOnePtpVideoDisAgreeAckSignal(synchModel, reason)));
        }
    }

    /**
     * 处理接收到的二进制消息（视频分片数据）
     */
    public void handleBinaryMessage(byte[] data) {
        // Incoming binary counts as activity for the 40 s state-4 timeout.
        this.lastActiveTime = System.currentTimeMillis();
        // A rejected slice stops receiving and then runs the local stop flow for the model the
        // receiver returns; a null model makes stopPtpOneVideo return at once.
        if (!SliceReceiver.getInstance().receiveVideoData(data)) {
            VideoPtpModel model = SliceReceiver.getInstance().stopReceiving();
            stopPtpOneVideo(model);
        }
    }

    /**
     * 处理接收到的文本/信令消息（DataChannel 文本）
     */
    public void handleDataChannelMessage(String content) {
        Logger.log("sloth-->ptp, handlerDataChannelMessage jsonStr: " + content);
        if (!CommonUtils.isEmptyText(content)) {
            // A message whose string uuid was accepted less than 3 s ago is dropped whole. A uuid
            // seen at t=1000 ms is dropped at t=2500 ms but processed at t=4500 ms, which also
            // refreshes its time. Messages without a string uuid skip this filter, and parse
            // errors here are logged while dispatch continues.
            try {
                Object uuidObj = JSON.parseObject(content).getObject("uuid", Object.class);
                if (uuidObj instanceof String) {
                    String uuidStr = (String) uuidObj;
                    if (this.recentUuids != null && CommonUtils.isNotEmptyText(uuidStr) && this.recentUuids.containsKey(uuidStr)) {
                        long lastTime = ((Long) this.recentUuids.get(uuidStr)).longValue();
                        if (System.currentTimeMillis() - lastTime < 3000) {
                            return;
                        }
                    }
                    if (CommonUtils.isNotEmptyText(uuidStr)) {
                        this.recentUuids.put(uuidStr, Long.valueOf(System.currentTimeMillis()));
                    }
                    // Once past 200 entries the whole map is emptied, so earlier uuids lose their
                    // 3 s protection.
                    if (this.recentUuids.size() > 200) {
                        this.recentUuids.clear();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The JSON is parsed a second time. Only a type that fastjson yields as Integer is
            // dispatched, and unmatched types fall through with no effect.
            try {
                Object typeObj = JSON.parseObject(content).getObject("type", Object.class);
                if (typeObj instanceof Integer) {
                    int type = ((Integer) typeObj).intValue();
                    Logger.log("sloth-->ptp, handlerDataChannelMessage type: " + type);
                    switch (type) {
                        // A peer heartbeat is answered with an ack and counted as activity.
                        case 1020: {
                            sendHeartBeat();
                            this.lastActiveTime = System.currentTimeMillis();
                            break;
                        }
                        // A heartbeat ack from the peer only refreshes activity.
                        case 1021: {
                            this.lastActiveTime = System.currentTimeMillis();
                            break;
                        }
                        // The peer's sync data is applied by PtpSynchHandler, its reply is sent
                        // back, and state 2 is entered, which lets the timer start queued sends.
                        case 1022: {
                            String syncRecon = PtpSynchHandler.handleCustomerSynchData(content, this.roomId);
                            sendMessageToDataChannel(syncRecon);
                            if (this.callback != null) {
                                this.callback.onRequestSent();
                            }
                            setPtpState(2);
                            Logger.log("sloth-->ptp, 步骤一，大ID接收到同步信令，并处理...currentPtpState: " + this.ptpState);
                            break;
                        }
                        // The reply to our sync request is applied and state 2 entered, ending
                        // state 1 before its 5 s timeout.
                        case 1023: {
                            PtpSynchHandler.handleSynchDataResult(content, this.roomId);
                            if (this.callback != null) {
                                this.callback.onRequestSent();
                            }
                            setPtpState(2);
                            Logger.log("sloth-->ptp, 步骤一，小ID接收到同步信令的ACK...currentPtpState: " + this.ptpState);
                            break;
                        }
                        // The peer deleted one video. Local records are updated and an ack with
                        // result 1 is returned, carrying the incoming uuid, video_uuid and
                        // from_type. A signal without a video_uuid gets no ack.
                        case 1024: {
                            try {
                                VideoControlSignalData delSend = JSON.parseObject(content, VideoControlSignalData.class);
                                if (delSend != null && CommonUtils.isNotEmptyText(delSend.getVideo_uuid())) {
                                    PtpSynchHandler.updatePtpWhenOppositeDelOne(this.roomId, delSend.getVideo_uuid());
                                    sendMessageToDataChannel(JSON.toJSONString(VideoControlSignalData.gainDelOneVideoAckSignal(delSend.getUuid(), delSend.getVideo_uuid(), delSend.getFrom_type(), 1)));
                                    if (this.callback != null) {
                                        this.callback.onVideoDeleted();
                                    }
                                }
                                Logger.log("sloth-->ptp, 步骤二，对方删除一个视频内容的同步信令...currentPtpState: " + this.ptpState);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        // This ack, like 1027 and 1031 below, is parsed only for logging and
                        // changes no state.
                        case 1025: {
                            VideoControlSignalData delOneAck = null;
                            try {
                                delOneAck = JSON.parseObject(content, VideoControlSignalData.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (delOneAck == null) {
                                return;
                            }
                            Logger.log("sloth-->ptp, 步骤二，我方删除一个视频内容的同步信令的反馈结果...currentPtpState: " + this.ptpState);
                            break;
                        }
                        // The peer cleared its list. Local records are updated and an ack is
                        // returned carrying the incoming uuid; any exception skips the ack and
                        // callback but the log still runs.
                        case 1026: {
                            try {
                                PtpSynchHandler.updatePtpWhenOppositeNull(this.roomId);
                                sendMessageToDataChannel(JSON.toJSONString(VideoControlSignalData.gainDelAllVideoAckSignal(JSON.parseObject(content, BaseSignalData.class).getUuid(), 1)));
                                if (this.callback != null) {
                                    this.callback.onAllVideosDeleted();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Logger.log("sloth-->ptp, 步骤三，对方清空列表的同步信令...currentPtpState: " + this.ptpState);
                            break;
                        }
                        case 1027: {
                            BaseSignalData delAllAck = null;
                            try {
                                delAllAck = JSON.parseObject(content, BaseSignalData.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (delAllAck == null) {
                                return;
                            }
                            Logger.log("sloth-->ptp, 步骤三，我方清空列表的同步信令的反馈结果...currentPtpState: " + this.ptpState);
                            break;
                        }
                        // The peer asks to send one video. It is refused on low space; otherwise
                        // it is accepted at once when auto-accept is stored for roomId, else after
                        // the user answers a dialog.
                        case 1028: {
                            VideoPtpOneData sendRequest = null;
                            try {
                                sendRequest = JSON.parseObject(content, VideoPtpOneData.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (sendRequest == null) {
                                return;
                            }
                            boolean autoReceive = PtpModelCache.getInstance().isAutoAccept(this.roomId);
                            long availableSpace = VideoHomePaths.availableStorageSize();
                            // The request is refused when 1.5 times the slice size exceeds free
                            // space. For example, 800 MB with 1000 MB free gives 1200 > 1000, so
                            // -3 is sent. A size or space reading of 0 or less skips this check.
                            long sliceSize = sendRequest.getSlice_size();
                            // 本地剩余空间不足时直接拒绝
                            if (availableSpace > 0 && sliceSize > 0 && sliceSize * 1.5 > availableSpace) {
                                ToastUtils.show(R.string.R3);
                                sendDisAgreeAck(sendRequest, this.roomId, -3);
                                return;
                            }
                            if (autoReceive) {
                                handleAgreeSignal(sendRequest, this.roomId);
                            } else {
                                final VideoPtpOneData request = sendRequest;
                                // The dialog is shown through runOnWorker, with the formatted size
                                // in its text and an extra string appended when not on Wi-Fi.
                                // Accept stores auto-accept for this room if ticked and then
                                // accepts; cancel sends a disagree with reason 0. No reply goes
                                // out until the user answers.
                                BitmapUtil.runOnWorker(() -> {
                                    String message = String.format(this.context.getString(R.string.S3), ChatFormatUtils.formatSize(request.getSlice_size()));
                                    if (!UrlUtils.isWifiConnected(this.context)) {
                                        message = message + this.context.getString(R.string.T3);
                                    }
                                    DialogUtils.showOptionDialog(this.context, this.context.getString(R.string.U3), message, true, R.string.hr, (dialog, which) -> {
                                        boolean checked = ((ImageToggleDialog) dialog).isChecked();
                                        Logger.log("sloth-->ptp, ...autoReceive: " + checked + " roomId: " + this.roomId);
                                        if (checked) {
                                            BitmapUtil.runOnWorker(() -> PtpModelCache.getInstance().setAutoAccept(true, this.roomId));
                                        }
                                        handleAgreeSignal(request, this.roomId);
                                        dialog.dismiss();
                                    }, (dialog, which) -> {
                                        dialog.dismiss();
                                        sendDisAgreeAck(request, this.roomId, 0);
                                    });
                                });
                            }
                            Logger.log("sloth-->ptp, 步骤四，对方请求直投一个视频内容的同步信令...currentPtpState: " + this.ptpState);
                            break;
                        }
                        // The reply to our send request, whose code from handleSliceResult picks
                        // the next state. A code of 1 enters state 4; 2 returns to state 2
                        // quietly; 0, -2, -3 and any other code return to 2 with distinct toasts.
                        // A body that fails to parse counts as -1. Each branch leaves state 3
                        // before its 5 s timeout.
                        case 1029: {
                            int sliceResult;
                            Logger.log("sloth-->ptp, ADD_ONE_PTP_VIDEO_SYNCH_ACK 1");
                            VideoPtpOneData sliceAck = null;
                            try {
                                sliceAck = JSON.parseObject(content, VideoPtpOneData.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (sliceAck == null) {
                                sliceResult = -1;
                            } else {
                                sliceResult = PtpSynchHandler.handleSliceResult(sliceAck, this.roomId);
                            }
                            if (sliceResult == 2) {
                                if (this.callback != null) {
                                    this.callback.onStepChanged(2);
                                }
                                setPtpState(2);
                            } else if (sliceResult == 1) {
                                setPtpState(4);
                                if (this.callback != null) {
                                    this.callback.onStepChanged(4);
                                }
                            } else if (sliceResult == 0) {
                                setPtpState(2);
                                BitmapUtil.runOnWorker(() -> ToastUtils.show(R.string.V3));
                            } else if (sliceResult == -3) {
                                setPtpState(2);
                                BitmapUtil.runOnWorker(() -> ToastUtils.show(R.string.W3));
                            } else if (sliceResult == -2) {
                                setPtpState(2);
                                BitmapUtil.runOnWorker(() -> ToastUtils.show(R.string.X3));
                            } else {
                                setPtpState(2);
                                BitmapUtil.runOnWorker(() -> ToastUtils.show(R.string.Y3));
                            }
                            Logger.log("sloth-->ptp, 步骤四，请求直投一个视频内容的ACK信令...currentPtpState: " + this.ptpState);
                            break;
                        }
                        // The peer stopped a transfer. It is paused locally and state 2 entered.
                        // The callback gets onVideoStopped, or onStepChanged(2) when no model
                        // matched, and an ack with result 1 is returned.
                        case 1030: {
                            VideoControlSignalData stopSend = null;
                            try {
                                stopSend = JSON.parseObject(content, VideoControlSignalData.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (stopSend == null) {
                                return;
                            }
                            VideoPtpModel p2p = PtpSynchHandler.pauseTransfer(stopSend, this.roomId);
                            setPtpState(2);
                            if (this.callback != null) {
                                if (p2p == null) {
                                    this.callback.onStepChanged(2);
                                } else {
                                    this.callback.onVideoStopped(p2p);
                                }
                            }
                            sendMessageToDataChannel(JSON.toJSONString(VideoControlSignalData.gainStopOneVideoAckSignal(stopSend.getUuid(), stopSend.getVideo_uuid(), stopSend.getFrom_type(), 1)));
                            Logger.log("sloth-->ptp, 步骤五，接收到对方发起停止直投视频信令...currentPtpState: " + this.ptpState);
                            break;
                        }
                        case 1031: {
                            VideoControlSignalData stopAck = null;
                            try {
                                stopAck = JSON.parseObject(content, VideoControlSignalData.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (stopAck == null) {
                                return;
                            }
                            Logger.log("sloth-->ptp, 步骤五，接收到发起停止直投视频的ACK信令...currentPtpState: " + this.ptpState);
                            break;
                        }
                        // The peer confirms a video finished. The ack goes back only when
                        // markSliceComplete found the model, but state 2 and the callback run
                        // either way.
                        case 1032: {
                            VideoControlSignalData confirmSend = null;
                            try {
                                confirmSend = JSON.parseObject(content, VideoControlSignalData.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (confirmSend == null) {
                                return;
                            }
                            VideoPtpModel model = PtpSynchHandler.markSliceComplete(confirmSend, this.roomId);
                            if (model != null) {
                                try {
                                    sendMessageToDataChannel(JSON.toJSONString(VideoControlSignalData.gainConfirmOneVideoAckSignal(confirmSend.getUuid(), confirmSend.getVideo_uuid(), confirmSend.getFrom_type(), 1)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            setPtpState(2);
                            if (this.callback != null) {
                                if (model == null) {
                                    this.callback.onStepChanged(2);
                                } else {
                                    this.callback.onVideoRecvDone(model, 1);
                                }
                            }
                            Logger.log("sloth-->ptp, 步骤六，对方确认接收完成一个直投视频内容的同步信令...currentPtpState: " + this.ptpState);
                            break;
                        }
                        // The ack to our confirm: the model gets status 8, an analytics event is
                        // logged and state 2 is entered. Posting 10002 then starts the next queued
                        // send without waiting for the timer. An unknown video_uuid ends handling
                        // with no state change.
                        case 1033: {
                            VideoControlSignalData confirmAck = null;
                            try {
                                confirmAck = JSON.parseObject(content, VideoControlSignalData.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (confirmAck == null) {
                                return;
                            }
                            VideoPtpModel model = PtpModelCache.getInstance().findModel(confirmAck.getVideo_uuid(), this.roomId);
                            if (model == null) {
                                return;
                            }
                            model.setTrans_status(8);
                            PtpModelCache.getInstance().updateModel(model);
                            AnalyticsUtils.trackEvent("cinema_local_ptp_video_succeed");
                            setPtpState(2);
                            if (this.callback != null) {
                                this.callback.onStepChanged(2);
                                this.callback.onVideoRecvDone(model, 1);
                            }
                            if (this.handler != null) {
                                this.handler.sendEmptyMessage(10002);
                            }
                            Logger.log("sloth-->ptp, 步骤六，我方确认接收完成一个直投视频内容的同步信令的ACK信令...currentPtpState: " + this.ptpState);
                            break;
                        }
                        // The peer's progress report is forwarded to the callback and to PtpSender
                        // and counted as activity, which keeps state 4 alive during long sends.
                        case 1034: {
                            VideoSendProgressData sendProgress = null;
                            try {
                                sendProgress = JSON.parseObject(content, VideoSendProgressData.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (sendProgress == null) {
                                return;
                            }
                            VideoPtpModel model = PtpModelCache.getInstance().findModel(sendProgress.getVideo_uuid(), this.roomId);
                            if (model == null) {
                                return;
                            }
                            if (this.callback != null) {
                                this.callback.onSendProgress(model, sendProgress.getProgress());
                            }
                            PtpSender.getInstance().onSendProgress(model, sendProgress);
                            this.lastActiveTime = System.currentTimeMillis();
                            Logger.log("sloth-->ptp, 步骤七，对方发来的接收进度...currentPtpState: " + this.ptpState);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void initialize() {
    }

    /**
     * Undoes the constructor. It unregisters both listeners, cancels the timer, which stops
     * PtpScheduleTask, and shuts the shared executor only if it is still the one this instance
     * created. Each step has its own try, so one failure does not skip the rest.
     */
    public synchronized void release() {
        try {
            if (this.sendListener != null) {
                PtpSender.getInstance().removeListener(this.sendListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (this.receiveListener != null) {
                SliceReceiver.getInstance().removeListener(this.receiveListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (this.timer != null) {
                this.timer.cancel();
                this.timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            synchronized (PtpVideoSync.class) {
                if (ioExecutor != null && ioExecutor == this.ownExecutor) {
                    ioExecutor.shutdown();
                    ioExecutor = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送清空所有视频的信令
     */
    public void sendClearAllSignal() {
        // Does nothing while disconnected.
        if (!this.connected) {
            return;
        }
        try {
            sendMessageToDataChannel(JSON.toJSONString(VideoControlSignalData.gainDelAllVideoSendSignal()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.log("sloth-->ptp, 步骤三，主动清理了直投列表的同步信令...currentPtpState: " + this.ptpState);
    }

    /**
     * 发送删除单个视频的信令
     */
    public void sendDeleteOneSignal(VideoPtpModel information) {
        if (!this.connected || information == null) {
            return;
        }
        try {
            sendMessageToDataChannel(JSON.toJSONString(VideoControlSignalData.gainDelOneVideoSendSignal(information.getUuid(), information.getFrom_type().intValue())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.log("sloth-->ptp, 步骤二，主动删除一个视频内容的同步信令...currentPtpState: " + this.ptpState);
    }


    /**
     * Sends the heartbeat ack with value 1; this is how a peer 1020 is answered.
     */
    public void sendHeartBeat() {
        sendMessageToDataChannel(JSON.toJSONString(BaseSignalData.gainHeatBeatAckSignal(1)));
    }

    /**
     * Only queues the send. Returns false without queueing when no channel is set, otherwise true.
     * The result of sendText is discarded.
     */
    public synchronized boolean sendMessageToDataChannel(final String jsonMsg) {
        if (this.dataChannel == null) {
            return false;
        }
        // The task reads dataChannel when it runs, so it uses whichever channel is set then and
        // skips sending if it has been cleared.
        ioExecutor.execute(() -> {
            Logger.log("sloth-->ptp, sendMessageToDataChannel  jsonMsg: " + jsonMsg + " iSendDataToDataChannel: " + PtpVideoSync.this.dataChannel);
            try {
                if (PtpVideoSync.this.dataChannel != null) {
                    PtpVideoSync.this.dataChannel.sendText(jsonMsg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        return true;
    }

    /**
     * 发送视频接收确认信令
     */
    public void sendConfirmSignal(VideoPtpModel model) {
        // Called from the receive listener once SliceReceiver reports success.
        if (model == null) {
            return;
        }
        try {
            sendMessageToDataChannel(JSON.toJSONString(VideoControlSignalData.gainConfirmOneVideoSendSignal(model.getUuid(), model.getFrom_type().intValue())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.log("sloth-->ptp, 步骤八，接收一个视频完成...currentPtpState: " + this.ptpState);
    }

    /**
     * Synchronized writer for the volatile state; PtpScheduleTask also writes through here.
     */
    public synchronized void setPtpState(int state) {
        this.ptpState = state;
    }

    public void setCallback(PtpCallback callback) {
        this.callback = callback;
    }

    /**
     * Also hands the channel to PtpSender as its sink, so the sender uses the same channel as the
     * text signals.
     */
    public void setDataChannel(PtpDataChannel dataChannel) {
        this.dataChannel = dataChannel;
        PtpSender.getInstance().setSink(dataChannel);
    }

    /**
     * Returns true once the send signal is queued, after recording lastRequestTime and entering
     * state 3. Returns false when no channel is set or building the signal throws, leaving the
     * state unchanged. A null model returns true without sending.
     */
    public boolean sendPtpVideoSignal(VideoPtpModel model) {
        if (model == null) {
            return true;
        }
        try {
            if (sendMessageToDataChannel(JSON.toJSONString(VideoPtpOneData.gainOnePtpVideoSendSignal(model)))) {
                this.lastRequestTime = System.currentTimeMillis();
                setPtpState(3);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.log("sloth-->ptp, 步骤四，主动发起直投视频信令...currentPtpState: " + this.ptpState);
        return false;
    }

    /**
     * Stops one video locally and tells the peer. An item still waiting in sendQueue is only
     * marked status 4 and removed, with no signal, because its request was never queued. Otherwise
     * from_type 1 cancels the PtpSender job, and any other value marks status 4 and stops
     * SliceReceiver. The stop signal then goes out, lastStopTime is set, and state 5 holds until
     * the timer returns it to 0.
     */
    public void stopPtpOneVideo(VideoPtpModel model) {
        Logger.log("sloth-->ptp, stopPtpOneVideo...model: " + model);
        if (model == null) {
            return;
        }
        try {
            if (this.sendQueue.contains(model)) {
                model.setTrans_status(4);
                this.sendQueue.remove(model);
                Logger.log("sloth-->ptp, stopPtpOneVideo...取消发送后的队列大小为: " + this.sendQueue.size());
                return;
            }
            Logger.log("sloth-->ptp, stopPtpOneVideo1...model from_type: " + model.getFrom_type());
            if (model.getFrom_type().intValue() == 1) {
                PtpSender.getInstance().cancel(model);
            } else {
                model.setTrans_status(4);
                SliceReceiver.getInstance().stopReceiving();
            }
            Logger.log("sloth-->ptp, stopPtpOneVideo...model2 from_type: " + model.getFrom_type());
            sendMessageToDataChannel(JSON.toJSONString(VideoControlSignalData.gainStopOneVideoSendSignal(model.getUuid(), model.getFrom_type().intValue())));
            Logger.log("sloth-->ptp, stopPtpOneVideo...mode3 from_type: " + model.getFrom_type());
            if (this.callback != null) {
                this.callback.onRequestSent();
            }
            Logger.log("sloth-->ptp, stopPtpOneVideo...model4 from_type: " + model.getFrom_type());
            this.lastStopTime = System.currentTimeMillis();
            setPtpState(5);
            Logger.log("sloth-->ptp, 步骤五，主动发起停止直投视频信令...currentPtpState: " + this.ptpState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the link state for fromId in connected. It acts when the state changes or after 30 s
     * without activity, so a repeated connect after a quiet spell restarts syncing. The first call
     * always acts, since lastActiveTime starts at 0. On a connect where fromId is below the local
     * user id, a sync request is posted after 300 ms.
     */
    @Override
    public synchronized void onAutoAcceptChanged(long fromId, boolean onPtp2p) {
        Logger.log("sloth-->ptp, 步骤0，onConnectionStatus P2P状态改变...connected: " + onPtp2p + " mPtpStatus: " + this.connected);
        if (this.connected != onPtp2p || System.currentTimeMillis() - this.lastActiveTime >= 30000) {
            this.connected = onPtp2p;
            if (onPtp2p && fromId < SessionManager.getInstance().getUserId()) {
                BitmapUtil.postToMainDelayed(() -> {
                    PtpVideoSync.this.sendSyncRequest();
                }, 300L);
            }
        }
    }

    /**
     * Queues a video once, ignoring duplicates by equals, and marks it status 5. A progress of 100
     * is reset to 0 so the new send's progress restarts. Posting 10002 then tries to start it
     * right away.
     */
    public synchronized void addPtpVideo(VideoPtpModel model) {
        if (!this.sendQueue.contains(model)) {
            model.setTrans_status(5);
            if (model.getTrans_progress().intValue() == 100) {
                model.setTrans_progress(0);
            }
            this.sendQueue.add(model);
            Logger.log("sloth-->ptp, addPtpOneVideo...添加后的队列大小为: " + this.sendQueue.size());
            if (this.handler != null) {
                this.handler.sendEmptyMessage(10002);
            }
        }
    }

    public boolean isConnected() {
        return this.connected;
    }
}
