/*
 * Tracks how many times each of three screen-share tips has been shown: the start tip, the accept
 * tip and the risk tip. Each count is kept in the settings store so it survives restarts. The
 * first getInstance call loads all three counts into static fields. Each increase method bumps one
 * count and writes it back at once. The can-show checks compare counts with fixed caps: 3 for the
 * start and accept tips, 2 for the risk tip.
 */
package app.screenshare;

import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.manager.SessionManager;

/**
 * 屏幕共享提示计数器
 * 用于统计请求屏幕共享提示和开启屏幕共享提示的显示次数
 */
public class ScreenShareTipCounter {
    private static ScreenShareTipCounter instance;
    
    // 获取单例实例
    public static ScreenShareTipCounter getInstance() {
        if (instance == null) {
            // Counts are loaded only on this first creation, and the instance methods read the
            // static fields filled here.
            instance = new ScreenShareTipCounter();

            startShowTimes = ImDbOpera.getInstance().getIntegerSetting("screen_share_start_show_times", 0);
            acceptShowTimes = ImDbOpera.getInstance().getIntegerSetting("screen_share_accept_show_times", 0);
            riskShowTimes = ImDbOpera.getInstance().getIntegerSetting("screen_share_risk_show_times", 0);
        }
        return instance;
    }

    private static int startShowTimes; //开启
    private static int acceptShowTimes;//接受
    private static int riskShowTimes;


    // 增加请求屏幕共享提示显示次数
    public void increaseAcceptShowTimes() {
        acceptShowTimes++;
        ImDbOpera.getInstance().updateIntegerSetting("screen_share_accept_show_times", acceptShowTimes);
    }
    
    // 增加开启屏幕共享提示显示次数
    public void increaseStartShowTimes() {
        startShowTimes++;
        ImDbOpera.getInstance().updateIntegerSetting("screen_share_start_show_times", startShowTimes);
    }

    // 增加风险提示显示次数
    public void increaseRiskShowTimes() {
        riskShowTimes++;
        ImDbOpera.getInstance().updateIntegerSetting("screen_share_risk_show_times", riskShowTimes);
    }

    
    // 获取请求屏幕共享剩余可显示次数
    public int getRemainingAcceptTimes() {
        // Increments are not capped, so this drops below zero once the tip has been shown more
        // than three times, for example 4 shows give -1.
        return 3 - acceptShowTimes;
    }
    
    // 获取开启屏幕共享剩余可显示次数
    public int getRemainingStartTimes() {
        return 3 - startShowTimes;
    }
    
    // 检查请求屏幕共享是否可显示
    public boolean canShowAccept() {
        return acceptShowTimes < 3;
    }
    
    // 检查开启屏幕共享是否可显示
    public boolean canShowStart() {
        return startShowTimes < 3;
    }

    // The start-share agreement tip (Flutter "requestScreenShare"): the start counter.
    public boolean shouldShowTip() {
        // Uses the same start counter and cap of 3 as canShowStart. markTipShown advances that
        // counter.
        return canShowStart();
    }

    public void markTipShown() {
        increaseStartShowTimes();
    }

    // 检查风险提示是否可显示（最多2次）
    public boolean canShowRisk() {
        // Old accounts never see the risk tip, whatever the stored count.
        if (SessionManager.getInstance().isOldAccount()) {
            return false;
        }
        return riskShowTimes < 2;
    }


}
