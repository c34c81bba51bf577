/*
 * Body for type 8007, telling that a friend request was accepted. InsertToDb stores the friend in
 * content as a contact and opens a conversation for it. If a recommendation record exists for that
 * id, it marks the record state 3 and new, then raises the link-man count by one. friendId is set
 * during that insert and read by both the notification intent and the broadcast intent, so those
 * depend on InsertToDb or setFriendId having run. The transient flags steer the generic handling
 * and are left out of the parcel.
 */
package com.fenvirel.im.chat.recvbodys.get;

import app.util2.Logger;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.NotificationContent;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.chat.basedata.FriendBaseData;
import com.fenvirel.im.exception.DatabaseException;
import com.fenvirel.im.table.Contact;
import com.fenvirel.im.table.FriendRecommend;
import com.fenvirel.synchfun.R;

/**
 * Get 添加好友申请通过通知
 */
public class AddFriRequestAgreedRecv extends MessageGetBody implements Parcelable {
	private int type = 8007;//请求类型
	private FriendBaseData content;
	private int version_id;
	private long friendId;
	
	public transient int insertType = 1;//数据库插入新纪录，还是更新旧纪录
	public transient boolean isNeedUpdateVersion = true;//是否需要更新版本
	public transient boolean isNeedNotification = true;
	public transient boolean isNeedUpdateCache = true;
	public transient boolean isNeedSendBrodCast = true;
	public transient int getMsgType = 2;//Get消息接受到的类型 判断是来在推送 还是来自Get响应
	
	public AddFriRequestAgreedRecv(){
		
	}
	
	/**
	 * Reads fields in the order writeToParcel writes them: type, content, version_id, error, uuid,
	 * friendId; a change to one side needs the same change on the other. The transient flags
	 * return to their defaults after unparceling.
	 */
	private AddFriRequestAgreedRecv(Parcel in){
		type = in.readInt();
		content = in.readParcelable(FriendBaseData.class.getClassLoader());
		version_id = in.readInt();
		error = in.readInt();
		uuid = in.readString();
		friendId = in.readLong();
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		// content is written with flags 0 and read back with FriendBaseData's class loader.
		dest.writeParcelable(content, 0);
		dest.writeInt(version_id);
		dest.writeInt(error);
		dest.writeString(uuid);
		dest.writeLong(friendId);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Creator<AddFriRequestAgreedRecv> CREATOR = new Creator<AddFriRequestAgreedRecv>() {
		@Override
		public AddFriRequestAgreedRecv createFromParcel(Parcel source) {
			return new AddFriRequestAgreedRecv(source);
		}
		@Override
		public AddFriRequestAgreedRecv[] newArray(int size) {
			return new AddFriRequestAgreedRecv[size];
		}
	};
	
	@Override
	public void InsertToDb(SlothGet slothGet) throws DatabaseException {
		// The base insert runs first, even when content is null.
		super.InsertToDb(slothGet);
		if(content != null){
			try{
				//添加联系人
				Contact contact = content.gainContact();
				// Reserve3 is stamped with the current time in milliseconds before the contact is
				// inserted.
				contact.setReserve3(System.currentTimeMillis());
				// friendId is captured here so the notification and broadcast can carry it.
				this.friendId = content.getId();
				ImDbOpera.getInstance().insertContact(contact);
				ManagerConversation.getInstance().createNewConversation(contact);

				//查找好友推荐记录，存在则更新其状态
				FriendRecommend fRec = ImDbOpera.getInstance().loadRecommendFri(content.getId());
				// Only an existing recommendation is updated; none is created when it is absent.
				if(fRec != null){
					Logger.log("sloth, \u53d6\u51fa\u6765\u7684\u597d\u53cb\u5934\u50cff.getHeadIcon(): " + fRec.getHeadicon());
					fRec.setState(3);
					fRec.setIsNew(1);
					fRec.setUpdateTime(System.currentTimeMillis());
					ImDbOpera.getInstance().updateRecommendFri(fRec);
					SlothChat.getInstance().addLinkManMsg(1);
				}
			}catch(Exception e){
				e.printStackTrace();
				Logger.log("sloth, \u63d2\u5165\u65b0\u597d\u53cb\u6d88\u606f\u5f02\u5e38\uff01");
				// Any failure in these steps, including a null contact from gainContact, becomes a
				// DatabaseException, and the original exception is only printed.
				throw new DatabaseException();
			}
		}
	}
	
	@Override
	public NotificationContent gainNotificationContent() {
		if(content != null){
			NotificationContent baseNotificationContent = super.gainNotificationContent();
			// Adds receiverId to the base intent; friendId is 0 unless InsertToDb or setFriendId
			// ran.
			Intent i = baseNotificationContent.getIntent().putExtra("receiverId", friendId);
			// Title is the nickname followed by string pa; content is a space followed by string
			// na.
			baseNotificationContent.setTitle(content.getNickname() + SlothChat.getInstance().getAppContext().getString(R.string.pa)).setContent(" " + SlothChat.getInstance().getAppContext().getString(R.string.na)).setIntent(i);
			return baseNotificationContent;
		}else{
		// Without content, the base notification is returned unchanged.
		return super.gainNotificationContent();
		}
	}
	
	@Override
	public Intent gainBroadCastIntent() {
		// The broadcast carries this body's type and the friend id on the contact update action.
		Intent i = new Intent(SlothChat.getInstance().getContactUpdateBroAction());
		i.putExtra("type",getType());
		i.putExtra("id", friendId);
		return i;
	}
	
	
	@Override
	public boolean isNeedUpdateVersion() {
		return isNeedUpdateVersion;
	}
	
	@Override
	public boolean isNeedNotification() {
		return isNeedNotification;
	}
	
	@Override
	public boolean isNeedUpdateCache() {
		return isNeedUpdateCache;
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
	
	public FriendBaseData getContent() {
		return content;
	}
	
	@Override
	public int getType() {
		return type;
	}
	
	@Override
	public int getVersion_id() {
		return version_id;
	}
	
	public void setContent(FriendBaseData content) {
		this.content = content;
	}
	
	@Override
	public void setType(int type) {
		this.type = type;
	}
	
	@Override
	public void setVersion_id(int version_id) {
		this.version_id = version_id;
	}
	
	@Override
	public void setIsNeedUpdateVersion(boolean isNeedUpdateVersion) {
		this.isNeedUpdateVersion = isNeedUpdateVersion;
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
	public void setIsNeedSendBrodCast(boolean isNeedSendBrodCast) {
		this.isNeedSendBrodCast = isNeedSendBrodCast;
	}
	
	@Override
	public void setIsNeedUpdateCache(boolean isNeedUpdateCache) {
		this.isNeedUpdateCache = isNeedUpdateCache;
	}
	
	@Override
	public void setIsNeedNotification(boolean isNeedNotification) {
		this.isNeedNotification = isNeedNotification;
	}

	public void setFriendId(long friendId) {
		this.friendId = friendId;
	}

	public long getFriendId() {
		return friendId;
	}
}
