/*
 * A troop-detail request that parcels its int type code followed by a long troop_id; the private
 * constructor used by CREATOR reads the int before the long, matching writeToParcel.
 */
package com.fenvirel.im.chat.sendbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;

/**
 * get troop detail
 * 
 */
public class GetTroopDetailSend extends MessageGetBody implements Parcelable {

	private int type = 9051;

	/**
	 * Transient and left out of the Parcel, so a rebuilt copy holds 0 whatever the sender set.
	 */
	private transient int insertType = 0;

	private long troop_id;

	private GetTroopDetailSend(Parcel source) {
		this.type = source.readInt();
		this.troop_id = source.readLong();

	}

	/**
	 * troop_id stays 0 until setTroop_id is called.
	 */
	public GetTroopDetailSend() {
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

	}

	public long getTroop_id() {
		return troop_id;
	}

	public void setTroop_id(long troop_id) {
		this.troop_id = troop_id;
	}

	public static final Parcelable.Creator<GetTroopDetailSend> CREATOR = new Parcelable.Creator<GetTroopDetailSend>() {

		@Override
		public GetTroopDetailSend createFromParcel(Parcel source) {

			return new GetTroopDetailSend(source);
		}

		@Override
		public GetTroopDetailSend[] newArray(int size) {

			return new GetTroopDetailSend[size];
		}
	};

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

}
