/*
 * Request body with type code 9007 that names one friend by an int friend_id and travels as a
 * Parcelable. The parcel carries only type and friend_id, so the parent's uuid and error are not
 * part of a parcelled copy. insertType starts at 0 and can be changed through the overridden
 * accessors.
 */
package com.fenvirel.im.chat.sendbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;

/**
 * 检查更新好友
 *
 */
public class CheckFriDataSend extends MessageGetBody implements Parcelable {
	private int type = 9007;
	private int friend_id;
	/**
	 * Transient and never parcelled, so a rebuilt copy starts again at 0.
	 */
	private transient int insertType = 0;
	public transient int getMsgType = 1;

	public CheckFriDataSend() {
	}

	public int getFriend_id() {
		return friend_id;
	}

	public void setFriend_id(int friend_id) {
		this.friend_id = friend_id;
	}

	@Override
	public int getInsertType() {
		return insertType;
	}

	@Override
	public void setInsertType(int insertType) {
		this.insertType = insertType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 反序列化
	 * 
	 * @param parcel
	 */
	private CheckFriDataSend(Parcel parcel) {
		type = parcel.readInt();
		friend_id = parcel.readInt();
	}

	/**
	 * 序列化
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(type);
		parcel.writeInt(friend_id);
	}

	public static final Parcelable.Creator<CheckFriDataSend> CREATOR = new Parcelable.Creator<CheckFriDataSend>() {

		@Override
		public CheckFriDataSend createFromParcel(Parcel source) {
			return new CheckFriDataSend(source);
		}

		@Override
		public CheckFriDataSend[] newArray(int size) {
			return new CheckFriDataSend[size];
		}
	};
}
