/*
 * Keeps the state of one paid screen-share wall session in a lazily created singleton and reports
 * it to the server. startCall or restore records history id, rule, role and section and sets
 * started; resume then sets synchActive, which onTick needs before it counts time, checks balance,
 * shows renew tips and ends the charge on timeout. Three java.util.Timer tasks send periodic data:
 * charge or wait updates every 30 s, status pings every 30 s, and app-state reports every
 * wall_time seconds. Every chat message leaves through sendJson, ApiRequest calls put the offer on
 * or take it off the wall, and reset clears the session.
 */
package app.screenshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.charge.model.VIPChargeReturnModel;
import com.fenvirel.chatroom.model.RoomMemberModel;
import com.fenvirel.im.chat.SlothChatManager;
import com.fenvirel.im.chat.VideoCallManager;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.model.SimpleUser;
import com.fenvirel.screenshare.ScreenShareController;
import com.fenvirel.screenwall.SSComplaintActivity;
import com.fenvirel.screenwall.SSPreviewActivity;
import com.fenvirel.screenwall.model.SSUnfinishedModel;
import com.fenvirel.screenwall.model.SSWallRuleModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;
import com.fenvirel.web.NetWorkManager;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import appstate.AppStateManager;

import app.tipview.ComplaintTipView;
import app.tipview.PreviewTipView;
import app.tipview.RenewTipView;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.PrefsStore;
import app.util2.VipBalanceManager;

public class ScreenWallChargeManager {

    /**
     * Static, so once initOnLogin has run its fetches it stays true for the life of the class and
     * later calls return at once.
     */
    private static boolean initialized;
    /**
     * The report and status timers keep their Timer when stopped; only the task is cancelled and
     * replaced.
     */
    private TimerTask reportTimerTask;
    private Timer reportTimer;
    private TimerTask statusTimerTask;
    private Timer statusTimer;
    /**
     * Seconds from config wall_time; it is both the report period and, doubled, the staleness
     * limit inside the report task.
     */
    private int wallTime;
    public static boolean debugMode;
    private boolean restored;
    public static int maxRetry = 3;
    public static boolean wallChecking;
    /**
     * Static; startCall sets it from its argument and reset sets it back to false.
     */
    public static boolean anonymous;
    /**
     * Elapsed count carried over by restore; getElapsedTime adds it to the current tick only while
     * restored is set.
     */
    private int preElapsed;
    /**
     * Sent as b_type in most outgoing messages; sendStatusPing uses 13 instead.
     */
    private int bType = 14;
    private MessageListener msgListener;
    /**
     * Set only by resume; while false, onTick ignores ticks and the update task sends wait status
     * instead of charge updates.
     */
    private boolean synchActive;
    private boolean started;
    /**
     * Last positive tick seen by onTick while synchActive.
     */
    private int elapsed;
    private boolean multiPlayer;
    private SSWallRuleModel rule;
    /**
     * Set when removeFromWall succeeds; reset uses it to put the offer back with reuseWall(false).
     */
    private boolean wallRemoved;
    private SSUnfinishedModel unfinished;
    private boolean isAnchor;
    public static String cachedRoomId = "";
    /**
     * Package-private so ReuseWallSuccessTask can set it from the reuse_wall response.
     */
    String historyId;
    private Timer updateTimer;
    private TimerTask updateTimerTask;
    /**
     * Tick period for app-state report 2; 0 turns that report off. Filled in resume and reread
     * after each report.
     */
    private int synchTime;
    /**
     * When false, onTick skips the balance check.
     */
    public static boolean renewEnabled = true;
    public static boolean enabled = true;
    /**
     * Time of the last sendWaitStatus(1). It stays 0 until one is sent, and a report task run
     * while it is 0 stops both update and report timers at once.
     */
    private long lastReportTime;

    /**
     * Takes the offer off the wall over HTTP; only a success stops the status pings, and a failure
     * is ignored, so pings go on.
     */
    public void removeWallAndStopStatus() {
        new ApiRequest("api/synch/remove_from_wall").setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {
            }

            @Override
            public void requestFinished(ApiRequest request) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        stopStatusTimer();
                    }
                });
            }
        }).sendRequest(1);
    }

    /**
     * Same guard as startCall without changing any state. Example: started with multi-player
     * history id "a", a new multi-player call for "a" returns true, a single-player one returns
     * false. historyId is only dereferenced when both sessions are multi-player.
     */
    public boolean canStartCall(String historyId, boolean multiPlayer) {
        boolean isSamePreCall = this.multiPlayer && multiPlayer && historyId.equals(this.historyId);
        return !started || isSamePreCall;
    }

    /**
     * ReuseWallCallback decides what follows: status pings only when statusOnly, otherwise a new
     * history id plus update and report timers; error 1114 falls back to fetchWallDetail.
     */
    public void reuseWall(boolean statusOnly) {
        new ApiRequest("api/synch/reuse_wall")
                .setCallback(new ReuseWallCallback(this, statusOnly))
                .sendRequest(1);
    }

    private ScreenWallChargeManager() {
    }

    /**
     * Builds a type 6001 chat message from the amount, wall, history and room ids; nothing is
     * checked or stored locally.
     */
    public void sendVcoin(int vcoin, String wallId, String historyId, long roomId) {
        JSONObject msg = new JSONObject();
        msg.put("type", 6001);
        msg.put("b_type", bType);
        msg.put("history_id", historyId);
        msg.put("wall_id", wallId);
        msg.put("vcoin", vcoin);
        msg.put("room_id", roomId);
        sendJson(msg.toJSONString());
    }

    /**
     * Cancels only the task; statusTimer stays alive for the next startStatusTimer.
     */
    public void stopStatusTimer() {
        if (statusTimerTask != null) {
            statusTimerTask.cancel();
            statusTimerTask = null;
        }
    }

    /**
     * Type 6071 message carrying the wall and history ids; no local state changes.
     */
    public void sendWallReport(final String wallId, final String historyId) {
        JSONObject reportMsg = new JSONObject();
        reportMsg.put("type", 6071);
        reportMsg.put("b_type", bType);
        reportMsg.put("wall_id", wallId);
        reportMsg.put("history_id", historyId);
        sendJson(reportMsg.toJSONString());
    }

    public String getHistoryId() {
        return historyId;
    }

    /**
     * Shares type 6031 with sendWaitStatus but uses b_type 13 and carries only the status value.
     */
    private void sendStatusPing(int s) {
        JSONObject statusMsg = new JSONObject();
        statusMsg.put("type", 6031);
        statusMsg.put("b_type", 13);
        statusMsg.put("status", s);
        sendJson(statusMsg.toJSONString());
    }

    /**
     * Replaces any running ping task; the first ping goes out with delay 0 and then every 30 000
     * ms on the same Timer thread.
     */
    public void startStatusTimer() {
        stopStatusTimer();
        if (statusTimer == null) {
            statusTimer = new Timer();
        }
        if (statusTimerTask != null) {
            statusTimerTask.cancel();
        }
        statusTimerTask = new TimerTask() {
            @Override
            public void run() {
                sendStatusPing(1);
            }
        };
        statusTimer.schedule(statusTimerTask, 0, 30 * 1000);
    }

    /**
     * Timers stop and tip views clear on every call, but the session fields are cleared only if
     * started, so a manager that never started keeps values given through setHistoryId or
     * setUnfinished.
     */
    public void reset() {
        stopUpdateTimer();
        stopReportTimer();
        // Puts the offer back if resume took it off; the success path of reuseWall(false) sets a
        // new history id and restarts the update and report timers.
        if (wallRemoved) {
            reuseWall(false);
            wallRemoved = false;
        }
        ScreenShareController.getInstance().getFloatingViewManager().clearTipViews();
        if (!started) {
            return;
        }
        multiPlayer = false;
        started = false;
        synchActive = false;
        isAnchor = false;
        restored = false;
        elapsed = 0;
        preElapsed = 0;
        rule = null;
        unfinished = null;
        historyId = "";
        // Back to one paid block, so getTotalTime starts again from a single tpDuration.
        section = 1;
        anonymous = false;
        cachedRoomId = "";
    }

    public void resume() {
        // Single-player sessions take the offer off the wall before the call goes on.
        if (!multiPlayer) {
            try {
                removeFromWall();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only a started session activates ticking; synchTime stays 0 unless canReport(2) allows
        // report 2.
        if (started) {
            synchActive = true;
            try {
                this.synchTime = AppStateManager.getInstance().canReport(2)
                        ? AppStateManager.getInstance().getConfig().getSynch_time() : 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            startUpdateTimer();
            // Sends the current elapsed value at once, in addition to the update task's own
            // immediate first run.
            sendChargeUpdate(getElapsedTime());
        }
    }

    /**
     * Example: restore(120, ...) then tick 30 gives 150; without restore, tick 30 gives 30.
     */
    private int getElapsedTime() {
        if (restored) {
            return preElapsed + elapsed;
        }
        return elapsed;
    }

    /**
     * Example: tpDuration 600 and section 2 give 1200. With no rule it is 0, and onTick's timeout
     * branch also requires a rule, so nothing is stopped.
     */
    private int getTotalTime() {
        if (rule == null) {
            return 0;
        }
        return section * rule.getTpDuration();
    }

    /**
     * Asks for section + 1 at the rule's renew price; section itself only grows when a 6022 or
     * 6023 message reaches onMessage. rule must be set.
     */
    public void sendRenew() {
        JSONObject msg = new JSONObject();
        msg.put("type", 6021);
        msg.put("b_type", bType);
        msg.put("history_id", historyId);
        msg.put("section", section + 1);
        msg.put("vcoin", rule.getRenewPrice());
        sendJson(msg.toJSONString());
    }

    /**
     * Marks a resumed session as started without touching role, multiPlayer or synchActive, so
     * ticks are ignored until resume. Example: section 0 is stored as 1.
     */
    public void restore(int elapsedTime, int section, String historyId, SSWallRuleModel rule) {
        started = true;
        restored = true;
        preElapsed = elapsedTime;
        this.section = Math.max(section, 1);
        this.historyId = historyId;
        this.rule = rule;
    }

    /**
     * Requests wall_detail with v=3; only a response with status 1 adopts its history_id and
     * starts the update and report timers, while a failure or another status changes nothing. Also
     * the fallback when reuse_wall fails with 1114.
     */
    final void fetchWallDetail() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("v", 3);
        new ApiRequest("api/synch/wall_detail", params).setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {
            }

            @Override
            public void requestFinished(ApiRequest request) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject data = request.getDataObject();
                        if (data != null && data.getIntValue("status") == 1) {
                            historyId = data.getString("history_id");
                            ScreenWallChargeManager.this.startUpdateTimer();
                            ScreenWallChargeManager.this.startReportTimer();

                        }
                    }
                });
            }
        }).execute();
    }

    /**
     * Gets every message passed to onMessage, before the manager's own handling of it.
     */
    public interface MessageListener {
        void onMsgReceived(int bType, int cType, RoomMemberModel roomMemberModel, JSONObject jsonObject);
    }

    /**
     * Listener first, then: 6032 with bType 1017 stops the update and report timers, and 6022 or
     * 6023 with bType 0 add one paid block. The bType parameter hides the field of the same name.
     */
    public void onMessage(int bType, int cType, RoomMemberModel roomMemberModel, JSONObject jsonObject) {
        if (msgListener != null) {
            msgListener.onMsgReceived(bType, cType, roomMemberModel, jsonObject);
        }
        if (cType == 6032 && bType == 1017) {
            stopUpdateTimer();
            stopReportTimer();
        }
        if (cType == 6022 && bType == 0) {
            section++;
            BitmapUtil.showToastResId(R.string.Cf);

        }
        if (cType == 6023 && bType == 0) {
            section++;
            // Example: tpDuration 600 and section now 2 put (600 / 60) * 2 = 20 into the format
            // string.
            BitmapUtil.showToastWithDuration(String.format(VideoHomeApplication.getInstance().getString(R.string.Df), (rule.getTpDuration() / 60) * section), Toast.LENGTH_LONG);

        }
    }

    public void setMsgListener(MessageListener msgListener) {
        this.msgListener = msgListener;
    }

    /**
     * Set by every sendChargeUpdate; 0 means none yet, which maybeRenew treats as stale.
     */
    private long lastUpdateTime = 0;
    /**
     * Used as the update timer period in seconds, as the tick step for renew and balance checks,
     * and as wait_time after the first wait status.
     */
    private final int interval = 30;
    /**
     * Number of paid blocks of tpDuration; restore clamps it to at least 1 and onMessage raises
     * it.
     */
    private int section = 1;

    public void onTick(int tick) {
        // Ticks of 0 or less, or any tick before synchActive, are dropped. Otherwise the tick
        // becomes elapsed, then the 30-tick checks, the synchTime report, the renew tip and the
        // timeout run in that order.
        if (tick > 0 && synchActive) {
            elapsed = tick;
            // Every 30th tick: restart a stalled update timer, and for viewers check the balance
            // unless renewEnabled is off.
            if (tick % interval == 0) {
                maybeRenew(tick);
                if (renewEnabled && !isAnchor) {
                    try {
                        checkRenewPrice(tick);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
            // Sends report 2 every synchTime ticks, then after a 3000 delay rereads synch_time,
            // setting it to 0 and so ending these reports if canReport(2) no longer holds.
            if (synchTime > 0 && tick % synchTime == 0) {
                AppStateManager.getInstance().report(2, new NetWorkManager.ResultCallback() {
                    @Override
                    public void onResult(boolean success, Object data) {
                        // 不需要回调
                    }
                });
                BitmapUtil.postToMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (AppStateManager.getInstance().canReport(2)) {
                            synchTime = AppStateManager.getInstance().getConfig().getSynch_time();
                        } else {
                            synchTime = 0;
                        }
                    }
                }, 3000);
            }

            // Example: tpDuration 600, section 1, not restored: tick 540 leaves 60 and shows the
            // renew tip, tick 600 leaves 0 and ends the charge.
            int remainingTime = getTotalTime() - getElapsedTime();
            Logger.info("SSChargeManager 当前时间:" + getElapsedTime() + " 总时间:" + getTotalTime());
            // Viewers with a type 1 or 2 rule only; the == 60 test means the tip appears only when
            // a tick lands exactly there, and only type 1 with a positive renew price adds it.
            if (remainingTime == 60 && (!isAnchor) && rule != null && (rule.getType() == 1 || rule.getType() == 2)) {
                if (rule.getRenewPrice() > 0 && rule.getType() == 1) {
                    // The tip gets 60 * 1000 = 60000 and clicking it calls sendRenew.
                    RenewTipView renewTipView = new RenewTipView(VideoHomeApplication.getInstance(), rule.getRenewPrice(), remainingTime * 1000, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sendRenew();
                        }
                    });
                    ScreenShareController.getInstance().getFloatingViewManager().addTipView(renewTipView);
                }
            }
            // Viewer-only timeout for type 1 or 2 rules: send the normal stop, then tell
            // ScreenShareController the time is up.
            if (remainingTime <= 0 && !isAnchor) {
                if (rule != null && (rule.getType() == 1 || rule.getType() == 2)) {
                    stopCharge(0);
                    ScreenShareController.getInstance().onChargeTimeout();
                }
            }
        }
    }

    /**
     * Restarts the update timer, which sends at once, from tick 45 on (so first at tick 60) when
     * no charge update went out in the last 60000 ms or ever, and a history id and positive renew
     * price exist. Example: tick 60 with the last update 90 000 ms ago restarts it; tick 30 never
     * qualifies.
     */
    private void maybeRenew(int realElapsedTime) {
        if (realElapsedTime >= interval * 1.5 && (lastUpdateTime <= 0 || System.currentTimeMillis() - lastUpdateTime > 60000)) {
            if (CommonUtils.isNotEmptyText(historyId) && rule != null && rule.getRenewPrice() > 0) {
                startUpdateTimer();
            }
        }
    }

    public void startReportTimer() {
        // Needs canReport(4) and a positive wall_time; otherwise it logs and returns, leaving any
        // running task as it is.
        if (!AppStateManager.getInstance().canReport(4)) {
            Logger.error("canReport(4) false");
            return;
        }
        wallTime = AppStateManager.getInstance().getConfig().getWall_time();
        if (wallTime <= 0) {
            Logger.error("reportSaleInterval <= 0");
            return;
        }
        Logger.info("startReportSaleTimer " + wallTime);
        if (reportTimer == null) {
            reportTimer = new Timer();
        }
        if (reportTimerTask != null)
            reportTimerTask.cancel();
        reportTimerTask = new TimerTask() {
            @Override
            public void run() {
                Logger.info("ReportSaleTimer report");
                // Stops both update and report timers once the last wait status is older than
                // twice wallTime; wallTime 60 gives a limit of 120 000 ms.
                if (System.currentTimeMillis() - lastReportTime > wallTime * 2 * 1000) {
                    stopUpdateTimer();
                    stopReportTimer();
                    return;
                }
                AppStateManager.getInstance().report(4, new NetWorkManager.ResultCallback() {
                    @Override
                    public void onResult(boolean success, Object data) {
                        // 不需要回调
                    }
                });
                // After a 3000 delay, stops reporting if canReport(4) no longer holds.
                BitmapUtil.postToMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!AppStateManager.getInstance().canReport(4)) {
                            stopReportTimer();
                        }
                    }
                }, 3000);

            }
        };

        // First run after wallTime seconds, then every wallTime seconds.
        reportTimer.schedule(reportTimerTask, wallTime * 1000, wallTime * 1000);
    }

    private void sendJson(String json) {
        // Every outgoing chat message is logged and then handed to SlothChatManager.sendJsonMsg.
        Logger.info("SSChargeManager sendMsg:" + json);
        SlothChatManager.getInstance().sendJsonMsg(json);
    }

    public void stopReportTimer() {
        // Cancels only the task; reportTimer is reused by the next startReportTimer.
        if (reportTimerTask != null) {
            Logger.info("stopReportSaleTimer ");
            reportTimerTask.cancel();
            reportTimerTask = null;
        }
    }

    public void stopCharge(int exception) {
        // Does nothing unless started, and leaves started and the other fields as they are; reset
        // clears them. exception 0 is a normal end with type 6051, duration and a complaint tip; a
        // positive exception sends type 6061 with that code and shows a preview tip.
        if (!started) {
            return;
        }
        Logger.info("SSChargeManager stopTP exception:" + exception);
        int role = isAnchor ? 0 : 1;
        // Copies of role and history id taken now, so the tip views and their click intents keep
        // them even if reset clears the fields later.
        final boolean anchor = isAnchor;
        String historyId = this.historyId;
        // A final charge update goes out first whenever anything has elapsed.
        if (getElapsedTime() > 0) {
            sendChargeUpdate(getElapsedTime());
        }
        JSONObject chargeStop = new JSONObject();
        chargeStop.put("b_type", bType);
        chargeStop.put("history_id", historyId);
        chargeStop.put("role", role);
        chargeStop.put("multi_player", multiPlayer ? 1 : 0);
        if (exception > 0) {
            chargeStop.put("exception", exception);
            chargeStop.put("type", 6061);

        } else {
            chargeStop.put("duration", getElapsedTime());
            chargeStop.put("type", 6051);

        }
        sendJson(chargeStop.toJSONString());
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                Context context = VideoHomeApplication.getInstance();
                if (exception == 0) {
                    ComplaintTipView complaintTipView = new ComplaintTipView(context, anchor, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, SSComplaintActivity.class).putExtra("isAnchor", anchor).putExtra("history_id", historyId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    });
                    ScreenShareController.getInstance().getFloatingViewManager().addTipView(complaintTipView);
                } else {
                    // The third argument is true only for exception code 4.
                    PreviewTipView previewTipView = new PreviewTipView(context, anchor, exception == 4, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(new Intent(context, SSPreviewActivity.class).putExtra("unfinished", true).putExtra("history_id", historyId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    });
                    ScreenShareController.getInstance().getFloatingViewManager().addTipView(previewTipView);
                }
            }
        });

    }

    public void startCall(String historyId, SSWallRuleModel ruleModel, boolean isAnchor, boolean multiPlayer, SimpleUser simpleUser, boolean anonymous) {
        boolean isSamePreCall = this.multiPlayer && multiPlayer && historyId.equals(this.historyId);
        // Ignored while started unless the old and new session are both multi-player with the same
        // history id; then role, rule and flags are overwritten.
        if (started && !isSamePreCall) {
            Logger.error("SSChargeManager startCall 重复");
            return;
        }
        Logger.info("SSChargeManager startCall isAnchor:" + isAnchor + " multi:" + multiPlayer + " historyId:" + historyId + " ruleModel:" + JSON.toJSONString(ruleModel));
        started = true;
        ScreenWallChargeManager.anonymous = anonymous;
        this.isAnchor = isAnchor;
        this.historyId = historyId;
        this.rule = ruleModel;
        this.multiPlayer = multiPlayer;
    }

    public void startCallWithoutUser(String historyId, SSWallRuleModel ruleModel, boolean isAnchor, boolean multiPlayer) {
        // Passes no user and anonymous false, so it also clears the static anonymous flag.
        startCall(historyId, ruleModel, isAnchor, multiPlayer, null, false);
    }

    public synchronized void startUpdateTimer() {
        // Synchronized with stopUpdateTimer; each start builds a fresh Timer because
        // stopUpdateTimer cancels the whole Timer, not only the task.
        if (updateTimer != null || updateTimerTask != null) {
            stopUpdateTimer();
        }
        updateTimer = new Timer();
        updateTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Inactive sessions and multi-player anchors send wait status; everyone else sends
                // a charge update, and a viewer with a rule also updates post-paid data with the
                // renew price.
                if (synchActive) {
                    if (multiPlayer && isAnchor) {
                        sendWaitStatus(1);
                    } else {
                        int elapsedTime = getElapsedTime();
                        if ((!isAnchor) && rule != null) {
                            VideoCallManager.updatePostPaidData(3, rule.getRenewPrice(), elapsedTime);
                        }
                        sendChargeUpdate(elapsedTime);
                    }
                } else {
                    sendWaitStatus(1);
                }
            }
        };
        // First run at once, then every 30 000 ms.
        updateTimer.schedule(updateTimerTask, 0, interval * 1000);

    }

    /**
     * wait_time for the next wait status: 0 for the first one after a start or stop, 30 after
     * that.
     */
    private int waitTime = 0;

    private void sendWaitStatus(int status) {
        // Only status 1 refreshes lastReportTime, which the report task checks for staleness.
        if (status == 1) {
            lastReportTime = System.currentTimeMillis();
        }
        JSONObject waitMsg = new JSONObject();
        waitMsg.put("type", 6031);
        waitMsg.put("b_type", bType);
        waitMsg.put("status", status);
        waitMsg.put("wait_time", waitTime);
        waitMsg.put("history_id", historyId);
        sendJson(waitMsg.toJSONString());
        waitTime = interval;
    }

    public synchronized void stopUpdateTimer() {
        // Unlike the report and status stops, this cancels the Timer too and resets waitTime to 0;
        // each step has its own try, so a failure in one does not skip the other.
        Logger.info("stopUpdateWallStateTimer ");
        waitTime = 0;
        try {
            if (updateTimerTask != null) {
                updateTimerTask.cancel();
                updateTimerTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (updateTimer != null) {
                updateTimer.cancel();
                updateTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isStarted() {
        return started;
    }

    private void sendChargeUpdate(final int duration) {
        // Stamped at call time even when the anchor's send is delayed by 2000.
        lastUpdateTime = System.currentTimeMillis();
        final JSONObject msg = new JSONObject();
        msg.put("type", 6041);
        msg.put("b_type", bType);
        msg.put("multi_player", multiPlayer ? 1 : 0);
        msg.put("history_id", historyId);
        msg.put("role", isAnchor ? 0 : 1);
        if (isAnchor) {
            BitmapUtil.postToMainDelayed(new Runnable() {
                @Override
                public void run() {
                    msg.put("duration", duration + 2);// 主播端算扣点 后面加2秒
                    sendJson(msg.toJSONString());
                }
            }, 2000);
        } else {
            // Viewers never report less than 1: duration 0 is sent as 1.
            msg.put("duration", Math.max(duration, 1));
            sendJson(msg.toJSONString());
        }
    }

    private void checkRenewPrice(final int elapsedTime) {
        // Skipped without a rule or with a renew price of 0 or less. The threshold is renewPrice *
        // (elapsedTime + 60) / 60, truncated: price 10 at elapsed 120 gives 10 * 180 / 60 = 30, so
        // a balance of 30 or less counts as insufficient.
        if (rule == null || rule.getRenewPrice() <= 0) {
            return;
        }

        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                // The first fetch passes true; a failed or empty result ends the check without any
                // message.
                VipBalanceManager.fetchAccountInfo(true, new VipBalanceManager.BalanceCallback() {
                    @Override
                    public void onBalanceResult(boolean success, VIPChargeReturnModel accountModel) {
                        if (!success || accountModel == null) {
                            return;
                        }
                        try {
                            int request = (int) (rule.getRenewPrice() * (elapsedTime + 60) / 60f);
                            if (accountModel.getCharge() <= request) {
                                BitmapUtil.runOnWorker(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 如果最后更新的时间是20s内，就把结果保留
                                        if (Math.abs(System.currentTimeMillis() - accountModel.getValueTime()) < 20 * 1000) {
                                            ScreenShareController.getInstance().onBalanceInsufficient();
                                            BitmapUtil.showToastResId(R.string.tl);
                                            return;
                                        }
                                        // The first result was older than 20 s, so fetch again
                                        // with false and apply the same threshold to the new
                                        // balance.
                                        VipBalanceManager.fetchAccountInfo(false, new VipBalanceManager.BalanceCallback() {
                                            @Override
                                            public void onBalanceResult(boolean success, VIPChargeReturnModel accountModel) {
                                                if (success) {
                                                    int request = (int) (rule.getRenewPrice() * (elapsedTime + 60) / 60f);
                                                    if (accountModel.getCharge() <= request) {
                                                        BitmapUtil.runOnWorker(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                ScreenShareController.getInstance().onBalanceInsufficient();
                                                                BitmapUtil.showToastResId(R.string.tl);
                                                            }
                                                        });
                                                    }
                                                    return;
                                                }
                                            }
                                        });

                                    }
                                });

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

            }
        });
    }

    public SSWallRuleModel getRule() {
        return rule;
    }

    public void setWallRemoved(boolean wallRemoved) {
        this.wallRemoved = wallRemoved;
    }

    public SSUnfinishedModel getUnfinished() {
        return unfinished;
    }

    private void removeFromWall() {
        // Success marks wallRemoved so reset re-lists the offer, and stops the report timer; a
        // failure is ignored.
        ApiRequest request = new ApiRequest("api/synch/remove_from_wall").setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {
            }

            @Override
            public void requestFinished(ApiRequest request) {
                wallRemoved = true;
                stopReportTimer();
            }
        });
        request.sendRequest(1);
    }

    public static synchronized ScreenWallChargeManager getInstance() {
        // Synchronized, so concurrent first calls still create only one instance.
        if (instance == null) {
            instance = new ScreenWallChargeManager();
        }
        return instance;
    }

    private static ScreenWallChargeManager instance = null;

    // Getter ve setter metodları
    public void setUnfinished(SSUnfinishedModel unfinished) {
        this.unfinished = unfinished;
    }

    public void setHistoryId(String historyId) {
        this.historyId = historyId;
    }

    private void fetchUnfinished() {
        // Looks for an unfinished session; a failure clears unfinished. A result opens the preview
        // only for a viewer (isAnchor 0) with a rule type other than 4 whose history id differs
        // from the one stored as last_ignore_history_id.
        new ApiRequest("api/synch/unfinished_synch").setResponseClass(SSUnfinishedModel.class)
                .setCallback(new ApiRequest.RequestCallback2() {
                    @Override
                    public void requestFailed(ApiRequest request, int errorCode, String errorMessage) {
                        unfinished = null;
                    }

                    @Override
                    public void requestFinished(ApiRequest request) {
                        SSUnfinishedModel model = (SSUnfinishedModel) request.getDataModel();
                        if (model != null && model.getIsAnchor() == 0 && model.getRule().getType() != 4) {
                            String lastIgnore = PrefsStore.getString("last_ignore_history_id");
                            if (!CommonUtils.isNotEmptyText(lastIgnore) || !lastIgnore.equals(model.getHistoryId())) {

                                BitmapUtil.runOnWorker(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Needs a current activity from SessionManager; without
                                        // one nothing is shown.
                                        Activity activity = SessionManager.getInstance().getActivity();
                                        if (activity != null) {
                                            Intent intent = new Intent(activity, SSPreviewActivity.class);
                                            intent.putExtra("model", model);
                                            intent.putExtra("show_ignore", true);
                                            intent.putExtra("unfinished", true);
                                            activity.startActivity(intent);
                                        }
                                    }
                                });
                            }
                        }
                    }
                })
                .execute();
    }

    /** Same as isStarted: a paid session is running. */
    public boolean isPaidCall() {
        return isStarted();
    }

    /** Same as initOnLogin. */
    public void refresh() {
        initOnLogin();
    }

    /** Same as removeWallAndStopStatus: the anchor takes the offer off the wall. */
    public void stopWall() {
        removeWallAndStopStatus();
    }

    /** Same as fetchWallDetail: reloads the wall offer's state after it changed. */
    public void refreshOrderSetting() {
        fetchWallDetail();
    }

    /** Same as sendWallReport: asks for the paid share; the answer comes as 6072 to the listener. */
    public void requireChance(String wallId, String historyId) {
        sendWallReport(wallId, historyId);
    }

    /** Same as reset. */
    public void clearWallState() {
        reset();
    }

    /** Same as startCallWithoutUser. */
    public void startCharge(String historyId, SSWallRuleModel ruleModel, boolean isAnchor, boolean multiPlayer) {
        startCallWithoutUser(historyId, ruleModel, isAnchor, multiPlayer);
    }

    public void initOnLogin() {
        // Runs only when logged in; a call while logged out leaves initialized false, so a later
        // call retries the wall detail and unfinished fetches.
        if (initialized) return;
        if (SessionManager.getInstance().isLoggedIn()) {
            fetchWallDetail();
            fetchUnfinished();
            initialized = true;
        }
    }
}
