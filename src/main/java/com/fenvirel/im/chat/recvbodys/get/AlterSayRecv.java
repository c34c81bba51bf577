/*
 * Holds a received signature change as string content with type, error and uuid fields, and is
 * Parcelable. Its single-argument InsertToDb has an empty body, so receiving it writes nothing
 * locally and does not call the superclass. The parcel order is type, error, content, uuid, and
 * the private constructor reads in that same order. insertType and getMsgType are transient and
 * reset to 1 on a rebuild.
 */
package com.fenvirel.im.chat.recvbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.exception.DatabaseException;

/**
 * 修改签名信息
 */
public class AlterSayRecv extends MessageGetBody implements Parcelable {
	
	private int type = 9032;//类型：修改签名

	private String content;//返回给客户端的内容

	/**
	 * Defaults to 0, with no sentinel value.
	 */
	private int error;//错误类型

	private transient int insertType = 1;
	
	private transient int getMsgType = 1;


	public AlterSayRecv() {

	}
	/**
	 * uuid is read last, after content, matching writeToParcel.
	 */
	private AlterSayRecv(Parcel in) {
		type = in.readInt();
		error = in.readInt();
		content = in.readString();
		uuid = in.readString();
	}

	@Override
	public void InsertToDb(SlothGet slothGet) throws DatabaseException{
	}

	@Override
	public int getGetMsgType() {
		return getMsgType;
	}
	@Override
	public void setGetMsgType(int getMsgType) {
		this.getMsgType = getMsgType;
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
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeInt(error);
		dest.writeString(content);
		// uuid is written last, so its read must stay last in the private constructor.
		dest.writeString(uuid);
	}
	
	public static final Parcelable.Creator<AlterSayRecv> CREATOR =
			new Parcelable.Creator<AlterSayRecv>(){

				@Override
				public AlterSayRecv createFromParcel(Parcel source) {
					
					return new AlterSayRecv(source);
				}
				
				@Override
				public AlterSayRecv[] newArray(int size) {
					
					return new AlterSayRecv[size];
				}
			};
	/**
	 * type is parceled, so a value set through setType survives a Parcel round trip.
	 */
	@Override
	public int getType() {
		return type;
	}
	
	@Override
	public void setType(int type) {
		this.type = type;
	}
}
