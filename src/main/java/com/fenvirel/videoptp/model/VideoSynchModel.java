/*
 * Holds the sync state of one video: uuid, source type, current size, slice status and size, and
 * result. gainLocalSynchJsonStr passes the models PtpModelCache returns for a room to a
 * VideoSynchData and serializes that with fastjson. fastjson reads the getters below, so the JSON
 * keys follow their underscore names.
 */
package com.fenvirel.videoptp.model;

import app.upload.PtpModelCache;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class VideoSynchModel implements Serializable {

	private String uuid;
	private int from_type;
	private long current_size;
	private int slice_status;
	private long slice_size;
	private int result;

	public VideoSynchModel() {
		// A single space rather than null, so a default-built model always has a non-null uuid.
		this.uuid = " ";
		this.from_type = 0;
		this.current_size = 0;
		this.slice_status = 0;
		this.slice_size = 0;
		this.result = 0;
	}

	public VideoSynchModel(String uuid, int from_type, long original_size,
			int slice_status, long slice_size) {
		this.result = 0;
		this.uuid = uuid;
		this.from_type = from_type;
		// The size given at creation is stored as current_size, and result starts at 0 just as in
		// the default constructor.
		this.current_size = original_size;
		this.slice_status = slice_status;
		this.slice_size = slice_size;
	}

  	// 	获取ROOM进入房间后所有的VIDEO状态信息组成的JSON
	public static String gainLocalSynchJsonStr(long room_id) {
		VideoSynchData data = new VideoSynchData();
		// The cache is a shared singleton, so the JSON reflects whatever it holds for room_id at
		// call time.
		data.assignSynchModels(PtpModelCache.getInstance().loadModelsForRoom(room_id));
		return JSON.toJSONString(data);
	}


	/** ---------------------------------------------------------------------------------------------------------------------------- 
	 * getters & setters
	 *------------------------------------------------------------------------------------------------------------------------------ */
  
	public long getCurrent_size() {
		return current_size;
	}

	public int getFrom_type() {
		return from_type;
	}

	public int getResult() {
		return result;
	}

	public long getSlice_size() {
		return slice_size;
	}

	public int getSlice_status() {
		return slice_status;
	}

	public String getUuid() {
		return uuid;
	}

	public void setCurrent_size(long current_size) {
		this.current_size = current_size;
	}

	public void setFrom_type(int from_type) {
		this.from_type = from_type;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public void setSlice_size(long slice_size) {
		this.slice_size = slice_size;
	}

	public void setSlice_status(int slice_status) {
		this.slice_status = slice_status;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}


}
