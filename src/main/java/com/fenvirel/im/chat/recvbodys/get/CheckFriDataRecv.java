/*
 * Carries the result of a friend-data check: an error code and an optional FriendDetailData. Its
 * InsertToDb is empty and does not call the base method, so receiving it stores nothing, and
 * callers read the data through getContent. It parcels only type, error and content.
 */
package com.fenvirel.im.chat.recvbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.chat.basedata.FriendDetailData;
import com.fenvirel.im.exception.DatabaseException;

/** 校验好友信息 **/
public class CheckFriDataRecv extends MessageGetBody  implements Parcelable{
	

	/**
	 * Starts at 999, not the -10000 the group messages use, until a received or unparcelled value
	 * replaces it.
	 */
	private int error = 999;
	private FriendDetailData content =null;
 
	private transient int insertType = 1;
	private transient int getMsgType = 1;
	
	
	public CheckFriDataRecv() {}

	/**
	 * type here is the base class field, since this class declares none. content is read with
	 * FriendDetailData's class loader and comes back null if null was written.
	 */
	private CheckFriDataRecv(Parcel in) {
		this.type = in.readInt();
		this.error = in.readInt();
		this.content = in.readParcelable(FriendDetailData.class.getClassLoader());
	}

	@Override
	public int getInsertType() {
		return insertType;
	}
	@Override
	public void setInsertType(int insertType) {
		this.insertType = insertType;
	}
	
	@Override
	public int getGetMsgType() {
		return getMsgType;
	}

	@Override
	public void setGetMsgType(int getMsgType) {
		this.getMsgType = getMsgType;
	}

	public FriendDetailData getContent() {
		return content;
	}

	public void setContent(FriendDetailData content) {
		this.content = content;
	}

	@Override
	public int getError() {
		return error;
	}

	@Override
	public void setError(int error) {
		this.error = error;
	}

	@Override
	public void InsertToDb(SlothGet send) throws DatabaseException {
		 
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.type);
		dest.writeInt(this.error);
		dest.writeParcelable(this.content, flags);
	}

	 
	public static final Parcelable.Creator<CheckFriDataRecv> CREATOR = new Creator<CheckFriDataRecv>() {

		@Override
		public CheckFriDataRecv createFromParcel(Parcel source) {
			return new CheckFriDataRecv(source);
		}

		@Override
		public CheckFriDataRecv[] newArray(int size) {
			return new CheckFriDataRecv[size];
		}
	};
	
}
