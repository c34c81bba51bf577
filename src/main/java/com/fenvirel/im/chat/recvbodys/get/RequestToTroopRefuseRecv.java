/*
 * Handles the notice that this user's own request to join a troop was refused. The stored request
 * row, found by this user's id and the troop id, is marked refused and new, and the link-man count
 * goes up. Nothing is stored when the troop id is not positive or no matching row exists. The
 * notification names the troop, and the broadcast carries the troop id. Three fields are parcelled
 * in a fixed order.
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
 * type 8017: this user's request to join a troop was refused. The stored request (state 2, see
 * ImUtils.addTroop) becomes refused (state 4), as AddFriRequestRefuseRecv does for friends.
 */
public class RequestToTroopRefuseRecv extends MessageGetBody implements Parcelable {
	private int type = 8017;
	private long troop_id;
	private String troop_name;
	/**
	 * These transient fields are not parcelled, so a copy read back starts from these defaults.
	 */
	private transient int insertType = 1;
	private transient int getMsgType = 2;
	public transient boolean isNeedNotification = true;
	public transient boolean isNeedSendBrodCast = true;

	public RequestToTroopRefuseRecv() {
	}

	/**
	 * The read order must match writeToParcel (int, long, string).
	 */
	private RequestToTroopRefuseRecv(Parcel in) {
		type = in.readInt();
		troop_id = in.readLong();
		troop_name = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeLong(troop_id);
		dest.writeString(troop_name);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<RequestToTroopRefuseRecv> CREATOR = new Creator<RequestToTroopRefuseRecv>() {
		@Override
		public RequestToTroopRefuseRecv createFromParcel(Parcel source) {
			return new RequestToTroopRefuseRecv(source);
		}

		@Override
		public RequestToTroopRefuseRecv[] newArray(int size) {
			return new RequestToTroopRefuseRecv[size];
		}
	};

	@Override
	public void InsertToDb(SlothGet get) throws DatabaseException {
		// A troop id of zero or below is treated as absent, so nothing is written and the count
		// does not change.
		if (troop_id <= 0) {
			return;
		}
		// The key is this user's own id, because the stored row belongs to the request this user
		// sent.
		FriendRecommend f = ImDbOpera.getInstance().loadRecommendFri(SlothChat.getInstance().getUserId(), troop_id);
		// With no matching row, the notice changes nothing in the database and does not raise the
		// count.
		if (f != null) {
			f.setIsNew(1);
			f.setState(4);
			f.setUpdateTime(System.currentTimeMillis());
			ImDbOpera.getInstance().updateRecommendFri(f);
			SlothChat.getInstance().addLinkManMsg(1);
		}
	}

	@Override
	public NotificationContent gainNotificationContent() {
		NotificationContent n = super.gainNotificationContent();
		// For example, with troop "Hikers" the content is "Hikers", a space, and then the refused
		// text.
		n.setTitle(SlothChat.getInstance().getAppContext().getString(R.string.troop_join_refused_title))
				.setContent(troop_name + " " + SlothChat.getInstance().getAppContext().getString(R.string.troop_join_refused_text));
		return n;
	}

	@Override
	public Intent gainBroadCastIntent() {
		Intent i = new Intent(SlothChat.getInstance().getContactUpdateBroAction());
		i.putExtra("type", getType());
		// The id extra is the troop id, since the notice has no user of its own.
		i.putExtra("id", troop_id);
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

	@Override
	public int getType() {
		return type;
	}

	@Override
	public void setType(int type) {
		this.type = type;
	}

	public long getTroop_id() {
		return troop_id;
	}

	public void setTroop_id(long troop_id) {
		this.troop_id = troop_id;
	}

	public String getTroop_name() {
		return troop_name;
	}

	public void setTroop_name(String troop_name) {
		this.troop_name = troop_name;
	}
}
