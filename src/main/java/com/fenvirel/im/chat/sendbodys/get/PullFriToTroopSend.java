/*
 * A request naming a troop and a list of friend ids to add to it. It is parceled as type,
 * troop_id, the serialized friends list, then the inherited uuid, and the private Parcel
 * constructor reads the values in the same order.
 */
package com.fenvirel.im.chat.sendbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;

import java.util.ArrayList;

/**
 * manager pull friend into contain troop
 * 
 */
public class PullFriToTroopSend extends MessageGetBody implements Parcelable {
	private int type = 9079;

	private long troop_id;

	/**
	 * Null until setFriends is called, since the public constructor does not create a list.
	 */
	private ArrayList<Long> friends;

	private PullFriToTroopSend(Parcel source) {
		this.type = source.readInt();
		this.troop_id = source.readLong();
		// The unchecked cast relies on writeToParcel having put an ArrayList of Long in this slot.
		this.friends = (ArrayList<Long>) source.readSerializable();
		this.uuid = source.readString();
	}

	public PullFriToTroopSend() {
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
		dest.writeSerializable(friends);
		dest.writeString(uuid);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getTroop_id() {
		return troop_id;
	}

	public void setTroop_id(long troop_id) {
		this.troop_id = troop_id;
	}

	public ArrayList<Long> getFriends() {
		return friends;
	}

	public void setFriends(ArrayList<Long> friends) {
		this.friends = friends;
	}

	public static final Creator<PullFriToTroopSend> CREATOR = new Creator<PullFriToTroopSend>() {

		@Override
		public PullFriToTroopSend createFromParcel(Parcel source) {

			return new PullFriToTroopSend(source);
		}

		@Override
		public PullFriToTroopSend[] newArray(int size) {

			return new PullFriToTroopSend[size];
		}
	};

}
