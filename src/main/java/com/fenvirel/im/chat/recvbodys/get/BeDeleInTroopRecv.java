/*
 * Handles the message that this user was removed from a group. InsertToDb deletes the group
 * through ImDbOpera and keeps the name it returns in troop_name, which gainNotificationContent
 * then puts into the notification text. The four transient flags all start true and are exposed
 * through overrides. gainBroadCastIntent supplies a troop-update intent carrying the group id and
 * this message's type. Parcel fields travel in the order shared by the private constructor and
 * writeToParcel.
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
import com.fenvirel.synchfun.R;

/** 被从群中删除的信息 **/
public class BeDeleInTroopRecv extends MessageGetBody  implements Parcelable{
	
	private int type = 8035;
	/**
	 * Transient, so Java serialization skips them, and not parcelled, so after unparcelling each
	 * flag returns to the default here.
	 */
	public transient int insertType = 1;
	public transient int getMsgType = 2;
	public transient boolean isNeedUpdateVersion = true;
	public transient boolean isNeedNotification = true;
	public transient boolean isNeedSendBrodCast = true;
	public transient boolean isNeedUpdateCache = true;
	
	//被从中删除的群
	private long troop_id ;
	
	/**
	 * Hides the base class's version_id. getVersion_id and setVersion_id use this copy, and it is
	 * the one parcelled.
	 */
	private int version_id;
	
	/**
	 * Filled by InsertToDb from deleteTroop's return value. When troop_id is not positive, it
	 * keeps whatever was received or unparcelled.
	 */
	private String troop_name;
	
	public BeDeleInTroopRecv() {}

	/**
	 * Order must match writeToParcel: type, troop_id, version_id, error, uuid, troop_name.
	 */
	private BeDeleInTroopRecv(Parcel in) {
		this.type = in.readInt();
		this.troop_id = in.readLong();
		this.version_id = in.readInt();
		this.error = in.readInt();
		this.uuid = in.readString();
		this.troop_name = in.readString();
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
	public int getType() {
		return type;
	}

	@Override
	public void setType(int type) {
		this.type = type;
	}
	
	@Override
	public int getGetMsgType() {
		return getMsgType;
	}

	@Override
	public void setGetMsgType(int getMsgType) {
		this.getMsgType = getMsgType;
	}

	public long getTroop_id() {
		return troop_id;
	}

	public void setTroop_id(long troop_id) {
		this.troop_id = troop_id;
	}

	@Override
	public int getVersion_id() {
		return version_id;
	}
	
	@Override
	public void setVersion_id(int version_id) {
		this.version_id = version_id;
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
	public boolean isNeedNotification() {
		return isNeedNotification;
	}

	@Override
	public boolean isNeedSendBrodCast() {
		return isNeedSendBrodCast;
	}

	@Override
	public boolean isNeedUpdateCache() {
		return isNeedUpdateCache;
	}

	@Override
	public void setIsNeedNotification(boolean isNeedNotification) {
		this.isNeedNotification = isNeedNotification;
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
	public void InsertToDb(SlothGet send) throws DatabaseException{
		super.InsertToDb(send);
		 
		if( troop_id>0){
			// deleteTroop both removes the group and returns the name used for the notification.
			// InsertToDb therefore has to run before gainNotificationContent for the text to show
			// that name.
			troop_name = ImDbOpera.getInstance().deleteTroop(troop_id, true);
		}
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.type);
		dest.writeLong(this.troop_id);
		dest.writeInt(this.version_id);
		dest.writeInt(this.error);
		dest.writeString(this.uuid);
		dest.writeString(this.troop_name);
	}

	 
	public static final Parcelable.Creator<BeDeleInTroopRecv> CREATOR = new Creator<BeDeleInTroopRecv>() {

		@Override
		public BeDeleInTroopRecv createFromParcel(Parcel source) {
			return new BeDeleInTroopRecv(source);
		}

		@Override
		public BeDeleInTroopRecv[] newArray(int size) {
			return new BeDeleInTroopRecv[size];
		}
	};

	@Override
	public Intent gainBroadCastIntent() {
		// Uses the troop-update action, not the conversation-update action used by the create and
		// rename messages.
		Intent intent = new Intent(SlothChat.getInstance().getTroopUpdateBroAction());
		intent.putExtra("id", troop_id);
		intent.putExtra("type", getType());
		return intent;
	}

	@Override
	public NotificationContent gainNotificationContent() {
		// Starts from the base content and replaces title and text. The text is one string
		// resource, a space, then troop_name.
		NotificationContent content = super.gainNotificationContent();
		content
				.setTitle(SlothChat.getInstance().getAppContext().getString(R.string.ta))
				.setContent(SlothChat.getInstance().getAppContext().getString(R.string.ra)
						+ " " + troop_name);
		return content;
	}

}
