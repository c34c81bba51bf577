/*
 * Mutable holder of one peer's intimacy state, read from and written to JSON by IntimacyManager
 * through these getters and setters. The same instance is shared between the in-memory cache and
 * the background calculation, which changes it in place. lastScore is reset to 0 whenever lastDate
 * advances.
 */
package com.fenvirel.im.chat.intimacy;

public class IntimacyModel {

    private long score;//亲密度分值

    private long lastScore;//当日已计算亲密度分值

    private long lastTime;//上次计算时间戳

    private int lastDate;//上次计算日期
    private long lastMsgUid;//上次计算的最后发言方uid

    public long getLastScore() {
        return lastScore;
    }

    public void setLastScore(long lastScore) {
        this.lastScore = lastScore;
    }

    public int getLastDate() {
        return lastDate;
    }

    public long getLastMsgUid() {
        return lastMsgUid;
    }

    public void setLastMsgUid(long lastMsgUid) {
        this.lastMsgUid = lastMsgUid;
    }

    public void setLastDate(int lastDate) {
        this.lastDate = lastDate;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public long getScore() {

        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }

}
