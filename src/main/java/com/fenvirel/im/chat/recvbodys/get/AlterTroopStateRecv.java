/*
 * Carries a pushed change to one state value of a group, picked by tag. InsertToDb runs the base
 * handling. Only when error is 0 and troop_id is positive does it load the stored Troop, write
 * value into its type (tag 0) or open-circle state (tag 1), raise its version and save it with
 * updateTroop. Parcel fields travel in a fixed order shared by the private constructor and
 * writeToParcel.
 */
package com.fenvirel.im.chat.recvbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.exception.DatabaseException;
import com.fenvirel.im.table.Troop;

/** 修改群状态 **/
public class AlterTroopStateRecv extends MessageGetBody		 implements Parcelable{
	
	private int type = 9084;
 	private int error = -10000;
	
	/**
	 * Transient and not parcelled, so the overrides below hand these defaults to the caller after
	 * unparcelling.
	 */
	public transient int insertType = 1;
	public transient int getMsgType = 1;
	public transient boolean isNeedUpdateVersion = false;
	
 	//修改的标志  0 群类型 1 圈子状态
	private int tag;
	private long troop_id;
	private int troop_version_id;
	//相应的value值 
	private int value;
	
	public AlterTroopStateRecv() {}

	/**
	 * Order must match writeToParcel: type, error, troop_id, tag, value, troop_version_id, uuid.
	 */
	private AlterTroopStateRecv(Parcel in) {
		this.type = in.readInt();
		this.error = in.readInt();
		this.troop_id = in.readLong();
		this.tag = in.readInt();
		this.value = in.readInt();
		this.troop_version_id = in.readInt();
		this.uuid = in.readString();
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

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	
	public long getTroop_id() {
		return troop_id;
	}

	public void setTroop_id(long troop_id) {
		this.troop_id = troop_id;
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
	public int getGetMsgType() {
		return getMsgType;
	}

	@Override
	public void setGetMsgType(int getMsgType) {
		this.getMsgType = getMsgType;
	}

	@Override
	public int getVersion_id() {
		return version_id;
	}
	
	@Override
	public void setVersion_id(int version_id) {
		this.version_id = version_id;
	}
	
	
	public int getTroop_version_id() {
		return troop_version_id;
	}

	public void setTroop_version_id(int troop_version_id) {
		this.troop_version_id = troop_version_id;
	}

	@Override
	public boolean isNeedUpdateVersion() {
		return isNeedUpdateVersion;
	}
	@Override
	public void setIsNeedUpdateVersion(boolean b) {
		this.isNeedUpdateVersion = b;
	}

	@Override
	public void InsertToDb(SlothGet send,SlothGet respond) throws DatabaseException{
		super.InsertToDb(send, respond);
		 
		// error starts at -10000, so the update needs the received error to be exactly 0 and a
		// positive troop id.
		if(getError() ==0  && this.troop_id>0){
			Troop troop = ImDbOpera.getInstance().loadOneTroop(troop_id);
			// A group not found locally is skipped without error.
			if(troop !=null){
				// A tag other than 0 or 1 changes no field, yet the version step below and
				// updateTroop still run.
				if(this.tag ==0){
					troop.setType(value);
				}else if(this.tag==1){
					troop.setOpenCircle(value);
				}
				// The stored version (reserve1) only ever rises. Stored 5 with troop_version_id 7
				// becomes 7, while 3 leaves it at 5, so an older change cannot roll it back.
				if(troop.getReserve1()<troop_version_id){
					troop.setReserve1(troop_version_id);
				}
				ImDbOpera.getInstance().updateTroop(troop);
			}
		}
		
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.type);
		dest.writeInt(this.error);
		dest.writeLong(this.troop_id);
		dest.writeInt(this.tag);
		dest.writeInt(this.value);
		dest.writeInt(this.troop_version_id);
		dest.writeString(this.uuid);
	}

	 
	public static final Parcelable.Creator<AlterTroopStateRecv> CREATOR = new Creator<AlterTroopStateRecv>() {

		@Override
		public AlterTroopStateRecv createFromParcel(Parcel source) {
			return new AlterTroopStateRecv(source);
		}

		@Override
		public AlterTroopStateRecv[] newArray(int size) {
			return new AlterTroopStateRecv[size];
		}
	};

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

}
