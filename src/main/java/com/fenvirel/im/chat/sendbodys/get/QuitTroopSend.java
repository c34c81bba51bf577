/*
 * A request to leave a troop, parceled as its int type code, the long troop_id and the inherited
 * uuid; the private Parcel constructor that CREATOR calls reads them in that order.
 */
package com.fenvirel.im.chat.sendbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;

public class QuitTroopSend extends MessageGetBody implements Parcelable {

	private int type = 9057;

	private long troop_id;

	private QuitTroopSend(Parcel source) {
		this.type = source.readInt();
		this.troop_id = source.readLong();
		this.uuid = source.readString();
	}

	/**
	 * troop_id stays 0 until setTroop_id is called.
	 */
	public QuitTroopSend() {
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * insertType is not declared in this class, so these accessors reach the base class's field,
	 * which is not parceled.
	 */
	public int getInsertType() {
		return insertType;
	}

	public void setInsertType(int insertType) {
		this.insertType = insertType;
	}

	public long getTroop_id() {
		return troop_id;
	}

	public void setTroop_id(long troop_id) {
		this.troop_id = troop_id;
	}

	public static final Creator<QuitTroopSend> CREATOR = new Creator<QuitTroopSend>() {

		@Override
		public QuitTroopSend createFromParcel(Parcel source) {

			return new QuitTroopSend(source);
		}

		@Override
		public QuitTroopSend[] newArray(int size) {

			return new QuitTroopSend[size];
		}
	};

}
