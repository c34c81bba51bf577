/*
 * Request body, type 9021, that renames friend group group_id to group_new_name. Like the other
 * alter bodies, it has its own insertType of 1, an empty InsertToDb, and a parcel form of type, id
 * and name.
 */
package com.fenvirel.im.chat.sendbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.exception.DatabaseException;

public class AlterGroupNameSend extends MessageGetBody implements Parcelable {

	public AlterGroupNameSend() {
		super();
		
	}

	private int type = 9021;
	private long group_id;
	private String group_new_name;
	
	/**
	 * Shadows the inherited insertType and is not parceled, so a rebuilt copy starts again at 1.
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

	

	
	public String getGroup_new_name() {
		return group_new_name;
	}

	public void setGroup_new_name(String group_new_name) {
		this.group_new_name = group_new_name;
	}

	public long getGroup_id() {
		return group_id;
	}

	public void setGroup_id(long group_id) {
		this.group_id = group_id;
	}

	/**
	 * Does nothing, so no local record changes when this body is handled through InsertToDb.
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
	
	
	public static final Parcelable.Creator<AlterGroupNameSend> CREATOR = new Parcelable.Creator<AlterGroupNameSend>() {
		@Override
		public AlterGroupNameSend createFromParcel(Parcel in) {
			return new AlterGroupNameSend(in);
		}

		@Override
		public AlterGroupNameSend[] newArray(int size) {
			return new AlterGroupNameSend[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Three values in fixed order: int type, long group id, string name. The private constructor
	 * reads them back the same way.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeLong(group_id);
		dest.writeString(group_new_name);

	}
	
	private AlterGroupNameSend(Parcel source) {
		this.type = source.readInt();
		this.group_id = source.readLong();
		this.group_new_name = source.readString();
		
	}

}
