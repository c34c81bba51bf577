/*
 * Handles a received message whose content describes a friend. After the base handling, InsertToDb
 * acts only when the error is 0 or MSG_IS_FRIEND and content is present. It turns the content into
 * a Contact stamped with the current time, inserts it, opens a conversation for it, and raises
 * SlothChat's version code to version_id when that is higher. Any other error, MSG_ACTION_INVALID
 * included, writes nothing here.
 */
package com.fenvirel.im.chat.recvbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.chat.basedata.FriendBaseData;
import com.fenvirel.im.exception.DatabaseException;
import com.fenvirel.im.table.Contact;

/**
 * 
 * 点加好友， 对方同意后返回
 * 
 */
public class AgreeAddFriRecv extends MessageGetBody implements Parcelable {

	public static final transient int MSG_IS_FRIEND = 108;// 已经是好友
	public static final transient int MSG_ACTION_INVALID = 110;// 失效的动作
	private int type = 9016;
	private int error = -10000;

	/**
	 * insertType starts at 0 here. It is not parceled, so a copy rebuilt from a Parcel keeps this
	 * initial value.
	 */
	private transient int insertType = 0;
	private transient int getMsgType = 1;
	private int version_id;
	public transient boolean isNeedUpdateVersion = true;

	/**
	 * Package-private; a null content skips the database work in InsertToDb.
	 */
	FriendBaseData content;

	public static final Parcelable.Creator<AgreeAddFriRecv> CREATOR = new Parcelable.Creator<AgreeAddFriRecv>() {
		@Override
		public AgreeAddFriRecv createFromParcel(Parcel in) {
			return new AgreeAddFriRecv(in);
		}

		@Override
		public AgreeAddFriRecv[] newArray(int size) {
			return new AgreeAddFriRecv[size];
		}
	};

	public AgreeAddFriRecv() {
		super();
	}

	/**
	 * Order must mirror writeToParcel: type, error, content, uuid, version_id.
	 */
	private AgreeAddFriRecv(Parcel in) {
		type = in.readInt();
		error = in.readInt();
		content = (FriendBaseData) in.readParcelable(FriendBaseData.class.getClassLoader());
		uuid = in.readString();
		version_id = in.readInt();
	}

	@Override
	public void InsertToDb(SlothGet get,SlothGet request) throws DatabaseException {
		super.InsertToDb(get, request);
		if ((error == 0 || error == MSG_IS_FRIEND) && content != null) {
			// An exception from any step is printed and passed on to the caller, and the steps
			// after the failing one are skipped.
			try{
				Contact c  = content.gainContact();
				// Reserve3 is set to the current time in milliseconds before the insert, so the
				// stored row carries the moment this message was handled.
				c.setReserve3(System.currentTimeMillis());
				ImDbOpera.getInstance().insertContact(c);
				//创建消息会话
				ManagerConversation.getInstance().createNewConversation(c);
				
				// Reached only after insertContact and createNewConversation return. The version
				// code only moves forward: a current code of 12 with version_id 15 becomes 15,
				// while version_id 10 leaves it at 12.
				if(SlothChat.getInstance().getVersionCode() < version_id){
					SlothChat.getInstance().setVersionCode(version_id);
				}
			}catch(Exception e){
				e.printStackTrace();
				throw e;
			}

		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel arg0, int arg1) {
		arg0.writeInt(type);
		arg0.writeInt(error);
		arg0.writeParcelable(content, 0);
		arg0.writeString(uuid);
		arg0.writeInt(version_id);
	}

	@Override
	public int getInsertType() {
		return insertType;
	}

	@Override
	public void setInsertType(int type) {
		this.insertType = type;
	}

	@Override
	public int getGetMsgType() {
		return getMsgType;
	}

	@Override
	public void setGetMsgType(int type) {
		this.getMsgType = type;
	}


	@Override
	public int getError() {
		return error;
	}

	public FriendBaseData getContent() {
		return content;
	}

	@Override
	public void setError(int error) {
		this.error = error;
	}

	public void setContent(FriendBaseData content) {
		this.content = content;
	}

	@Override
	public boolean isNeedUpdateVersion() {
		return isNeedUpdateVersion;
	}

	@Override
	public void setIsNeedUpdateVersion(boolean isNeedUpdateVersion) {
		this.isNeedUpdateVersion = isNeedUpdateVersion;
	}
	
	@Override
	public int getVersion_id() {
		return version_id;
	}

	@Override
	public void setVersion_id(int version_id) {
		this.version_id = version_id;
	}

}
