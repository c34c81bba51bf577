/*
 * Holds a troop's summary (id, name, intro, leader, capacity, member count, type and circle state)
 * for passing through an Android Parcel or Java serialization. The Parcel order is not the field
 * declaration order: id, name, intro, leader id, leader name, then four ints for max, count, type
 * and circle state. writeToParcel and the private constructor both follow that order. Any new
 * field must go at the same position in both.
 */
package com.fenvirel.im.chat.basedata;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class TroopDetailData implements Parcelable, Serializable {


	private long troop_id;
	private String troop_intro;
	private int troop_max;
	private String troop_name;
	/**
	 * Stored as given; nothing checks it against troop_max.
	 */
	private int troop_member_count;
	private long leader_id;
	private String leader_name;
	private int troop_type;
	private int troop_circle_state;
	
	public TroopDetailData() {
		super();
	}

	/**
	 * Name is read before intro here, matching writeToParcel; swapping either side would put each
	 * string into the other field.
	 */
	private TroopDetailData(Parcel in) {
		super();
		troop_id = in.readLong();
		troop_name = in.readString();
		troop_intro = in.readString();
		leader_id = in.readLong();
		leader_name = in.readString();
		troop_max = in.readInt();
		troop_member_count = in.readInt();
		troop_type = in.readInt();
		troop_circle_state = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public long getLeader_id() {
		return leader_id;
	}

	public String getLeader_name() {
		return leader_name;
	}

	public int getTroop_circle_state() {
		return troop_circle_state;
	}

	public long getTroop_id() {
		return troop_id;
	}

	public String getTroop_intro() {
		return troop_intro;
	}

	public int getTroop_max() {
		return troop_max;
	}

	public int getTroop_member_count() {
		return troop_member_count;
	}

	public String getTroop_name() {
		return troop_name;
	}

	public int getTroop_type() {
		return troop_type;
	}
	
	public void setLeader_id(long leader_id) {
		this.leader_id = leader_id;
	}

	public void setLeader_name(String leader_name) {
		this.leader_name = leader_name;
	}

	public void setTroop_circle_state(int troop_circle_state) {
		this.troop_circle_state = troop_circle_state;
	}

	public void setTroop_id(long troop_id) {
		this.troop_id = troop_id;
	}

	public void setTroop_intro(String troop_intro) {
		this.troop_intro = troop_intro;
	}

	public void setTroop_max(int troop_max) {
		this.troop_max = troop_max;
	}

	public void setTroop_member_count(int troop_member_count) {
		this.troop_member_count = troop_member_count;
	}

	public void setTroop_name(String troop_name) {
		this.troop_name = troop_name;
	}

	public void setTroop_type(int troop_type) {
		this.troop_type = troop_type;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeLong(troop_id);
		dest.writeString(troop_name);
		dest.writeString(troop_intro);
		dest.writeLong(leader_id);
		dest.writeString(leader_name);
		dest.writeInt(troop_max);
		dest.writeInt(troop_member_count);
		dest.writeInt(troop_type);
		dest.writeInt(troop_circle_state);
	}
	
	/**
	 * Android finds this field by name when unparcelling, so it must stay public, static and named
	 * CREATOR.
	 */
	public static   final  Parcelable.Creator<TroopDetailData> CREATOR = new Parcelable.Creator<TroopDetailData>() {
		@Override
		public TroopDetailData createFromParcel(Parcel source) {
			return new TroopDetailData(source);
		}

		@Override
		public TroopDetailData[] newArray(int size) {
			return new TroopDetailData[size];
		}
	};

	
	

}
