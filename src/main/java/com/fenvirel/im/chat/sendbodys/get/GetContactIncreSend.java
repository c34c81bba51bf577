/*
 * Builds a contact-sync request that, when created with no arguments, copies the id and version of
 * each troop returned by ImDbOpera's loadListTroops. It moves across Parcels as version_id, type,
 * uid, the inherited uuid and the two lists. The private Parcel constructor does not touch the
 * database, so unparceled copies keep the lists exactly as sent. The two lists are parallel: index
 * i of troop_ids pairs with index i of troop_version_ids.
 */
package com.fenvirel.im.chat.sendbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.table.Troop;

import java.util.ArrayList;
import java.util.List;

public class GetContactIncreSend extends MessageGetBody implements Parcelable {

	public int type = 9037;

	private int version_id = 0;
	private long uid = 0;
	public ArrayList<Long> troop_ids = new ArrayList<Long>();
	public ArrayList<Integer> troop_version_ids = new ArrayList<Integer>();

	public GetContactIncreSend() {
		// A null result leaves both lists empty; each troop adds to both lists in the same pass so
		// indexes stay aligned, e.g. troops A then B give ids [A.id, B.id] and versions
		// [A.reserve1, B.reserve1].
		List<Troop> listTroops = ImDbOpera.getInstance().loadListTroops();
		if(null != listTroops){
			for (Troop troop : listTroops) {
				troop_version_ids.add(troop.getReserve1());
				troop_ids.add(troop.getTroopId());
			}
		
		}
	}

	/**
	 * Reads in the order writeToParcel writes: int, int, long, String, then the two serializable
	 * lists. Swapping any pair would misread every later value.
	 */
	private GetContactIncreSend(Parcel source) {
		this.version_id = source.readInt();
		this.type = source.readInt();
		this.uid = source.readLong();
		this.uuid = source.readString();
		// The unchecked casts rely on writeToParcel having put these ArrayList types in these two
		// slots.
		this.troop_ids = (ArrayList<Long>) source.readSerializable();
		this.troop_version_ids = (ArrayList<Integer>) source.readSerializable();
	}



	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(version_id);
		dest.writeInt(type);
		dest.writeLong(uid);
		dest.writeString(uuid);
		dest.writeSerializable(troop_ids);
		dest.writeSerializable(troop_version_ids);
	}

	public int getVersion_id() {
		return version_id;
	}

	public void setVersion_id(int version_id) {
		this.version_id = version_id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public ArrayList<Long> getTroop_ids() {
		return troop_ids;
	}

	public void setTroop_ids(ArrayList<Long> troop_ids) {
		this.troop_ids = troop_ids;
	}

	public ArrayList<Integer> getTroop_version_ids() {
		return troop_version_ids;
	}

	public void setTroop_version_ids(ArrayList<Integer> troop_version_ids) {
		this.troop_version_ids = troop_version_ids;
	}

	public static final Parcelable.Creator<GetContactIncreSend> CREATOR = new Parcelable.Creator<GetContactIncreSend>() {

		@Override
		public GetContactIncreSend createFromParcel(Parcel source) {

			return new GetContactIncreSend(source);
		}

		@Override
		public GetContactIncreSend[] newArray(int size) {

			return new GetContactIncreSend[size];
		}
	};

	
}
