/*
 * Request body, type 9015, that accepts a friend request from send_request_user_id and places that
 * user in friend group add_to_friend_group_id. It keeps its own insertType, defaulting to 1, and
 * parcels only the type and the two ids.
 */
package com.fenvirel.im.chat.sendbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;

public class AgreeAddFriSend extends MessageGetBody implements Parcelable {
	
	public AgreeAddFriSend() {
		super();
	}

	private int type = 9015;
	private long send_request_user_id;
	private long add_to_friend_group_id;
	/**
	 * Hides the inherited insertType; the overrides below make getInsertType return this value,
	 * which is 1 unless set.
	 */
	private transient int insertType = 1; 
	@Override
	public int getType() {
		return type;
	}

	@Override
	public void setType(int type) {
		this.type = type;
	}

	public long getSend_request_user_id() {
		return send_request_user_id;
	}

	public void setSend_request_user_id(long send_request_user_id) {
		this.send_request_user_id = send_request_user_id;
	}

	public long getAdd_to_friend_group_id() {
		return add_to_friend_group_id;
	}

	public void setAdd_to_friend_group_id(long add_to_friend_group_id) {
		this.add_to_friend_group_id = add_to_friend_group_id;
	}

	@Override
	public int getInsertType() {
		return this.insertType;
	}

	@Override
	public void setInsertType(int insertType) {
		this.insertType = insertType;
	}

	
	public static final Parcelable.Creator<AgreeAddFriSend> CREATOR = new Parcelable.Creator<AgreeAddFriSend>() {
		@Override
		public AgreeAddFriSend createFromParcel(Parcel in) {
			return new AgreeAddFriSend(in);
		}

		@Override
		public AgreeAddFriSend[] newArray(int size) {
			return new AgreeAddFriSend[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * uuid and insertType are not written. A rebuilt copy therefore has insertType 1 from the
	 * initializer, and its uuid comes from the superclass constructor rather than the sender.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeLong(send_request_user_id);
		dest.writeLong(add_to_friend_group_id);

	}
	
	/**
	 * Reads the same three values in the order they were written.
	 */
	private AgreeAddFriSend(Parcel source) {
		this.type = source.readInt();
		this.send_request_user_id = source.readLong();
		this.add_to_friend_group_id = source.readLong();
		
	}

}
