/*
 * Holds a friend's base profile (id, nickname, headicon, group id, troop value) for passing in a
 * Parcel, and turns it into a Contact table row through gainContact. The Parcel constructor and
 * readFromParcel both read in writeToParcel's order: long, string, string, long, int.
 */
package com.fenvirel.im.chat.basedata;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.table.Contact;

public class FriendBaseData implements Parcelable{
	
	private long Id;
	private String nickname;
	/**
	 * Starts as an empty string only for the no-arg constructor; a Parcel read overwrites it with
	 * whatever was written, null included.
	 */
	private String headicon = "";
	private long group_id = 0;
	private int belongsTroop = 0;
	
	public FriendBaseData() {
		super();
	}

	private FriendBaseData(Parcel in) {
		super();
		Id = in.readLong();
		nickname = in.readString();
		headicon = in.readString();
		group_id = in.readLong();
		belongsTroop = in.readInt();

	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Builds a fresh Contact with type 0 and flag 1, stamped with the current time as its update
	 * time. The nickname pinyin is computed here from the same nickname. belongsTroop is not
	 * copied into the Contact.
	 */
	public Contact gainContact(){
		Contact  bean = new Contact();
		bean.setUserId(Id);
		bean.setHeadicon(headicon);
		bean.setNickname(nickname);
		bean.updateNickPingYin(nickname);
		bean.setGroupId(group_id);
		bean.setType(0);
		bean.setFlag(1);
		bean.setUpdateTime(System.currentTimeMillis());
		return bean;
	}
	private FriendBaseData(int Id, String nickname, String headicon,
			int belongsTroop) {
		this.Id = Id;
		this.nickname = nickname;
		this.headicon = headicon;
		this.belongsTroop = belongsTroop;
	}
	public int getBelongsTroop() {
		return belongsTroop;
	}
	public long getGroup_id() {
		return group_id;
	}
	public String getHeadicon() {
		return headicon;
	}
	public long getId() {
		return Id;
	}
	public String getNickname() {
		return nickname;
	}
	
	/**
	 * Refills an existing instance from a Parcel, in the same order as the private constructor.
	 */
	public void readFromParcel(Parcel in){
		this.Id = in.readLong();
		this.nickname = in.readString();
		this.headicon = in.readString();
		this.group_id = in.readLong();
		this.belongsTroop = in.readInt();
	}

	public void setBelongsTroop(int belongsTroop) {
		this.belongsTroop = belongsTroop;
	}
	
	public void setGroup_id(long group_id) {
		this.group_id = group_id;
	}
	public void setHeadicon(String headicon) {
		this.headicon = headicon;
	}
	public void setId(long id) {
		Id = id;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeLong(Id);
		dest.writeString(nickname);
		dest.writeString(headicon);
		dest.writeLong(group_id);
		dest.writeInt(belongsTroop);
	}
	
	public static final Parcelable.Creator<FriendBaseData> CREATOR = new Parcelable.Creator<FriendBaseData>() {
		@Override
		public FriendBaseData createFromParcel(Parcel source) {
			return new FriendBaseData(source);
		}

		@Override
		public FriendBaseData[] newArray(int size) {
			return new FriendBaseData[size];
		}
	};

}
