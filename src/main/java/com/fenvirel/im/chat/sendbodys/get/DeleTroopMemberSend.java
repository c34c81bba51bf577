/*
 * Request body with type code 9067 that names a troop by troop_id and one member by member_id,
 * both longs, sent as a Parcelable. Only type, troop_id, member_id and uuid are written, in that
 * order, and the private constructor reads them back in the same order; error is not among them.
 */
package com.fenvirel.im.chat.sendbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;

/**
 * 群成员踢人
 *
 */
public class DeleTroopMemberSend extends MessageGetBody implements
		Parcelable {
	private int type = 9067;
	private long troop_id;
	private long member_id;

	public DeleTroopMemberSend() {
	}

	public long getTroop_id() {
		return troop_id;
	}

	public void setTroop_id(long troop_id) {
		this.troop_id = troop_id;
	}

	public long getMember_id() {
		return member_id;
	}

	public void setMember_id(long member_id) {
		this.member_id = member_id;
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
	public int describeContents() {
		return 0;
	}

	/**
	 * Builds the instance that CREATOR returns. Each read must match the write at the same
	 * position in writeToParcel.
	 */
	private DeleTroopMemberSend(Parcel parcel) {
		type = parcel.readInt();
		troop_id = parcel.readLong();
		member_id = parcel.readLong();
		uuid = parcel.readString();
	}

	/**
	 * 序列化
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(type);
		parcel.writeLong(troop_id);
		parcel.writeLong(member_id);
		parcel.writeString(uuid);
	}

	public static final Parcelable.Creator<DeleTroopMemberSend> CREATOR = new Parcelable.Creator<DeleTroopMemberSend>() {

		@Override
		public DeleTroopMemberSend createFromParcel(Parcel source) {
			return new DeleTroopMemberSend(source);
		}

		@Override
		public DeleTroopMemberSend[] newArray(int size) {
			return new DeleTroopMemberSend[size];
		}
	};
}
