/*
 * Carries a list of VideoSynchModel entries under type 1022. The JSONField annotations fix the
 * fastjson key names, and the accessors are overridden to use the fields redeclared here instead
 * of the base class's.
 */
package com.fenvirel.videoptp.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.im.table.VideoPtpModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// ptp信令传输的同步模型数据
public class VideoSynchData extends BaseSignalData implements Serializable {

    @JSONField(name = "result")
    public int result = -1;
    @JSONField(name = "type")
    public int type = 1022;
    @JSONField(name = "models")
    public ArrayList<VideoSynchModel> models = new ArrayList<>();

    @Override
    public int getResult() {
        return result;
    }

    @Override
    public void setResult(int result) {
        this.result = result;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public ArrayList<VideoSynchModel> getModels() {
        return models;
    }

    public void setModels(ArrayList<VideoSynchModel> models) {
        this.models = models;
    }

    /**
     * Replaces the list reference, the same as setModels.
     */
    public void assignReusltModels(ArrayList<VideoSynchModel> models) {
        this.models = models;
    }

    /**
     * Appends one gainSynchModel entry per model without clearing the list, so a second call adds
     * duplicates; null or empty input changes nothing.
     */
    public void assignSynchModels(List<VideoPtpModel> list) {
        if (list == null || list.size() <= 0)
            return;
        for (VideoPtpModel model : list) {
            models.add(model.gainSynchModel());
        }
    }

}
