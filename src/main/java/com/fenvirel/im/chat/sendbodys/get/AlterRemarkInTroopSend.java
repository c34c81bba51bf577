/*
 * Request body, type 9055, that sets the user's display name inside troop troop_id. It declares no
 * insertType of its own, so its accessors and parcel methods use the inherited field. Its parcel
 * form carries type, new name, troop id, insertType, error and uuid.
 */
package com.fenvirel.im.chat.sendbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;

/**
 * 修改群内备注名称
 */
public class AlterRemarkInTroopSend extends MessageGetBody implements Parcelable {
	private int type = 9055;
	private String new_name_in_troop;
	private long troop_id;
	

	
	

	public AlterRemarkInTroopSend() {
		super();
	}

	

	public String getNew_name_in_troop() {
		return new_name_in_troop;
	}

	public void setNew_name_in_troop(String new_name_in_troop) {
		this.new_name_in_troop = new_name_in_troop;
	}

	public long getTroop_id() {
		return troop_id;
	}

	public void setTroop_id(long troop_id) {
		this.troop_id = troop_id;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Reads the field inherited from MessageGetBody, since this class declares none.
	 */
	@Override
	public int getInsertType() {
		return insertType;
	}

	@Override
	public void setInsertType(int insertType) {
		this.insertType = insertType;
	}
	
	public static final Parcelable.Creator<AlterRemarkInTroopSend> CREATOR = new Parcelable.Creator<AlterRemarkInTroopSend>() {
		@Override
		public AlterRemarkInTroopSend createFromParcel(Parcel in) {
			return new AlterRemarkInTroopSend(in);
		}

		@Override
		public AlterRemarkInTroopSend[] newArray(int size) {
			return new AlterRemarkInTroopSend[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Unlike the bodies that keep insertType local, this one writes it, so a rebuilt copy keeps
	 * the value set before parceling.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(new_name_in_troop);
		dest.writeLong(troop_id);
		dest.writeInt(insertType);
		dest.writeInt(error);
		dest.writeString(uuid);

	}
	
	/**
	 * Six reads in write order: int, string, long, int, int, string.
	 */
	private AlterRemarkInTroopSend(Parcel source) {
		this.type = source.readInt();
		this.new_name_in_troop = source.readString();
		this.troop_id = source.readLong();
		this.insertType = source.readInt();
		this.error = source.readInt();
		this.uuid = source.readString();
		
	}

}
