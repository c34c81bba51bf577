/*
 * Signals that act on one video, named by video_uuid and from_type, or on all videos. Each action
 * has a send type and an acknowledgement type: 1024/1025 delete one, 1026/1027 delete all,
 * 1030/1031 stop one transfer, 1032/1033 confirm one is still sending. Acknowledgements carry a
 * result.
 */
package com.fenvirel.videoptp.model;

import java.io.Serializable;

// ptp视频模型控制的信令数据模型
public class VideoControlSignalData extends BaseSignalData implements Serializable {
    /**
     * Redeclared here, and getResult and setResult are overridden to use it, so the base class's
     * private result is never set on these objects.
     */
    public int result = -1;
    /**
     * Defaults to a single space, not an empty string.
     */
    public String video_uuid = " ";
    public int from_type = 1;

    public int getFrom_type() {
        return from_type;
    }

    public void setFrom_type(int from_type) {
        this.from_type = from_type;
    }

    public String getVideo_uuid() {
        return video_uuid;
    }

    public void setVideo_uuid(String video_uuid) {
        this.video_uuid = video_uuid;
    }

    @Override
    public int getResult() {
        return result;
    }

    @Override
    public void setResult(int result) {
        this.result = result;
    }

    // 获取发送删除一个短视频的信号
    public static VideoControlSignalData gainDelOneVideoSendSignal(String video_uuid,int from_type) {
        // Only type, video_uuid and from_type are set; result keeps -1 and uuid is a fresh random
        // one.
        VideoControlSignalData videoControlSignalData = new VideoControlSignalData();
        videoControlSignalData.setType(1024);
        videoControlSignalData.setVideo_uuid(video_uuid);
        videoControlSignalData.setFrom_type(from_type);
        return videoControlSignalData;
    }

    // 获取收到删除一个短视频信号的反馈
    public static VideoControlSignalData gainDelOneVideoAckSignal(String uuid, String video_uuid,int from_type,int result) {
        VideoControlSignalData videoControlSignalData = new VideoControlSignalData();
        // The given uuid replaces the random one; the other acknowledgement factories do the same.
        videoControlSignalData.setUuid(uuid);
        videoControlSignalData.setType(1025);
        videoControlSignalData.setVideo_uuid(video_uuid);
        videoControlSignalData.setFrom_type(from_type);
        videoControlSignalData.setResult(result);
        return videoControlSignalData;
    }

    // 获取发送删除所有短视频的信号
    public static BaseSignalData gainDelAllVideoSendSignal() {
        // The delete-all pair builds a plain BaseSignalData, so it carries no video_uuid or
        // from_type.
        BaseSignalData baseSignalData = new BaseSignalData();
        baseSignalData.setType(1026);
        return baseSignalData;
    }

    // 获取收到删除所有短视频信号的反馈
    public static BaseSignalData gainDelAllVideoAckSignal(String uuid, int result) {
        BaseSignalData baseSignalData = new BaseSignalData();
        baseSignalData.setType(1027);
        baseSignalData.setUuid(uuid);
        baseSignalData.setResult(result);
        return baseSignalData;
    }

    // 获取发送停止传输一个短视频的信号
    public static VideoControlSignalData gainStopOneVideoSendSignal(String video_uuid,int from_type) {
        VideoControlSignalData videoControlSignalData = new VideoControlSignalData();
        videoControlSignalData.setType(1030);
        videoControlSignalData.setVideo_uuid(video_uuid);
        videoControlSignalData.setFrom_type(from_type);
        return videoControlSignalData;
    }

    // 获取收到停止传输一个短视频信号的反馈
    public static VideoControlSignalData gainStopOneVideoAckSignal(String uuid, String video_uuid,int from_type,int result) {
        VideoControlSignalData videoControlSignalData = new VideoControlSignalData();
        videoControlSignalData.setType(1031);
        videoControlSignalData.setUuid(uuid);
        videoControlSignalData.setVideo_uuid(video_uuid);
        videoControlSignalData.setFrom_type(from_type);
        videoControlSignalData.setResult(result);
        return videoControlSignalData;
    }

    // 请求确认一个短视频是否还在发送
    public static VideoControlSignalData gainConfirmOneVideoSendSignal(String video_uuid,int from_type) {
        VideoControlSignalData videoControlSignalData = new VideoControlSignalData();
        videoControlSignalData.setType(1032);
        videoControlSignalData.setVideo_uuid(video_uuid);
        videoControlSignalData.setFrom_type(from_type);
        return videoControlSignalData;
    }

    /**
     * Builds the 1033 answer to a 1032 confirm request, with the given uuid, video identity and
     * result.
     */
    public static VideoControlSignalData gainConfirmOneVideoAckSignal(String uuid,String video_uuid,int from_type,int result) {
        VideoControlSignalData videoControlSignalData = new VideoControlSignalData();
        videoControlSignalData.setType(1033);
        videoControlSignalData.setUuid(uuid);
        videoControlSignalData.setVideo_uuid(video_uuid);
        videoControlSignalData.setFrom_type(from_type);
        videoControlSignalData.setResult(result);
        return videoControlSignalData;
    }

}
