/*
 * Request body, type 9033, that carries the user's new nickname. It keeps its own insertType of 1
 * and an empty InsertToDb. Its parcel form also carries the inherited error code and uuid, so both
 * survive a copy.
 */
package com.fenvirel.im.chat.sendbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.exception.DatabaseException;

public class AlterNicknameSend extends MessageGetBody implements Parcelable {

	public AlterNicknameSend() {
		super();
		
	}

	private int type = 9033;
	private String new_nick_name;
	/**
	 * Hides the inherited insertType and is not parceled, so copies return 1 from getInsertType.
	 */
	private transient int insertType = 1;

	
	

	public String getNew_nick_name() {
		return new_nick_name;
	}

	public void setNew_nick_name(String new_nick_name) {
		this.new_nick_name = new_nick_name;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public void setType(int type) {
		this.type = type;
	}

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
	
	public static final Parcelable.Creator<AlterNicknameSend> CREATOR = new Parcelable.Creator<AlterNicknameSend>() {
		@Override
		public AlterNicknameSend createFromParcel(Parcel in) {
			return new AlterNicknameSend(in);
		}

		@Override
		public AlterNicknameSend[] newArray(int size) {
			return new AlterNicknameSend[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes type, nickname, error and uuid; of the inherited values, error and uuid are sent
	 * while insertType stays local.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(new_nick_name);
		dest.writeInt(error);
		dest.writeString(uuid);
		

	}
	
	/**
	 * Reads the four values back in write order; changing either side alone misaligns the rest.
	 */
	private AlterNicknameSend(Parcel source) {
		this.type = source.readInt();
		this.new_nick_name = source.readString();
		this.error = source.readInt();
		this.uuid = source.readString();
		
	}

}
