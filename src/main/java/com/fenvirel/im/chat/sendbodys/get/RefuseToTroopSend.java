/*
 * A refusal of a request to join a troop, carrying the requester's user id and the troop's name
 * and id. writeToParcel emits type, requester_user_id, troop_name, troop_id and the inherited
 * uuid, and the private Parcel constructor that CREATOR calls reads those five values in the same
 * order.
 */
package com.fenvirel.im.chat.sendbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;

public class RefuseToTroopSend extends MessageGetBody implements Parcelable {

	private int type = 9049;

	private long requester_user_id;
	private String troop_name;
	private long troop_id;

	/**
	 * The two longs are separated by a String, so moving or dropping troop_name on one side only
	 * would make troop_id and uuid read from the wrong bytes.
	 */
	private RefuseToTroopSend(Parcel source) {
		this.type = source.readInt();
		this.requester_user_id = source.readLong();
		this.troop_name = source.readString();
		this.troop_id = source.readLong();
		this.uuid = source.readString();
	}

	/**
	 * requester_user_id and troop_id stay 0 and troop_name stays null until their setters are
	 * called.
	 */
	public RefuseToTroopSend() {
		super();

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeLong(requester_user_id);
		dest.writeString(troop_name);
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
	 * insertType comes from the base class and is not carried in the Parcel.
	 */
	public int getInsertType() {
		return insertType;
	}

	public void setInsertType(int insertType) {
		this.insertType = insertType;
	}

	public long getRequester_user_id() {
		return requester_user_id;
	}

	public void setRequester_user_id(long requester_user_id) {
		this.requester_user_id = requester_user_id;
	}

	public String getTroop_name() {
		return troop_name;
	}

	public void setTroop_name(String troop_name) {
		this.troop_name = troop_name;
	}

	public long getTroop_id() {
		return troop_id;
	}

	public void setTroop_id(long troop_id) {
		this.troop_id = troop_id;
	}

	public static final Parcelable.Creator<RefuseToTroopSend> CREATOR = new Parcelable.Creator<RefuseToTroopSend>() {

		@Override
		public RefuseToTroopSend createFromParcel(Parcel source) {

			return new RefuseToTroopSend(source);
		}

		@Override
		public RefuseToTroopSend[] newArray(int size) {

			return new RefuseToTroopSend[size];
		}
	};

}
