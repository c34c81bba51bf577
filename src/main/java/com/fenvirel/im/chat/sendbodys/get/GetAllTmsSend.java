/*
 * A request body, extending MessageGetBody, whose only Parcel payload is its int type code;
 * CREATOR rebuilds it through the private Parcel constructor, which reads back the single int that
 * writeToParcel writes.
 */
package com.fenvirel.im.chat.sendbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;

public class GetAllTmsSend extends MessageGetBody implements Parcelable {

	private int type = 9069;
	/**
	 * Transient, so Java serialization skips it, and writeToParcel never writes it, so a copy
	 * rebuilt from a Parcel holds 1 whatever the sender set.
	 */
	private transient int insertType = 1;
	/**
	 * Also transient and not parceled: a rebuilt copy gets the initializer value 1 again.
	 */
	public transient int getMsgType = 1;
	public int getGetMsgType() {
		return getMsgType;
	}

	public void setGetMsgType(int getMsgType) {
		this.getMsgType = getMsgType;
	}

	public GetAllTmsSend() {

	}

	private GetAllTmsSend(Parcel source) {
		this.type = source.readInt();

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);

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

	public static final Parcelable.Creator<GetAllTmsSend> CREATOR = new Parcelable.Creator<GetAllTmsSend>() {

		@Override
		public GetAllTmsSend createFromParcel(Parcel source) {

			return new GetAllTmsSend(source);
		}

		@Override
		public GetAllTmsSend[] newArray(int size) {

			return new GetAllTmsSend[size];
		}
	};
}
