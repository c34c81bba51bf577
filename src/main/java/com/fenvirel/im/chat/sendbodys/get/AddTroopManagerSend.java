/*
 * Request body, type 9063, naming a troop and the user to add as its manager. writeToParcel and
 * the private constructor carry type, troop_id, manager_id and the inherited uuid in that order,
 * and CREATOR uses that constructor.
 */
package com.fenvirel.im.chat.sendbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;

public class AddTroopManagerSend extends MessageGetBody implements Parcelable {

	private int type = 9063;
	/**
	 * Both ids default to 0 until set.
	 */
	private long troop_id;
	private long manager_id;

	public AddTroopManagerSend() {
		super();
	}

	public long getManager_id() {
		return manager_id;
	}

	public void setManager_id(long manager_id) {
		this.manager_id = manager_id;
	}

	public long getTroop_id() {
		return troop_id;
	}

	public void setTroop_id(long troop_id) {
		this.troop_id = troop_id;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public void setType(int type) {
		this.type = type;
	}

	public static final Parcelable.Creator<AddTroopManagerSend> CREATOR = new Parcelable.Creator<AddTroopManagerSend>() {
		@Override
		public AddTroopManagerSend createFromParcel(Parcel in) {
			return new AddTroopManagerSend(in);
		}

		@Override
		public AddTroopManagerSend[] newArray(int size) {
			return new AddTroopManagerSend[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Only these four values cross the parcel; other inherited fields in a copy hold whatever the
	 * superclass constructor gives them.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeLong(troop_id);
		dest.writeLong(manager_id);
		dest.writeString(uuid);

	}
	
	private AddTroopManagerSend(Parcel source) {
		this.type = source.readInt();
		this.troop_id = source.readLong();
		this.manager_id = source.readLong();
		this.uuid = source.readString();
	}
}
