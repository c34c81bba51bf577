/*
 * Handles a received message naming a requester and a troop. After the base handling, InsertToDb
 * continues only for positive ids and a troop found in the database. It builds a Contact for the
 * requester, adds the requester to the troop's member map, and rewrites the troop's stored member
 * ids and nicknames. It also raises Reserve1 to troop_version_id when that is higher, then writes
 * the contact, the updated troop and a TroopMember link. Parceling carries every message field
 * plus the inherited uuid.
 */
package com.fenvirel.im.chat.recvbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.exception.DatabaseException;
import com.fenvirel.im.table.Contact;
import com.fenvirel.im.table.Troop;
import com.fenvirel.im.table.TroopMember;

import app.util2.CommonUtils;

/**
 * 同意申请入群后给群主发回的消息
 */
public class AgreeUserToTroopRecv extends MessageGetBody implements Parcelable {

	private int type = 9048;
	private int error = -10000;
	private transient int insertType = 1;
	private transient int getMsgType = 1;
	/**
	 * Starts false. troop_version_id, not the inherited version_id, is what this class applies to
	 * the troop.
	 */
	public transient boolean isNeedUpdateVersion = false;
	private long requester_id;
	private String requester_name;
	private int troop_version_id;
	private long troop_id;
	private String requester_headicon;

	public static final Parcelable.Creator<AgreeUserToTroopRecv> CREATOR = new Parcelable.Creator<AgreeUserToTroopRecv>() {
		@Override
		public AgreeUserToTroopRecv createFromParcel(Parcel in) {
			return new AgreeUserToTroopRecv(in);
		}

		@Override
		public AgreeUserToTroopRecv[] newArray(int size) {
			return new AgreeUserToTroopRecv[size];
		}
	};

	public AgreeUserToTroopRecv() {
		super();
	}

	/**
	 * Reads in writeToParcel's order: type, error, requester_id, requester_name, troop_version_id,
	 * troop_id, uuid, requester_headicon. uuid sits between troop_id and the head icon, so both
	 * sides must move it together.
	 */
	private AgreeUserToTroopRecv(Parcel in) {
		type = in.readInt();
		error = in.readInt();
		requester_id = in.readLong();
		requester_name = in.readString();
		troop_version_id = in.readInt();
		troop_id = in.readLong();
		uuid = in.readString();
		requester_headicon = in.readString();
	}

	@Override
	public void InsertToDb(SlothGet get, SlothGet request) throws DatabaseException {
		super.InsertToDb(get, request);
		// Zero or negative ids, including unset ones, end the method before the troop is loaded.
		if (troop_id <= 0 || requester_id <= 0) {
			return;
		}
		
		Troop t = ImDbOpera.getInstance().loadOneTroop(troop_id);
		if (t == null) {
			return;
		}
		
		// The contact is built from the name as received, before the fallback below. It gets type
		// 1 and flag 1, and its pinyin is derived from that same name.
		Contact troopFirend = new Contact();
		troopFirend.setUserId(requester_id);
		troopFirend.setUpdateTime(System.currentTimeMillis());
		troopFirend.setType(1);
		troopFirend.setNickname(requester_name);
		troopFirend.updateNickPingYin(requester_name);
		troopFirend.setHeadicon(requester_headicon);
		troopFirend.setFlag(1);

		t.setUpdateTime(System.currentTimeMillis());
		// The name is added only when the member map exists and lacks the id, so a repeated
		// message keeps the name already stored for that member.
		if (t.gainMembers() != null && !t.gainMembers().containsKey(requester_id)) {
			// When CommonUtils.isNotEmptyText rejects the name, the placeholder 无名 is used. This
			// also overwrites the requester_name field, so getRequester_name and later parceling
			// return the placeholder, while the contact built above keeps the original name.
			requester_name = (CommonUtils.isNotEmptyText(requester_name) ? requester_name : "无名");
			t.gainMembers().put(requester_id, requester_name);
		}
		// Member ids and nicknames are rewritten from gainMemberIds and gainMemberNickNames even
		// when the map was null or already held the requester.
		t.setMemberId(t.gainMemberIds());
		t.setMemberNickname(t.gainMemberNickNames());
		// Reserve1 only moves forward: 3 becomes 4 for troop_version_id 4, but 6 stays 6.
		if (t.getReserve1() < troop_version_id) {
			t.setReserve1(troop_version_id);
		}
		TroopMember troopMember = new TroopMember();
		troopMember.setTroopId(troop_id);
		troopMember.setMemberId(requester_id);

		// The writes run in the order contact, troop, member link; if one throws, the later ones
		// are skipped.
		ImDbOpera.getInstance().insertContact(troopFirend);
		ImDbOpera.getInstance().updateTroop(t);
		ImDbOpera.getInstance().insertOneTroopMember(troopMember);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel arg0, int arg1) {
		arg0.writeInt(type);
		arg0.writeInt(error);
		arg0.writeLong(requester_id);
		arg0.writeString(requester_name);
		arg0.writeInt(troop_version_id);
		arg0.writeLong(troop_id);
		arg0.writeString(uuid);
		arg0.writeString(requester_headicon);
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

	public long getRequester_id() {
		return requester_id;
	}

	public String getRequester_name() {
		return requester_name;
	}

	public int getTroop_version_id() {
		return troop_version_id;
	}

	public long getTroop_id() {
		return troop_id;
	}
	public String getRequester_headicon() {
		return requester_headicon;
	}

	public void setRequester_id(long requester_id) {
		this.requester_id = requester_id;
	}

	public void setRequester_name(String requester_name) {
		this.requester_name = requester_name;
	}

	public void setTroop_version_id(int troop_version_id) {
		this.troop_version_id = troop_version_id;
	}

	public void setTroop_id(long troop_id) {
		this.troop_id = troop_id;
	}
	public void setRequester_headicon(String requester_headicon) {
		this.requester_headicon = requester_headicon;
	}
}
