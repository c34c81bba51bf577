/*
 * Holds a received nickname change as plain string content with an error code, and is Parcelable.
 * The single-argument InsertToDb is overridden with an empty body, so nothing is stored and the
 * superclass version is not called. The parcel layout is type, error, content; uuid is not part of
 * it, so a rebuilt instance does not carry it.
 */
package com.fenvirel.im.chat.recvbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.exception.DatabaseException;

/**
 * 修改昵称信息
 */
public class AlterNicknameRecv extends MessageGetBody implements Parcelable {

	private String content;//返回给客户端的内容

	/**
	 * Defaults to 0 here, with no sentinel value.
	 */
	private int error;//错误类型

	private transient int insertType = 1;
	
	private transient int getMsgType = 1;


	public AlterNicknameRecv() {

	}
	/**
	 * type is not declared in this class; the value read here lands in the inherited field.
	 */
	private AlterNicknameRecv(Parcel in) {
		type = in.readInt();
		error = in.readInt();
		content = in.readString();
	}

	@Override
	public void InsertToDb(SlothGet slothGet) throws DatabaseException{
	}
	@Override
	public int getInsertType() {
		return insertType;
	}
	@Override
	public void setInsertType(int type) {
		insertType = type;
	}
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	@Override
	public int getError() {
		return  error;
	}

	@Override
	public void setError(int error) {
		this.error = error;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * The write order must match the three reads in the private constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeInt(error);
		dest.writeString(content);
	}
	
	public static final Parcelable.Creator<AlterNicknameRecv> CREATOR =
			new Parcelable.Creator<AlterNicknameRecv>(){

				@Override
				public AlterNicknameRecv createFromParcel(Parcel source) {
					
					return new AlterNicknameRecv(source);
				}
				
				@Override
				public AlterNicknameRecv[] newArray(int size) {
					
					return new AlterNicknameRecv[size];
				}
			};
	
}
