/*
 * A friend-add request carrying the target friend id and the group to file the friend under. Its
 * Parcel constructor is public and delegates to readFromParcel. Only the two longs travel:
 * writeToParcel writes friend_id, then add_to_group_id, and readFromParcel reads them in that
 * order.
 */
package com.fenvirel.im.chat.sendbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;

public class RequestAddFriSend extends MessageGetBody implements Parcelable {

	private int type = 9005;
	/**
	 * Transient and not parceled; rebuilt copies hold 0.
	 */
	private transient int insertType = 0;

	private long friend_id;
	private long add_to_group_id;

	public RequestAddFriSend() {
		super();
	}

	/**
	 * type and insertType keep their field initializer values here, since readFromParcel sets only
	 * the two ids.
	 */
	public RequestAddFriSend(Parcel in) {
		super();
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(friend_id);
		dest.writeLong(add_to_group_id);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getFriend_id() {
		return friend_id;
	}

	public void setFriend_id(long friend_id) {
		this.friend_id = friend_id;
	}

	public long getAdd_to_group_id() {
		return add_to_group_id;
	}

	public void setAdd_to_group_id(long add_to_group_id) {
		this.add_to_group_id = add_to_group_id;
	}

	public int getInsertType() {
		return insertType;
	}

	public void setInsertType(int insertType) {
		this.insertType = insertType;
	}

	/**
	 * Public, so it can also refill an existing instance; its read order must stay in step with
	 * writeToParcel.
	 */
	public void readFromParcel(Parcel parcel) {
		friend_id = parcel.readLong();
		add_to_group_id = parcel.readLong();
	}

	public static final Parcelable.Creator<RequestAddFriSend> CREATOR = new Parcelable.Creator<RequestAddFriSend>() {

		@Override
		public RequestAddFriSend createFromParcel(Parcel source) {

			return new RequestAddFriSend(source);
		}

		@Override
		public RequestAddFriSend[] newArray(int size) {

			return new RequestAddFriSend[size];
		}
	};
	

}
