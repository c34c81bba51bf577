/*
 * Handles a request from another user to join a troop that this user manages. The request is
 * stored as one FriendRecommend row per requester and troop: an existing row is updated, otherwise
 * a new one is inserted. Each stored request also raises the link-man count. The notification
 * names the requester and the troop, and the broadcast carries the requester's user id. Six fields
 * cross processes in a fixed parcel order, and the transient fields start from their defaults on
 * the receiving side.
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
 * type 8011: a user asks to join a troop this user manages (the request RequestToTroopSend sends,
 * 9045). Stored like a friend request (state 5), marked as a troop request.
 */
public class RequestToTroopOwnerRecv extends MessageGetBody implements Parcelable {
	/**
	 * The default 8011 applies to instances built with the no-argument constructor. The parcel
	 * copies whatever value is set.
	 */
	private int type = 8011;
	private long request_user_id;
	private String request_user_name;
	private String request_user_headicon;
	private long troop_id;
	private String troop_name;
	/**
	 * These transient fields are not written to the parcel. A copy read back gets insertType 1,
	 * getMsgType 2 and both flags true from these initializers.
	 */
	private transient int insertType = 1;
	private transient int getMsgType = 2;
	public transient boolean isNeedNotification = true;
	public transient boolean isNeedSendBrodCast = true;

	public RequestToTroopOwnerRecv() {
	}

	/**
	 * The read order must match writeToParcel exactly (int, long, string, string, long, string),
	 * or the values land in the wrong fields.
	 */
	private RequestToTroopOwnerRecv(Parcel in) {
		type = in.readInt();
		request_user_id = in.readLong();
		request_user_name = in.readString();
		request_user_headicon = in.readString();
		troop_id = in.readLong();
		troop_name = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeLong(request_user_id);
		dest.writeString(request_user_name);
		dest.writeString(request_user_headicon);
		dest.writeLong(troop_id);
		dest.writeString(troop_name);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<RequestToTroopOwnerRecv> CREATOR = new Creator<RequestToTroopOwnerRecv>() {
		@Override
		public RequestToTroopOwnerRecv createFromParcel(Parcel source) {
			return new RequestToTroopOwnerRecv(source);
		}

		@Override
		public RequestToTroopOwnerRecv[] newArray(int size) {
			return new RequestToTroopOwnerRecv[size];
		}
	};

	@Override
	public void InsertToDb(SlothGet slothGet) throws DatabaseException {
		try {
			// The lookup is keyed by requester and troop. A repeated request from the same user
			// for the same troop rewrites its row, while a request for a second troop gets a row
			// of its own.
			FriendRecommend fr = ImDbOpera.getInstance().loadRecommendFri(request_user_id, troop_id);
			boolean isNew = fr == null;
			if (isNew) {
				fr = new FriendRecommend();
			}
			fr.setUserId(request_user_id);
			fr.setDisplayName(request_user_name);
			fr.setHeadicon(request_user_headicon);
			fr.setTroopId(troop_id);
			fr.setTroopName(troop_name);
			fr.setState(5);
			// The row is marked new and given a fresh update time on both the insert path and the
			// update path, so a repeated request shows as new again.
			fr.setIsNew(1);
			fr.setUpdateTime(System.currentTimeMillis());
			fr.setIsTroop(1);
			if (isNew) {
				ImDbOpera.getInstance().insertRecommend(fr);
			} else {
				ImDbOpera.getInstance().updateRecommendFri(fr);
			}
			// The count goes up by one for every stored request, including updates of an existing
			// row.
			SlothChat.getInstance().addLinkManMsg(1);
		} catch (Exception e) {
			// Any exception from the lookup or the write reaches the caller as a
			// DatabaseException.
			throw new DatabaseException();
		}
	}

	@Override
	public NotificationContent gainNotificationContent() {
		NotificationContent n = super.gainNotificationContent();
		// For example, with requester "Ann" and troop "Hikers", the content is "Ann", the
		// join-request text and "Hikers", separated by single spaces.
		n.setTitle(SlothChat.getInstance().getAppContext().getString(R.string.troop_join_request_title))
				.setContent(request_user_name + " " + SlothChat.getInstance().getAppContext().getString(R.string.troop_join_request_text) + " " + troop_name);
		return n;
	}

	@Override
	public Intent gainBroadCastIntent() {
		Intent i = new Intent(SlothChat.getInstance().getContactUpdateBroAction());
		i.putExtra("type", getType());
		// The id extra is the requester's user id, not the troop id.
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

	public long getRequest_user_id() {
		return request_user_id;
	}

	public void setRequest_user_id(long request_user_id) {
		this.request_user_id = request_user_id;
	}

	public String getRequest_user_name() {
		return request_user_name;
	}

	public void setRequest_user_name(String request_user_name) {
		this.request_user_name = request_user_name;
	}

	public String getRequest_user_headicon() {
		return request_user_headicon;
	}

	public void setRequest_user_headicon(String request_user_headicon) {
		this.request_user_headicon = request_user_headicon;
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
