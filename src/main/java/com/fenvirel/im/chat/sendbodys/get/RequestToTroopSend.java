/*
 * A request to join a troop, parceled as the int type code, the long troop_id and the inherited
 * uuid; CREATOR rebuilds it through the private constructor, which reads the same three values in
 * order.
 */
package com.fenvirel.im.chat.sendbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;

public class RequestToTroopSend extends MessageGetBody implements Parcelable {

	private int type = 9045;

	private long troop_id;

	private RequestToTroopSend(Parcel source) {
		this.type = source.readInt();
		this.troop_id = source.readLong();
		this.uuid = source.readString();
	}

	/**
	 * troop_id stays 0 until setTroop_id is called.
	 */
	public RequestToTroopSend() {
		super();

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeLong(troop_id);
		dest.writeString(uuid);
	}

	public long getTroop_id() {
		return troop_id;
	}

	public void setTroop_id(long troop_id) {
		this.troop_id = troop_id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * insertType is inherited from the base class and is not carried in the Parcel.
	 */
	public int getInsertType() {
		return insertType;
	}

	public void setInsertType(int insertType) {
		this.insertType = insertType;
	}

	public static final Parcelable.Creator<RequestToTroopSend> CREATOR = new Parcelable.Creator<RequestToTroopSend>() {

		@Override
		public RequestToTroopSend createFromParcel(Parcel source) {

			return new RequestToTroopSend(source);
		}

		@Override
		public RequestToTroopSend[] newArray(int size) {

			return new RequestToTroopSend[size];
		}
	};

}
