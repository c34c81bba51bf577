/*
 * Handles a received message that adds a member id to a stored troop's manager list. InsertToDb
 * runs the base handling, then loads the troop by troop_id. Unless gainIsTroopManager already
 * reports the id, it appends manager_id to the manager ids, writes the id string back, raises
 * Reserve1 to troop_version_id when that is higher, and saves the troop. Each early return skips
 * the troop update.
 */
package com.fenvirel.im.chat.recvbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.exception.DatabaseException;
import com.fenvirel.im.table.Troop;

/**
 * 被加为群管理员后收到的消息
 */
public class AddTroopManagerRecv extends MessageGetBody implements Parcelable {

	private int type = 9064;
	private int error = -10000;
	public transient int insertType = 1;
	public transient int getMsgType = 1;
	/**
	 * Starts false, so isNeedUpdateVersion reports false unless setIsNeedUpdateVersion changes it.
	 */
	public transient boolean isNeedUpdateVersion = false;
	private long troop_id;
	/**
	 * This message's troop version, applied to the troop's Reserve1; it is separate from the
	 * inherited version_id returned by getVersion_id.
	 */
	private int troop_version_id;
	private long manager_id;

	public static final Parcelable.Creator<AddTroopManagerRecv> CREATOR = new Parcelable.Creator<AddTroopManagerRecv>() {
		@Override
		public AddTroopManagerRecv createFromParcel(Parcel in) {
			return new AddTroopManagerRecv(in);
		}

		@Override
		public AddTroopManagerRecv[] newArray(int size) {
			return new AddTroopManagerRecv[size];
		}
	};

	public AddTroopManagerRecv() {
		super();
	}

	/**
	 * Reads in writeToParcel's order: type, error, troop_id, manager_id, troop_version_id, uuid.
	 * The inherited version_id is not carried.
	 */
	private AddTroopManagerRecv(Parcel in) {
		type = in.readInt();
		error = in.readInt();
		troop_id = in.readLong();
		manager_id = in.readLong();
		troop_version_id = in.readInt();
		uuid = in.readString();
	}

	@Override
	public void InsertToDb(SlothGet get, SlothGet request) throws DatabaseException {
		super.InsertToDb(get, request);
		// Zero or negative ids, including unset ones, return before the troop is loaded.
		if (troop_id <= 0 || manager_id <= 0) {
			return;
		}
		Troop t = ImDbOpera.getInstance().loadOneTroop(troop_id);
		if (t==null) {
			return;
		}
		if (t.gainIsTroopManager(manager_id)) {//若已经是管理员
			return;
		}
		// A troop whose manager id list is null is left unchanged rather than given a new list.
		if (t.gainTroopManagerIds()==null) {
			return;
		}
		// gainTroopManagerIdsStr is read after the add, so the string passed to setManagerId is
		// built once manager_id has been appended.
		t.gainTroopManagerIds().add(manager_id);
		t.setManagerId(t.gainTroopManagerIdsStr());
		// Reserve1 only moves forward: with Reserve1 5 and troop_version_id 7 it becomes 7, while
		// with Reserve1 9 it stays 9.
		if(t.getReserve1() < troop_version_id){
			t.setReserve1(troop_version_id);
		}
		ImDbOpera.getInstance().updateTroop(t);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel arg0, int arg1) {
		arg0.writeInt(type);
		arg0.writeInt(error);
		arg0.writeLong(troop_id);
		arg0.writeLong(manager_id);
		arg0.writeInt(troop_version_id);
		arg0.writeString(uuid);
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

	@Override
	public void setError(int error) {
		this.error = error;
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
	public long getTroop_id() {
		return troop_id;
	}
	public int getTroop_version_id() {
		return troop_version_id;
	}
	public long getManager_id() {
		return manager_id;
	}
	public void setTroop_id(long troop_id) {
		this.troop_id = troop_id;
	}
	public void setTroop_version_id(int troop_version_id) {
		this.troop_version_id = troop_version_id;
	}
	public void setManager_id(long manager_id) {
		this.manager_id = manager_id;
	}
}
