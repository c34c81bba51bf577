/*
 * Handles the reply to a troop detail request. When error is 0 and content is present, InsertToDb
 * stores the member detail through the content object and records its troop id.
 * gainBroadCastIntent then builds an intent on the troop update action that carries the reply type
 * and that id. Parcelling carries type, error, uuid and troopId but not content.
 */
package com.fenvirel.im.chat.recvbodys.get;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.chat.basedata.TroopMembersDetailData;
import com.fenvirel.im.exception.DatabaseException;

public class GetTroopDetailRecv extends MessageGetBody implements Parcelable {
	private int type = 9052;
	private int error = -10000;
	private TroopMembersDetailData content = null;
	private transient int insertType = 1;
	private transient int getMsgType = 1;
	/**
	 * Set only from content in InsertToDb, by the setter or from a Parcel; until then it is 0, and
	 * that 0 is what the broadcast would carry.
	 */
	private long troopId;

	public GetTroopDetailRecv() {
	}

	@Override
	public void InsertToDb(SlothGet full, SlothGet unread) throws DatabaseException {
		super.InsertToDb(full, unread);
		if (error == 0) {
			if (content != null) {
				try {
					// troopId is assigned only after the insert returns, so a failed insert keeps
					// the earlier id; the exception is printed and not rethrown.
					content.insertToDb();
					troopId = content.getTroop_id();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public Intent gainBroadCastIntent() {
		// Reads troopId at call time, so calling this before InsertToDb sends an id of 0 unless a
		// setter or Parcel supplied one.
		Intent intent = new Intent(SlothChat.getInstance().getTroopUpdateBroAction());
		intent.putExtra("type", getType());
		intent.putExtra("id", getTroopId());
		return intent;
	}

	/**
	 * Reads type, error, uuid, troopId, the order writeToParcel writes them. content is not
	 * carried, so InsertToDb on a rebuilt copy stores nothing.
	 */
	private GetTroopDetailRecv(Parcel in) {
		type = in.readInt();
		error = in.readInt();
		uuid = in.readString();
		troopId = in.readLong();
	}

	@Override
	public int getInsertType() {
		return insertType;
	}

	@Override
	public int getGetMsgType() {
		return getMsgType;
	}

	public TroopMembersDetailData getContent() {
		return content;
	}

	public void setContent(TroopMembersDetailData content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public long getTroopId() {
		return troopId;
	}

	public void setTroopId(long troopId) {
		this.troopId = troopId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeInt(error);
		dest.writeString(uuid);
		dest.writeLong(troopId);
	}

	public static final Parcelable.Creator<GetTroopDetailRecv> CREATOR = new Creator<GetTroopDetailRecv>() {
		@Override
		public GetTroopDetailRecv[] newArray(int size) {
			return new GetTroopDetailRecv[size];
		}

		@Override
		public GetTroopDetailRecv createFromParcel(Parcel in) {
			return new GetTroopDetailRecv(in);
		}
	};

	@Override
	public void setInsertType(int type) {
		this.insertType = type;
	}

	@Override
	public void setGetMsgType(int type) {
		this.getMsgType = type;
	}
}
