/*
 * A request to move a friend between groups. It carries the friend id, the source group id and the
 * target group id, each a long, after an int type code. writeToParcel and the private Parcel
 * constructor share that four-value order, and CREATOR uses the constructor to rebuild copies.
 */
package com.fenvirel.im.chat.sendbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;

public class MoveFriGroupSend extends MessageGetBody implements Parcelable  {

	private int type = 9011;

	private long friend_id;
	private long primary_group_id;
	private long to_group_id;


	/**
	 * All three ids stay 0 until their setters are called.
	 */
	public MoveFriGroupSend() {
	}

	/**
	 * Reads int, long, long, long; since the three ids share one type, swapping two of them would
	 * not fail but would quietly exchange their values, e.g. the source and target groups.
	 */
	private MoveFriGroupSend(Parcel source) {
		this.type = source.readInt();
		this.friend_id = source.readLong();
		this.primary_group_id = source.readLong();
		this.to_group_id = source.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeLong(friend_id);
		dest.writeLong(primary_group_id);
		dest.writeLong(to_group_id);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getFriend_id() {
		return friend_id;
	}

	public void setFriend_id(long friend_id) {
		this.friend_id = friend_id;
	}

	public long getPrimary_group_id() {
		return primary_group_id;
	}

	public void setPrimary_group_id(long primary_group_id) {
		this.primary_group_id = primary_group_id;
	}

	public long getTo_group_id() {
		return to_group_id;
	}

	public void setTo_group_id(long to_group_id) {
		this.to_group_id = to_group_id;
	}

	public static final Creator<MoveFriGroupSend> CREATOR = new Creator<MoveFriGroupSend>() {

		@Override
		public MoveFriGroupSend createFromParcel(Parcel source) {

			return new MoveFriGroupSend(source);
		}

		@Override
		public MoveFriGroupSend[] newArray(int size) {

			return new MoveFriGroupSend[size];
		}
	};

}
