/*
 * Describes one video or slice for transfer between peers and converts between it and a local
 * VideoPtpModel. gainOnePtpVideoSendSignal turns a local model into a 1028 offer. The receiver
 * answers with a 1029 from the agree or disagree factory. gainModelFromPtpOneData turns a received
 * offer into a new local model that waits to receive into its own file.
 */
package com.fenvirel.videoptp.model;

import app.crypto.VideoHomePaths;

import com.cyranor.video.utils.VideoInfoUtils;
import com.fenvirel.im.table.VideoPtpModel;

import java.io.Serializable;

// ptp信令传输的视频模型数据
public class VideoPtpOneData extends VideoControlSignalData implements Serializable {
    /**
     * Redeclares type with default 1028. The overridden getType and setType use this field, so the
     * base class's type stays 0.
     */
    public int type = 1028;

    private String name = "video name";
    private int file_type = 1; // 1. 完整视频  2. 切片视频
    private long size = 0;   //视频的大小
    private long duration = 0;   //视频的时间长度，秒为单位
    private long current_size = 0;

    private int slice_id = 0;
    private long slice_size = 0;
    /**
     * slice_start and slice_end are copied as the model holds them; createVideoModels stores them
     * in milliseconds.
     */
    private long slice_start = 0;
    private long slice_end = 0;
    private long slice_duration = 0;  // 秒为单位

    private int trans_status = 0; // 0.init 1.transcoding 3.transError 4.transDone 5.ready_for_receive
    private int trans_progress = 0;

    /**
     * Defaults to "mp4"; the send factory replaces it with the suffix of the model's slice_path.
     */
    private String suffix = "mp4";

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFile_type() {
        return file_type;
    }

    public void setFile_type(int file_type) {
        this.file_type = file_type;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getCurrent_size() {
        return current_size;
    }

    public void setCurrent_size(long current_size) {
        this.current_size = current_size;
    }

    public int getSlice_id() {
        return slice_id;
    }

    public void setSlice_id(int slice_id) {
        this.slice_id = slice_id;
    }

    public long getSlice_size() {
        return slice_size;
    }

    public void setSlice_size(long slice_size) {
        this.slice_size = slice_size;
    }

    public long getSlice_start() {
        return slice_start;
    }

    public void setSlice_start(long slice_start) {
        this.slice_start = slice_start;
    }

    public long getSlice_end() {
        return slice_end;
    }

    public void setSlice_end(long slice_end) {
        this.slice_end = slice_end;
    }

    public long getSlice_duration() {
        return slice_duration;
    }

    public void setSlice_duration(long slice_duration) {
        this.slice_duration = slice_duration;
    }

    public int getTrans_status() {
        return trans_status;
    }

    public void setTrans_status(int trans_status) {
        this.trans_status = trans_status;
    }

    public int getTrans_progress() {
        return trans_progress;
    }

    public void setTrans_progress(int trans_progress) {
        this.trans_progress = trans_progress;
    }

    // 获取发送视频模型
    public static VideoPtpOneData gainOnePtpVideoSendSignal(VideoPtpModel videoPtpModel) {
        // A null model gives null. The model's uuid becomes video_uuid, while this signal keeps
        // its own random uuid.
        if (videoPtpModel == null)
            return null;
        VideoPtpOneData videoPtpOneData = new VideoPtpOneData();
        videoPtpOneData.setType(1028);
        videoPtpOneData.setVideo_uuid(videoPtpModel.getUuid());
        videoPtpOneData.setFrom_type(videoPtpModel.getFrom_type());
        videoPtpOneData.setName(videoPtpModel.getName());
        videoPtpOneData.setFile_type(videoPtpModel.getFile_type());
        videoPtpOneData.setSize(videoPtpModel.getSize());
        videoPtpOneData.setCurrent_size(videoPtpModel.getCurrent_size());
        videoPtpOneData.setDuration(videoPtpModel.getDuration());
        videoPtpOneData.setSlice_id(videoPtpModel.getSlice_id());
        videoPtpOneData.setSlice_size(videoPtpModel.getSlice_size());
        videoPtpOneData.setSlice_start(videoPtpModel.getSlice_start());
        videoPtpOneData.setSlice_end(videoPtpModel.getSlice_end());
        videoPtpOneData.setSlice_duration(videoPtpModel.getSlice_duration());
        videoPtpOneData.setTrans_status(videoPtpModel.getTrans_status());
        videoPtpOneData.setTrans_progress(videoPtpModel.getTrans_progress());
        // add suffix
        videoPtpOneData.setSuffix(VideoInfoUtils.getVideoSuffix(videoPtpModel.getSlice_path()));
        return videoPtpOneData;
    }

    // 获取收到视频模型的反馈，同意视频模型
    public static VideoPtpOneData gainOnePtpVideoAgreeAckSignal(VideoPtpModel videoPtpModel) {
        if (videoPtpModel == null)
            return null;
        // Builds a 1029 with result 1. suffix is not set here, so it stays "mp4".
        VideoPtpOneData videoPtpOneData = new VideoPtpOneData();
        videoPtpOneData.setType(1029);
        videoPtpOneData.setResult(1);
        videoPtpOneData.setVideo_uuid(videoPtpModel.getUuid());
        videoPtpOneData.setFrom_type(videoPtpModel.getFrom_type());
        videoPtpOneData.setName(videoPtpModel.getName());
        videoPtpOneData.setCurrent_size(videoPtpModel.getCurrent_size());
        videoPtpOneData.setFile_type(videoPtpModel.getFile_type());
        videoPtpOneData.setSize(videoPtpModel.getSize());
        videoPtpOneData.setDuration(videoPtpModel.getDuration());
        videoPtpOneData.setSlice_id(videoPtpModel.getSlice_id());
        videoPtpOneData.setSlice_size(videoPtpModel.getSlice_size());
        videoPtpOneData.setSlice_start(videoPtpModel.getSlice_start());
        videoPtpOneData.setSlice_end(videoPtpModel.getSlice_end());
        videoPtpOneData.setSlice_duration(videoPtpModel.getSlice_duration());
        videoPtpOneData.setTrans_status(videoPtpModel.getTrans_status());
        videoPtpOneData.setTrans_progress(videoPtpModel.getTrans_progress());
        return videoPtpOneData;
    }

    // 获取收到视频模型的反馈，不同意视频模型
    public static VideoPtpOneData gainOnePtpVideoDisAgreeAckSignal(VideoPtpOneData videoPtpOneData, int result) {
        // Changes the received object in place and returns it. The argument must not be null, and
        // the caller's object itself becomes the 1029 reply.
        videoPtpOneData.setResult(result);
        videoPtpOneData.setType(1029);
        return videoPtpOneData;
    }

    // 文件后缀只能是文件名的一部分，不能包含目录分隔符
    private static String localSuffix(String suffix) {
        // A suffix containing / or \ becomes "mp4", so the appended file name cannot point into
        // another directory. Null and all other values pass through unchanged.
        if (suffix != null && (suffix.indexOf('/') >= 0 || suffix.indexOf('\\') >= 0)) {
            return "mp4";
        }
        return suffix;
    }

    // 通过 videoPtpOneData 获取对应 videoPtpModel 模型
    public static VideoPtpModel gainModelFromPtpOneData(VideoPtpOneData videoPtpOneData, long room_id) {
        // A null offer or a slice_size of zero or less gives null, so empty slices are never taken
        // in.
        if (videoPtpOneData == null || videoPtpOneData.getSlice_size() <= 0)
            return null;
        VideoPtpModel model = new VideoPtpModel();
        // Keyed by the sender's video_uuid, not by this signal's uuid.
        model.setUuid(videoPtpOneData.getVideo_uuid());
        model.setName(videoPtpOneData.getName());
        model.setFile_type(videoPtpOneData.getFile_type());
        // from_type 2 and mine 0 mark the model as received; VideoPtpManager.deleteFiles removes
        // slice files of such models. The room id is also used as from_uid.
        model.setFrom_type(2);
        model.setMine(0);
        model.setRoom_id(room_id);
        model.setStatus(0);
        model.setType(1); // video
        // Starts with nothing received: current_size 0, slice_status 0, play_mode 0 and
        // trans_status 5.
        model.setCurrent_size(0L);
        model.setFrom_uid(room_id);
        model.setSize(videoPtpOneData.getSize());
        model.setDuration(videoPtpOneData.getDuration());
        model.setSlice_id(videoPtpOneData.getSlice_id());
        model.setSlice_size(videoPtpOneData.getSlice_size());
        model.setSlice_start(videoPtpOneData.getSlice_start());
        model.setSlice_end(videoPtpOneData.getSlice_end());
        model.setSlice_duration(videoPtpOneData.getSlice_duration());
        model.setSlice_status(0);
        // Incoming data goes to a new local file named by the current time, "_rev." and the
        // checked suffix, not to a path given by the sender.
        model.setSlice_path(VideoHomePaths.deletePtpVideoFile(System.currentTimeMillis() + "_rev." + localSuffix(videoPtpOneData.getSuffix())));
        model.setPlay_mode(0);
        model.setHide(0);
        model.setTrans_status(5);
        model.setTrans_progress(0);
        model.setTime(System.currentTimeMillis());
        return model;
    }
}
