/*
 * Base for the signal messages sent between peers. Each instance gets a random uuid and its
 * creation time; type starts at 0 and result at -1. The factories build heartbeats: 1020 to send
 * and 1021 as the acknowledgement carrying a result.
 */
package com.fenvirel.videoptp.model;

import java.io.Serializable;
import java.util.UUID;

// ptp信令基类
public class BaseSignalData implements Serializable {
    public int type = 0;
    public String uuid = UUID.randomUUID().toString();
    public long time = System.currentTimeMillis();

    /**
     * Subclasses that redeclare result override both accessors, so for them this private field
     * stays -1.
     */
    private int result = -1;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    // 获取发送心跳信号
    public static BaseSignalData gainHeatBeatSendSignal() {
        BaseSignalData baseSignalData = new BaseSignalData();
        baseSignalData.setType(1020);
        return baseSignalData;
    }

    // 获取收到心跳的反馈信号
    public static BaseSignalData gainHeatBeatAckSignal(int result) {
        BaseSignalData baseSignalData = new BaseSignalData();
        baseSignalData.setType(1021);
        baseSignalData.setResult(result);
        return baseSignalData;
    }
}
