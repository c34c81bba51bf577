/*
 * Carries one friend entry (id, username, headicon, remark and a long time value) that can cross
 * component boundaries in an Android Parcel or be Java-serialized. writeToParcel and the private
 * Parcel constructor must keep the same field order, since a Parcel holds no field names.
 * GroupDetailData reads these entries out of its member maps to build Contact rows.
 */
package com.fenvirel.im.chat.basedata;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class FriData implements Parcelable, Serializable{

	private String id;
	private String username;
	private String headicon;
	private String remark;
	/**
	 * GroupDetailData.gainContacts copies this into the Contact's reserve3 slot.
	 */
	private long time;
	
	public FriData() {
		super();
	}
	/**
	 * Reads the fields in exactly the order writeToParcel writes them: four strings, then a long.
	 */
	private FriData(Parcel in) {
		super();
		id = in.readString();
		username = in.readString();
		headicon = in.readString();
		remark = in.readString();
		time = in.readLong();

	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getHeadicon() {
		return headicon;
	}

	public String getId() {
		return id;
	}

	public String getRemark() {
		return remark;
	}

	public long getTime() {
		return time;
	}

	public String getUsername() {
		return username;
	}

	public void setHeadicon(String headicon) {
		this.headicon = headicon;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(id);
		dest.writeString(username);
		dest.writeString(headicon);
		dest.writeString(remark);
		dest.writeLong(time);
	}
	
	public static final Parcelable.Creator<FriData> CREATOR = new Parcelable.Creator<FriData>() {
		@Override
		public FriData createFromParcel(Parcel source) {
			return new FriData(source);
		}

		@Override
		public FriData[] newArray(int size) {
			return new FriData[size];
		}
	};

}
