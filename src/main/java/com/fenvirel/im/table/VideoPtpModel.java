/*
 * Holds one video entry, with fields for the file, its sender, one slice of it and its transfer
 * state, and turns that state into answers for playback, display and sync. Most fields are
 * primitives while the constructor and setters take boxed types, so those values are unboxed on
 * the way in. assginVideoInfoAfterCut sets slice_status to 1, the value canPlayVideo requires, and
 * gainPtpStatus reads from_type with trans_status. compareTo orders entries by id.
 */
package com.fenvirel.im.table;

import com.cyranor.media.CainMediaEditor;
import com.fenvirel.videoptp.model.VideoSynchModel;

import app.util2.CommonUtils;

public class VideoPtpModel implements Comparable<VideoPtpModel> {

    /**
     * id is the only numeric field kept boxed, so it alone among the numbers can be null, and
     * compareTo unboxes it.
     */
    private Long id;
    private int mine;
    private long room_id;
    private String uuid;
    private String name;
    private int from_type;
    private int file_type;
    private String path;
    private int status;
    private int type;
    private String image;
    private long size;
    private long duration;
    private long current_size;
    private long from_uid;
    private String from_name;
    private int slice_id;
    private String slice_path;
    private long slice_size;
    private long slice_start;
    private long slice_end;
    private long slice_duration;
    private int slice_status;
    private int play_mode;
    private int trans_status;
    private int trans_progress;
    private int hide;
    /** Not-null value. */
    private long time;
    private int reserve1;
    private long reserve2;
    private String reserve3;

    /**
     * Public, and not set by any constructor or method here, so callers assign it directly.
     */
    public CainMediaEditor.OnEditProcessListener listener;

    public VideoPtpModel() {
    }

    @Override
    public int compareTo(VideoPtpModel videoPtpModel) {
        // Orders ascending by id: ids 3 against 5 give -1, 5 against 3 give 1, and equal ids also
        // give 1, so the result is only ever 1 or -1. Both ids are unboxed, so each must be
        // non-null.
        if (this.id >= videoPtpModel.getId()) {
            return 1;
        } else {
            return -1;
        }
    }
    public VideoPtpModel(Long id) {
        this.id = id;
    }

    /**
     * Every boxed argument that feeds a primitive field is unboxed, so null for any of them throws
     * NullPointerException; only id, uuid, name, path, image, from_name, slice_path and reserve3
     * may be null.
     */
    public VideoPtpModel(Long id, Integer mine, Long room_id, String uuid, String name, Integer from_type, Integer file_type, String path, Integer status, Integer type, String image, Long size, Long duration, Long current_size, Long from_uid, String from_name, Integer slice_id, String slice_path, Long slice_size, Long slice_start, Long slice_end, Long slice_duration, Integer slice_status, Integer play_mode, Integer trans_status, Integer trans_progress, Integer hide, Long time, Integer reserve1, Long reserve2, String reserve3) {
        this.id = id;
        this.mine = mine;
        this.room_id = room_id;
        this.uuid = uuid;
        this.name = name;
        this.from_type = from_type;
        this.file_type = file_type;
        this.path = path;
        this.status = status;
        this.type = type;
        this.image = image;
        this.size = size;
        this.duration = duration;
        this.current_size = current_size;
        this.from_uid = from_uid;
        this.from_name = from_name;
        this.slice_id = slice_id;
        this.slice_path = slice_path;
        this.slice_size = slice_size;
        this.slice_start = slice_start;
        this.slice_end = slice_end;
        this.slice_duration = slice_duration;
        this.slice_status = slice_status;
        this.play_mode = play_mode;
        this.trans_status = trans_status;
        this.trans_progress = trans_progress;
        this.hide = hide;
        this.time = time;
        this.reserve1 = reserve1;
        this.reserve2 = reserve2;
        this.reserve3 = reserve3;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Getters box the primitive fields, so only getId and the String getters can return null.
     */
    public Integer getMine() {
        return mine;
    }

    /**
     * Setters that take a boxed value unbox it into a primitive field, so passing null throws
     * NullPointerException.
     */
    public void setMine(Integer mine) {
        this.mine = mine;
    }

    public Long getRoom_id() {
        return room_id;
    }

    public void setRoom_id(Long room_id) {
        this.room_id = room_id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getFrom_type() {
        return from_type;
    }

    public void setFrom_type(Integer from_type) {
        this.from_type = from_type;
    }

    public Integer getFile_type() {
        return file_type;
    }

    public void setFile_type(Integer file_type) {
        this.file_type = file_type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public Long getCurrent_size() {
        return current_size;
    }

    public void setCurrent_size(Long current_size) {
        this.current_size = current_size;
    }

    public Long getFrom_uid() {
        return from_uid;
    }

    public void setFrom_uid(Long from_uid) {
        this.from_uid = from_uid;
    }

    public String getFrom_name() {
        return from_name;
    }

    public void setFrom_name(String from_name) {
        this.from_name = from_name;
    }

    public Integer getSlice_id() {
        return slice_id;
    }

    public void setSlice_id(Integer slice_id) {
        this.slice_id = slice_id;
    }

    public String getSlice_path() {
        return slice_path;
    }

    public void setSlice_path(String slice_path) {
        this.slice_path = slice_path;
    }

    public Long getSlice_size() {
        return slice_size;
    }

    public void setSlice_size(Long slice_size) {
        this.slice_size = slice_size;
    }

    public Long getSlice_start() {
        return slice_start;
    }

    public void setSlice_start(Long slice_start) {
        this.slice_start = slice_start;
    }

    public Long getSlice_end() {
        return slice_end;
    }

    public void setSlice_end(Long slice_end) {
        this.slice_end = slice_end;
    }

    public Long getSlice_duration() {
        return slice_duration;
    }

    public void setSlice_duration(Long slice_duration) {
        this.slice_duration = slice_duration;
    }

    public Integer getSlice_status() {
        return slice_status;
    }

    public void setSlice_status(Integer slice_status) {
        this.slice_status = slice_status;
    }

    public Integer getPlay_mode() {
        return play_mode;
    }

    public void setPlay_mode(Integer play_mode) {
        this.play_mode = play_mode;
    }

    public Integer getTrans_status() {
        return trans_status;
    }

    public void setTrans_status(Integer trans_status) {
        this.trans_status = trans_status;
    }

    public Integer getTrans_progress() {
        return trans_progress;
    }

    public void setTrans_progress(Integer trans_progress) {
        this.trans_progress = trans_progress;
    }

    public Integer getHide() {
        return hide;
    }

    public void setHide(Integer hide) {
        this.hide = hide;
    }

    /** Not-null value. */
    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Integer getReserve1() {
        return reserve1;
    }

    public void setReserve1(Integer reserve1) {
        this.reserve1 = reserve1;
    }

    public Long getReserve2() {
        return reserve2;
    }

    public void setReserve2(Long reserve2) {
        this.reserve2 = reserve2;
    }

    public String getReserve3() {
        return reserve3;
    }

    public void setReserve3(String reserve3) {
        this.reserve3 = reserve3;
    }

    public void assginVideoInfoAfterCut(long slice_size){
        // Writes the same cut size into both slice_size and current_size (for example 1048576 into
        // each) and marks slice_status as 1.
        this.slice_size = slice_size;
        this.current_size = slice_size;
        this.slice_status = 1;
    }

    public boolean canPlayVideo(boolean sigleComplete){
        if (sigleComplete) {
            // With sigleComplete true, both slice_status 1 and trans_status 8 are needed; for
            // example, slice_status 1 with trans_status 4 gives false here but true in the other
            // branch.
            return slice_status == 1 && trans_status == 8;
        } else {
            return slice_status == 1;
        }
    }

    public int gainPtpStatus(boolean uploadComplete){
        // Only entries with from_type 1 are masked: trans_status 4, 5 or 6 reads as 0 until
        // uploadComplete is true. For example, from_type 1 with trans_status 5 gives 0 when
        // uploadComplete is false and 5 when true, while from_type 2 with status 5 gives 5 either
        // way.
        if (from_type == 1) {
            if (trans_status == 4) {
                if (uploadComplete) {
                    return trans_status;
                } else {
                    return 0;
                }
            } else if (trans_status == 5 || trans_status == 6) {
                if (uploadComplete) {
                    return trans_status;
                } else {
                    return 0;
                }
            } else {
                return trans_status;
            }
        }
        return trans_status;
    }


    public String gainShowName(){
        // When CommonUtils.isNotEmptyText rejects name, the result is the empty string rather than
        // null.
        if (CommonUtils.isNotEmptyText(name)) {
            // Names longer than 20 characters are cut to their first 20, so a 25-character name
            // loses its last 5; substring counts UTF-16 units, so a supplementary character at the
            // boundary can be split.
            if (name.length() <= 20) {
                return name;
            } else {
                return name.substring(0, 20);
            }
        }
        return "";
    }

    public VideoSynchModel gainSynchModel(){
        // Builds a new VideoSynchModel on each call from uuid, from_type, current_size,
        // slice_status and slice_size as they are now; the numbers are passed by value, so later
        // changes to these fields do not reach it.
        return new VideoSynchModel(uuid, from_type, current_size, slice_status, slice_size);
    }
}
