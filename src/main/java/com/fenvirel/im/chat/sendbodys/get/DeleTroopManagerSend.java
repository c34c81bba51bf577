/*
 * Request body with type code 9065 that names a troop by troop_id and one of its managers by
 * manager_id, both longs. It declares no insertType or getMsgType of its own, so its overrides
 * read and write the inherited fields of those names. Serialization carries type, troop_id,
 * manager_id and uuid in that order and leaves out error and the two inherited flags, so a
 * parcelled copy holds only those four values.
 */
package com.fenvirel.im.chat.sendbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;

/**
 * 删除群管理员
 *
 */
public class DeleTroopManagerSend extends MessageGetBody implements
		Parcelable {
	private int type = 9065;
	private long troop_id;
	private long manager_id;

	public DeleTroopManagerSend() {
	}

	public long getTroop_id() {
		return troop_id;
	}

	public void setTroop_id(long troop_id) {
		this.troop_id = troop_id;
	}

	public long getManager_id() {
		return manager_id;
	}

	public void setManager_id(long manager_id) {
		this.manager_id = manager_id;
	}

	@Override
	public int getGetMsgType() {
		return getMsgType;
	}

	@Override
	public void setGetMsgType(int is) {
		getMsgType = is;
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
	public int getInsertType() {

		return insertType;
	}

	@Override
	public void setInsertType(int insertType) {
		this.insertType = insertType;

	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 反序列化
	 * 
	 * @param parcel
	 */
	private DeleTroopManagerSend(Parcel parcel) {
		// Reads the four values in write order. troop_id and manager_id both use readLong to match
		// writeLong.
		type = parcel.readInt();
		troop_id = parcel.readLong();
		manager_id = parcel.readLong();
		uuid = parcel.readString();
	}

	/**
	 * 序列化
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(type);
		parcel.writeLong(troop_id);
		parcel.writeLong(manager_id);
		parcel.writeString(uuid);
	}

	public static final Parcelable.Creator<DeleTroopManagerSend> CREATOR = new Parcelable.Creator<DeleTroopManagerSend>() {

		@Override
		public DeleTroopManagerSend createFromParcel(Parcel source) {
			return new DeleTroopManagerSend(source);
		}

		@Override
		public DeleTroopManagerSend[] newArray(int size) {
			return new DeleTroopManagerSend[size];
		}
	};
}
