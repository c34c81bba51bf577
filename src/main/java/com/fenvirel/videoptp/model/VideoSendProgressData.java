/*
 * Reports the transfer progress of one video under type 1034: a percent, the bytes so far in
 * current_size and the count of acknowledged packets. type is redeclared here and read through the
 * overridden accessors.
 */
package com.fenvirel.videoptp.model;

import java.io.Serializable;

public class VideoSendProgressData extends VideoControlSignalData implements Serializable {
    public int type = 1034;
    public int progress = 0;
    public long current_size = 0;
    /**
     * Passed through as given; nothing here ties it to progress or current_size.
     */
    public long ack_packet_num = 0;

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    public long getAck_packet_num() {
        return ack_packet_num;
    }

    public void setAck_packet_num(long ack_packet_num) {
        this.ack_packet_num = ack_packet_num;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getCurrent_size() {
        return current_size;
    }

    public void setCurrent_size(long current_size) {
        this.current_size = current_size;
    }

    /**
     * Builds a 1034 progress report, not a stop acknowledgement, with a fresh uuid and result -1.
     */
    public static VideoSendProgressData gainStopOneVideoAckSignal(String video_uuid, int from_type, int progress, long current_size, long ack_packet_num) {
        VideoSendProgressData videoSendProgressData = new VideoSendProgressData();
        videoSendProgressData.setType(1034);
        videoSendProgressData.setVideo_uuid(video_uuid);
        videoSendProgressData.setFrom_type(from_type);
        videoSendProgressData.setProgress(progress);
        videoSendProgressData.setCurrent_size(current_size);
        videoSendProgressData.setAck_packet_num(ack_packet_num);
        return videoSendProgressData;
    }
}
