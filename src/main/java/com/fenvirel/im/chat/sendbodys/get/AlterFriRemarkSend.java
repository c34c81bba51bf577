/*
 * Request body, type 9013, that sets a new remark for friend friend_id in friend group group_id.
 * It keeps its own insertType of 1, its InsertToDb does nothing, and its parcel form carries the
 * type, both ids and the remark.
 */
package com.fenvirel.im.chat.sendbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.exception.DatabaseException;

/**
 * 修改好友备注发送请求
 */
public class AlterFriRemarkSend extends MessageGetBody implements Parcelable {

	public AlterFriRemarkSend() {
		super();
		
	}

	private int type = 9013;
	private long friend_id;
	private String friend_new_remark;
	private long group_id;
	
	/**
	 * Hides the inherited insertType; getInsertType and setInsertType below are overridden to use
	 * this field.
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

	public String getFriend_new_remark() {
		return friend_new_remark;
	}

	public void setFriend_new_remark(String friend_new_remark) {
		this.friend_new_remark = friend_new_remark;
	}

	



	public long getFriend_id() {
		return friend_id;
	}

	public void setFriend_id(long friend_id) {
		this.friend_id = friend_id;
	}

	public long getGroup_id() {
		return group_id;
	}

	public void setGroup_id(long group_id) {
		this.group_id = group_id;
	}

	/**
	 * Empty: despite the declared DatabaseException, nothing is stored or thrown.
	 */
	@Override
	public void InsertToDb(SlothGet mGet) throws DatabaseException {
	}

	@Override
	public int getInsertType() {
		return this.insertType;
	}

	@Override
	public void setInsertType(int insertType) {
		this.insertType = insertType;
	}

	
	public static final Parcelable.Creator<AlterFriRemarkSend> CREATOR = new Parcelable.Creator<AlterFriRemarkSend>() {
		@Override
		public AlterFriRemarkSend createFromParcel(Parcel in) {
			return new AlterFriRemarkSend(in);
		}

		@Override
		public AlterFriRemarkSend[] newArray(int size) {
			return new AlterFriRemarkSend[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order here is type, friend_id, group_id, remark, not the declaration order. The reader
	 * follows this order, so both must change together.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeLong(friend_id);
		dest.writeLong(group_id);
		dest.writeString(friend_new_remark);

	}
	
	/**
	 * A remark written as null reads back as null.
	 */
	private AlterFriRemarkSend(Parcel source) {
		this.type = source.readInt();
		this.friend_id = source.readLong();
		this.group_id = source.readLong();
		this.friend_new_remark = source.readString();
		
	}

}
