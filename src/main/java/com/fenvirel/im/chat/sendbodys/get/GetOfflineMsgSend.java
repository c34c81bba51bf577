/*
 * A request body keyed by a user id. It parcels type, uid and the inherited uuid in that order,
 * and the private Parcel constructor that CREATOR calls reads them back the same way.
 */
package com.fenvirel.im.chat.sendbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;

public class GetOfflineMsgSend extends MessageGetBody implements Parcelable {

	private int type = 9061;
	private long uid = 0;

	public GetOfflineMsgSend() {

	}

	/**
	 * The no-argument constructor leaves uid at 0, so callers either pass it here or call setUid.
	 */
	public GetOfflineMsgSend(long uid) {
		this.uid = uid;
	}

	private GetOfflineMsgSend(Parcel source) {
		this.type = source.readInt();
		this.uid = source.readLong();
		this.uuid = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeLong(uid);
		dest.writeString(uuid);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	/**
	 * getMsgType and insertType are not declared in this class, so these accessors read and write
	 * the base class's fields, which writeToParcel does not carry.
	 */
	public int getGetMsgType() {
		return getMsgType;
	}

	public void setGetMsgType(int getMsgType) {
		this.getMsgType = getMsgType;
	}

	public int getInsertType() {
		return insertType;
	}

	public void setInsertType(int insertType) {
		this.insertType = insertType;
	}

	public static final Parcelable.Creator<GetOfflineMsgSend> CREATOR = new Parcelable.Creator<GetOfflineMsgSend>() {

		@Override
		public GetOfflineMsgSend createFromParcel(Parcel source) {

			return new GetOfflineMsgSend(source);
		}

		@Override
		public GetOfflineMsgSend[] newArray(int size) {

			return new GetOfflineMsgSend[size];
		}
	};

}
