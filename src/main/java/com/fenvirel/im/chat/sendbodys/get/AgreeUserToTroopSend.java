/*
 * Request body, type 9047, that accepts requester_user_id into troop troop_id. Unlike the bodies
 * that declare their own insertType, its getInsertType and setInsertType work on the field
 * inherited from MessageGetBody.
 */
package com.fenvirel.im.chat.sendbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;

public class AgreeUserToTroopSend extends MessageGetBody implements Parcelable {

	private int type = 9047;
	private long requester_user_id;
	private long troop_id;
	public AgreeUserToTroopSend() {
		super();
		
	}
	
	
	public long getTroop_id() {
		return troop_id;
	}

	public void setTroop_id(long troop_id) {
		this.troop_id = troop_id;
	}

	public long getRequester_user_id() {
		return requester_user_id;
	}

	public void setRequester_user_id(long requester_user_id) {
		this.requester_user_id = requester_user_id;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Returns the inherited field, so its value depends on the superclass's initializer.
	 */
	@Override
	public int getInsertType() {
		return insertType;
	}

	@Override
	public void setInsertType(int insertType) {
		this.insertType = insertType;
	}

	
	public static final Parcelable.Creator<AgreeUserToTroopSend> CREATOR = new Parcelable.Creator<AgreeUserToTroopSend>() {
		@Override
		public AgreeUserToTroopSend createFromParcel(Parcel in) {
			return new AgreeUserToTroopSend(in);
		}

		@Override
		public AgreeUserToTroopSend[] newArray(int size) {
			return new AgreeUserToTroopSend[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes type, requester id, troop id and uuid. insertType is left out, so a copy does not
	 * keep a value set before parceling.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeLong(requester_user_id);
		dest.writeLong(troop_id);
		dest.writeString(uuid);

	}
	
	/**
	 * Order must match writeToParcel exactly: int, long, long, string.
	 */
	private AgreeUserToTroopSend(Parcel source) {
		this.type = source.readInt();
		this.requester_user_id = source.readLong();
		this.troop_id = source.readLong();
		this.uuid = source.readString();
	}

}
