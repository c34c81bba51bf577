/*
 * Runs on the daemon Timer that PtpVideoSync starts (first tick after 5 s, then every 10 s) and
 * reads that sync's volatile connected flag, ptpState and timestamp fields. Each tick first moves
 * a disconnected or stalled state back to 0, or state 3 back to 2. Then, when the state is 2, it
 * posts message 10002 so the sync's handler starts the next queued video.
 */
package app.upload;

import app.util2.Logger;

import com.fenvirel.manager.SessionManager;

import java.util.TimerTask;

import app.util2.BitmapUtil;

/**
 * P2P 状态调度任务
 * <p>
 * 1. 状态超时检测：如连接后状态未推进，重新发起同步请求；请求等待中超时重置到初始状态；传输中心跳检测，久无响应重置到初始状态；刚停止传输的短期保护。
 * 2. 直投队列调度：当系统空闲且队列有待发视频时，启动下一个发送任务。
 */
class PtpScheduleTask extends TimerTask {

    /** 关联的调度器实例 */
    final PtpVideoSync sync;

    PtpScheduleTask(PtpVideoSync sync) {
        this.sync = sync;
    }

    @Override
    public void run() {
        switch (this.sync.ptpState) {
            // Only the side whose peer roomId is below the local user id starts syncing. The call
            // is posted through BitmapUtil with a 300 ms delay rather than made on the timer
            // thread.
            case 0:
                if (this.sync.connected && this.sync.roomId < SessionManager.getInstance().getUserId()) {
                    BitmapUtil.postToMainDelayed(() -> {
                        PtpScheduleTask.this.sync.sendSyncRequest();
                    }, 300L);
                    break;
                }
                break;
            case 1:
                if (!this.sync.connected || System.currentTimeMillis() - this.sync.lastSyncTime > 5000) {
                    this.sync.setPtpState(0);
                    break;
                }
                break;
            case 2:
                if (!this.sync.connected) {
                    this.sync.setPtpState(0);
                    break;
                }
                break;
            // Timeouts are only noticed on a tick, so a 5 s limit really waits 5 to 15 s.
            case 3:
                if (!this.sync.connected) {
                    this.sync.setPtpState(0);
                    break;
                } else if (System.currentTimeMillis() - this.sync.lastRequestTime > 5000) {
                    this.sync.setPtpState(2);
                    break;
                }
                break;
            case 4:
                if (!this.sync.connected || System.currentTimeMillis() - this.sync.lastActiveTime > 40000) {
                    this.sync.setPtpState(0);
                    break;
                }
                break;
            case 5:
                if (!this.sync.connected || System.currentTimeMillis() - this.sync.lastStopTime > 5000) {
                    this.sync.setPtpState(0);
                    break;
                }
                break;
        }
        // Checked after the switch, so a state 3 timed out to 2 in this same tick dispatches at
        // once.
        if (this.sync.ptpState == 2) {
            Logger.log("sloth-->ptp, Timer 直投时间调度触发逻辑，当前队列大小: " + this.sync.sendQueue.size());
            if (!PtpSender.getInstance().isActive() && this.sync.sendQueue.size() > 0 && this.sync.handler != null) {
                this.sync.handler.sendEmptyMessage(10002);
            }
        }
    }
}
