/*
 * A reply that refuses a friend request and holds the requester's user id. It parcels type, then
 * send_request_user_id, and the private Parcel constructor reads them back in that order through
 * CREATOR. It overrides InsertToDb with an empty body, so calling it on this type stores nothing.
 */
package com.fenvirel.im.chat.sendbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.exception.DatabaseException;

public class RefuseAddFriSend extends MessageGetBody implements Parcelable {
	private int type = 9017;
	/**
	 * Transient and not parceled; a rebuilt copy holds 1.
	 */
	private transient int insertType = 1;

	private long send_request_user_id;

	public RefuseAddFriSend(long send_request_user_id) {
		super();
		this.send_request_user_id = send_request_user_id;
	}

	/**
	 * Leaves the requester id at 0 until setSend_request_user_id is called.
	 */
	public RefuseAddFriSend() {
		super();
	}

	private RefuseAddFriSend(Parcel source) {
		this.type = source.readInt();
		this.send_request_user_id = source.readLong();
	}

	/**
	 * Empty override: the SlothGet bean is ignored, and no DatabaseException is thrown from here.
	 */
	@Override
	public void InsertToDb(SlothGet bean) throws DatabaseException {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeLong(send_request_user_id);
	}

	public long getSend_request_user_id() {
		return send_request_user_id;
	}

	public void setSend_request_user_id(long send_request_user_id) {
		this.send_request_user_id = send_request_user_id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getInsertType() {
		return insertType;
	}

	public void setInsertType(int insertType) {
		this.insertType = insertType;
	}

	public static final Parcelable.Creator<RefuseAddFriSend> CREATOR = new Parcelable.Creator<RefuseAddFriSend>() {

		@Override
		public RefuseAddFriSend createFromParcel(Parcel source) {

			return new RefuseAddFriSend(source);
		}

		@Override
		public RefuseAddFriSend[] newArray(int size) {

			return new RefuseAddFriSend[size];
		}
	};

}
