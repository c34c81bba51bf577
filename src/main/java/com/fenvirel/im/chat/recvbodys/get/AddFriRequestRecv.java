/*
 * Body for type 8003, a received friend request. InsertToDb saves the requester as a new friend
 * recommendation with state 5, isNew 1, not a troop, and the current time. It then raises the
 * link-man count by one, and any failure becomes a DatabaseException. The notification names the
 * requester, and the broadcast sends the type and requester id on the contact update action.
 */
package com.fenvirel.im.chat.recvbodys.get;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.NotificationContent;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.exception.DatabaseException;
import com.fenvirel.im.table.FriendRecommend;
import com.fenvirel.synchfun.R;

/**
 * Get 接收到好友申请协议
 */
public class AddFriRequestRecv extends MessageGetBody implements Parcelable {
	private int type = 8003;//请求类型
	private long request_user_id;
	private String request_user_name;
	private String request_user_headicon;
	
	/**
	 * insertType and getMsgType are private here; of the transient fields, only insertType travels
	 * in the parcel.
	 */
	private transient int insertType = 1;//数据库插入新纪录，还是更新旧纪录
	private transient int getMsgType = 2;//Get消息接受到的类型 判断是来在推送 还是来自Get响应
	public transient boolean isNeedNotification = true;
	public transient boolean isNeedSendBrodCast = true;
	
	public AddFriRequestRecv(){
		
	}
	
	/**
	 * Read order must match writeToParcel: type, id, name, headicon, then the two trailing ints
	 * written from insertType, both read back into it; getMsgType and the notification flags keep
	 * their defaults.
	 */
	private AddFriRequestRecv(Parcel in){
		type = in.readInt();
		request_user_id = in.readLong();
		request_user_name = in.readString();
		request_user_headicon = in.readString();
		insertType = in.readInt();
		insertType = in.readInt();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeLong(request_user_id);
		dest.writeString(request_user_name);
		dest.writeString(request_user_headicon);
		dest.writeInt(insertType);
		dest.writeInt(insertType);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Creator<AddFriRequestRecv> CREATOR = new Creator<AddFriRequestRecv>() {
		@Override
		public AddFriRequestRecv createFromParcel(Parcel source) {
			return new AddFriRequestRecv(source);
		}
		@Override
		public AddFriRequestRecv[] newArray(int size) {
			return new AddFriRequestRecv[size];
		}
	};
	
	@Override
	public void InsertToDb(SlothGet slothGet) throws DatabaseException {
		// This does not call super.InsertToDb, unlike AddFriRequestAgreedRecv.
		try{
			FriendRecommend fr = new FriendRecommend();
			fr.setUserId(request_user_id);
			fr.setDisplayName(request_user_name);
			fr.setHeadicon(request_user_headicon);
			fr.setState(5);
			fr.setIsNew(1);
			fr.setUpdateTime(System.currentTimeMillis());
			fr.setIsTroop(0);
			ImDbOpera.getInstance().insertRecommend(fr);
			SlothChat.getInstance().addLinkManMsg(1);
		}catch(Exception e){
			// The cause is discarded; only a DatabaseException reaches the caller.
			throw new DatabaseException();
		}
	}
	
	@Override
	public NotificationContent gainNotificationContent() {
		NotificationContent baseNotificationContent;
		baseNotificationContent = super.gainNotificationContent();
		// Title is string oa; content is the requester name, a space, then string ka; a null name
		// appears as "null".
		baseNotificationContent.setTitle(SlothChat.getInstance().getAppContext().getString(R.string.oa)).setContent(request_user_name + " " + SlothChat.getInstance().getAppContext().getString(R.string.ka));
		return baseNotificationContent;
	}
	
	@Override
	public Intent gainBroadCastIntent() {
		Intent i = new Intent(SlothChat.getInstance().getContactUpdateBroAction());
		i.putExtra("type",getType());
		// The id extra is a long holding the requester's user id.
		i.putExtra("id", request_user_id);
		return i;
	}
	
	@Override
	public boolean isNeedNotification() {
		return isNeedNotification;
	}
	
	@Override
	public boolean isNeedSendBrodCast() {
		return isNeedSendBrodCast;
	}
	
	@Override
	public int getInsertType() {
		return insertType;
	}
	
	@Override
	public int getGetMsgType() {
		return getMsgType;
	}
	
	public String getRequest_user_headicon() {
		return request_user_headicon;
	}
	
	public long getRequest_user_id() {
		return request_user_id;
	}
	
	public String getRequest_user_name() {
		return request_user_name;
	}
	
	@Override
	public int getType() {
		return type;
	}
	
	public void setRequest_user_headicon(String request_user_headicon) {
		this.request_user_headicon = request_user_headicon;
	}
	
	public void setRequest_user_id(long request_user_id) {
		this.request_user_id = request_user_id;
	}
	
	public void setRequest_user_name(String request_user_name) {
		this.request_user_name = request_user_name;
	}
	
	@Override
	public void setType(int type) {
		this.type = type;
	}
	
	@Override
	public void setInsertType(int insertType) {
		this.insertType = insertType;
	}
	
	@Override
	public void setGetMsgType(int getMsgType) {
		this.getMsgType = getMsgType;
	}

	@Override
	public void setIsNeedNotification(boolean isNeedNotification) {
		this.isNeedNotification = isNeedNotification;
	}
	
}
