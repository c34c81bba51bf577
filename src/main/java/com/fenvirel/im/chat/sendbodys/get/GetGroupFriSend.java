/*
 * A request body that parcels its type code and a group_friend_id, both ints, in the order shared
 * by writeToParcel and the private Parcel constructor that CREATOR uses.
 */
package com.fenvirel.im.chat.sendbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;

public class GetGroupFriSend extends MessageGetBody implements Parcelable {
	private int type = 9019;
	/**
	 * Transient and never parceled, so a rebuilt copy holds 0.
	 */
	private transient int insertType = 0;
	private int group_friend_id;

	/**
	 * Sets the id up front; the no-argument constructor leaves it at 0 until setGroup_friend_id is
	 * called.
	 */
	public GetGroupFriSend(int group_friend_id) {
		super();
		this.group_friend_id = group_friend_id;
	}

	public GetGroupFriSend() {
		super();
	}

	private GetGroupFriSend(Parcel source) {
		this.type = source.readInt();
		this.group_friend_id = source.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeInt(group_friend_id);
	}

	public int getGroup_friend_id() {
		return group_friend_id;
	}

	public void setGroup_friend_id(int group_friend_id) {
		this.group_friend_id = group_friend_id;
	}

	public int getInsertType() {
		return insertType;
	}

	public void setInsertType(int insertType) {
		this.insertType = insertType;
	}

	public static final Parcelable.Creator<GetGroupFriSend> CREATOR = new Parcelable.Creator<GetGroupFriSend>() {

		@Override
		public GetGroupFriSend createFromParcel(Parcel source) {

			return new GetGroupFriSend(source);
		}

		@Override
		public GetGroupFriSend[] newArray(int size) {

			return new GetGroupFriSend[size];
		}
	};
}
