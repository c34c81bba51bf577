/*
 * Handles a push that says the user was invited into a troop. InsertToDb stores the member detail
 * from content and copies its troop id and name into this object. Those values then drive
 * gainBroadCastIntent, which sends the troop update action with type and id. They also drive
 * gainNotificationContent, which adds the id as receiverId and shows the name. Four transient
 * flags, all starting true, report whether the cache update, notification, version update and
 * broadcast should happen.
 */
package com.fenvirel.im.chat.recvbodys.get;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.NotificationContent;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.chat.basedata.TroopMembersDetailData;
import com.fenvirel.im.exception.DatabaseException;
import com.fenvirel.synchfun.R;

public class InvitedToTroopRecv extends MessageGetBody implements Parcelable {
	private int type = 8043;
	private long troopId;
	private int version_id;
	private TroopMembersDetailData content = null;
	public transient int insertType = 1;
	/**
	 * Starts at 2, where the other replies in this package start at 1.
	 */
	public transient int getMsgType = 2;
	public transient boolean isNeedUpdateCache = true;
	public transient boolean isNeedNotification = true;
	public transient boolean isNeedUpdateVersion = true;
	public transient boolean isNeedSendBrodCast = true;
	/**
	 * Set only from content, by the setter or from a Parcel; it is null until then.
	 */
	private String troopName;

	public InvitedToTroopRecv() {
	}

	@Override
	public void InsertToDb(SlothGet get) throws DatabaseException {
		// There is no error field, so storing depends only on content being non-null. Exceptions
		// from insertToDb are swallowed, and the notification and the broadcast are then skipped.
		super.InsertToDb(get);
		if (content != null) {
			try {
				content.insertToDb();
				// The id and name are copied only after the insert succeeds, so on failure they
				// keep whatever they held before.
				troopId = content.getTroop_id();
				troopName = content.getTroop_name();
			} catch (Exception e) {
				e.printStackTrace();
				isNeedNotification = false;
				isNeedSendBrodCast = false;
			}
		}
	}

	@Override
	public Intent gainBroadCastIntent() {
		Intent intent = new Intent(SlothChat.getInstance().getTroopUpdateBroAction());
		intent.putExtra("type", getType());
		intent.putExtra("id", getTroopId());
		return intent;
	}

	@Override
	public NotificationContent gainNotificationContent() {
		// Extends the superclass notification: its intent gains receiverId set to troopId. The
		// text is a resource string, a space, then troopName; if troopName was never set, string
		// concatenation shows it as null.
		NotificationContent notificationContent = super.gainNotificationContent();
		Intent intent = notificationContent.getIntent().putExtra("receiverId", getTroopId());
		notificationContent.setTitle(SlothChat.getInstance().getAppContext().getString(R.string.ta))
				.setContent(SlothChat.getInstance().getAppContext().getString(R.string.sa) + " " + troopName)
				.setIntent(intent);
		return notificationContent;
	}

	/**
	 * Reads type, troopId, version_id, uuid, troopName in the order writeToParcel writes them.
	 * content and the four flags are not carried, so a rebuilt copy has null content and every
	 * flag back at true, even if a failed insert had turned two of them off.
	 */
	protected InvitedToTroopRecv(Parcel in) {
		type = in.readInt();
		troopId = in.readLong();
		version_id = in.readInt();
		uuid = in.readString();
		troopName = in.readString();
	}

	public TroopMembersDetailData getContent() {
		return content;
	}

	public void setContent(TroopMembersDetailData content) {
		this.content = content;
	}

	@Override
	public boolean isNeedUpdateCache() {
		return isNeedUpdateCache;
	}

	@Override
	public boolean isNeedNotification() {
		return isNeedNotification;
	}

	@Override
	public boolean isNeedUpdateVersion() {
		return isNeedUpdateVersion;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getTroopId() {
		return troopId;
	}

	public void setTroopId(long troopId) {
		this.troopId = troopId;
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
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeLong(troopId);
		dest.writeInt(version_id);
		dest.writeString(uuid);
		dest.writeString(troopName);
	}

	public static final Parcelable.Creator<InvitedToTroopRecv> CREATOR = new Creator<InvitedToTroopRecv>() {
		@Override
		public InvitedToTroopRecv[] newArray(int size) {
			return new InvitedToTroopRecv[size];
		}

		@Override
		public InvitedToTroopRecv createFromParcel(Parcel in) {
			return new InvitedToTroopRecv(in);
		}
	};

	@Override
	public void setIsNeedUpdateCache(boolean b) {
		this.isNeedUpdateCache = b;
	}

	@Override
	public void setIsNeedNotification(boolean b) {
		this.isNeedNotification = b;
	}

	@Override
	public void setIsNeedUpdateVersion(boolean b) {
		this.isNeedUpdateVersion = b;
	}

	@Override
	public void setIsNeedSendBrodCast(boolean b) {
		this.isNeedSendBrodCast = b;
	}

	@Override
	public void setInsertType(int type) {
		this.insertType = type;
	}

	@Override
	public void setGetMsgType(int type) {
		this.getMsgType = type;
	}

	public String getTroopName() {
		return troopName;
	}

	public void setTroopName(String troopName) {
		this.troopName = troopName;
	}
}
