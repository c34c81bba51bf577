/*
 * Handles a notice that a friend group was deleted. InsertToDb runs the base-class step and logs
 * the group id. It then deletes the group locally and sends the friend-group broadcast itself, but
 * only when isIncrementMsg is true and group_id is positive. The Parcelable form carries type,
 * version_id, error, group_id and uuid in a fixed order.
 */
package com.fenvirel.im.chat.recvbodys.get;

import app.util2.Logger;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.exception.DatabaseException;

public class DeleteFriGroupRecv extends MessageGetBody implements Parcelable {
	public static  transient int MSG_GROUP_NOT_FOUND = 1117;
	private int type 			= 9074;
	private int version_id;
	private int error 			= -10000;
	private long group_id;

	/**
	 * Transient and unparcelled; a rebuilt copy reports insertType 1, getMsgType 1 and
	 * isNeedUpdateVersion true.
	 */
	public transient  int insertType = 1;
	public transient  int getMsgType = 1;

	public transient boolean isNeedUpdateVersion = true;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getVersion_id() {
		return version_id;
	}

	public void setVersion_id(int version_id) {
		this.version_id = version_id;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public long getGroup_id() {
		return group_id;
	}

	public void setGroup_id(long group_id) {
		this.group_id = group_id;
	}

	public int getInsertType() {
		return insertType;
	}

	public void setInsertType(int insertType) {
		this.insertType = insertType;
	}

	@Override
	public int getGetMsgType() {
		return getMsgType;
	}

	@Override
	public void setGetMsgType(int msgType) {
		this.getMsgType = msgType;
	}

	@Override
	public Intent gainBroadCastIntent() {
		Intent intent = new Intent(SlothChat.getInstance().getFriendGroupUpdateBroAction());
		intent.putExtra("type",getType());
		intent.putExtra("id",getGroup_id());
		return intent;
	}

	public boolean isNeedUpdateVersion() {
		return isNeedUpdateVersion;
	}

	public void setIsNeedUpdateVersion(boolean isNeedUpdateVersion) {
		this.isNeedUpdateVersion = isNeedUpdateVersion;
	}

	
	public DeleteFriGroupRecv() {
	}

	public void InsertToDb(SlothGet beIncreGet, SlothGet lastAllMsgInsertGet) throws DatabaseException {
		super.InsertToDb(beIncreGet,lastAllMsgInsertGet);
		Logger.log("sloth=====================>>增加分组id: " + group_id + "是否是增量消息：" + isIncrementMsg());
		// Both conditions are required: a message for which isIncrementMsg is false, or a group_id
		// of 0 or below, leaves the group row in place and sends no broadcast.
		if (isIncrementMsg() && group_id > 0) {
			ImDbOpera.getInstance().deleFriendGroup(group_id);
			// The broadcast is sent from inside InsertToDb, right after the delete, with extras
			// type 9074 and the group id.
			SlothChat.getInstance().sendBroadCast(gainBroadCastIntent());
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parcel order is type, version_id, error, group_id, uuid; the private constructor
		// must read exactly this order.
		dest.writeInt(type);
		dest.writeInt(version_id);
		dest.writeInt(error);
		dest.writeLong(group_id);
		dest.writeString(uuid);
	}

	private DeleteFriGroupRecv(Parcel in) {
		type      	 = in.readInt();
		version_id   = in.readInt();
		error        = in.readInt();
		group_id 	 = in.readLong();
		uuid		 = in.readString();
	}

	public static final Creator<DeleteFriGroupRecv> CREATOR = new Creator<DeleteFriGroupRecv>() {
		@Override
		public DeleteFriGroupRecv createFromParcel(Parcel in) {
			return new DeleteFriGroupRecv(in);
		}

		@Override
		public DeleteFriGroupRecv[] newArray(int size) {
			return new DeleteFriGroupRecv[size];
		}
	};
}
