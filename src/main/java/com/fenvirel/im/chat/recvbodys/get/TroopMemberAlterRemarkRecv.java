/*
 * Handles an incoming notice that one member's name inside a group changed. InsertToDb runs the
 * base handling first, then replaces that member's entry in the troop's member-name map, rebuilds
 * the troop's stored nickname field from the map, moves the troop's version forward and updates
 * the matching TroopMember row. The transient flags only feed the base class's getters and are not
 * parceled, so a copy rebuilt from a Parcel starts with the defaults shown. gainBroadCastIntent
 * tells listeners which troop changed and which message type changed it.
 */
package com.fenvirel.im.chat.recvbodys.get;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.exception.DatabaseException;
import com.fenvirel.im.table.Troop;
import com.fenvirel.im.table.TroopMember;

import app.util2.CommonUtils;

public class TroopMemberAlterRemarkRecv extends MessageGetBody implements Parcelable {
	private int type = 8021;
	/**
	 * Group data version carried by this notice; InsertToDb copies it into the troop's reserve1
	 * only when it is larger than the stored one.
	 */
	private int troop_version_id = 0;

	public transient int insertType = 1;
	public transient int getMsgType = 2;
	public transient boolean isNeedUpdateVersion = false;
	public transient boolean isNeedUpdateCache = true;
	public transient boolean isNeedSendBrodCast = true;

	private long user_id;
	private long troop_id;
	private String new_name_in_troop;

	@Override
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public Intent gainBroadCastIntent() {
		// Listeners on the troop-update action get the troop under the "id" extra and this
		// message's type under "type".
		Intent intent = new Intent(SlothChat.getInstance().getTroopUpdateBroAction());
		intent.putExtra("id", troop_id);
		intent.putExtra("type", this.getType());
		return intent;
	}

	@Override
	public void InsertToDb(SlothGet slothget)
			throws DatabaseException {
		super.InsertToDb(slothget);
		// User id, troop id and name must all be set; a zero id or a null or empty name makes the
		// method do nothing beyond the base call.
		if (user_id > 0 && troop_id > 0 && new_name_in_troop != null && new_name_in_troop.length() > 0) {
			Troop troop = ImDbOpera.getInstance().loadOneTroop(troop_id);
			// A troop without a member map is left untouched, but the member row below is still
			// looked up.
			if (troop != null && troop.gainMembers() != null) {
				if (troop.gainMembers().containsKey(user_id)) {
					troop.gainMembers().remove(user_id);
				}
				// Falls back to a fixed default name when CommonUtils reports the text empty; the
				// field itself is overwritten, so the TroopMember row below gets the same value.
				new_name_in_troop = CommonUtils.isNotEmptyText(new_name_in_troop) ? new_name_in_troop : "无名";
				troop.gainMembers().put(user_id, new_name_in_troop);
				// Rebuilds the stored nickname field from the map just edited, so it now holds the
				// new name.
				troop.setMemberNickname(troop.gainMemberNickNames());
				// Version only moves forward: a stored 5 with an incoming 3 stays 5, while an
				// incoming 7 makes it 7.
				if (troop.getReserve1() < this.troop_version_id)
					troop.setReserve1(this.troop_version_id);
				ImDbOpera.getInstance().updateTroop(troop);
			}
			// Runs whether or not the troop was found, so the member row is updated even when the
			// troop record or its member map is missing.
			TroopMember member = ImDbOpera.getInstance().loadTroopMember(troop_id, user_id);
			if (member != null) {
				member.setTroopNickname(new_name_in_troop);
				ImDbOpera.getInstance().updateTroopMember(member);
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public int getInsertType() {
		return insertType;
	}

	@Override
	public int getGetMsgType() {
		return getMsgType;
	}

	@Override
	public boolean isNeedUpdateCache() {
		return isNeedUpdateCache;
	}

	@Override
	public boolean isNeedSendBrodCast() {
		return isNeedSendBrodCast;
	}

	@Override
	public void setInsertType(int insertType) {
		this.insertType = insertType;
	}

	@Override
	public void setGetMsgType(int getMsgType) {
		this.getMsgType = getMsgType;
	}

	@Override
	public void setIsNeedUpdateCache(boolean isNeedUpdateCache) {
		this.isNeedUpdateCache = isNeedUpdateCache;
	}

	@Override
	public void setIsNeedSendBrodCast(boolean isNeedSendBrodCast) {
		this.isNeedSendBrodCast = isNeedSendBrodCast;
	}

	@Override
	public boolean isNeedUpdateVersion() {
		return isNeedUpdateVersion;
	}

	@Override
	public void setIsNeedUpdateVersion(boolean isNeedUpdateVersion) {
		this.isNeedUpdateVersion = isNeedUpdateVersion;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the Parcel constructor field for field; the transient flags are
		// not written.
		dest.writeInt(type);
		dest.writeInt(troop_version_id);
		dest.writeLong(user_id);
		dest.writeLong(troop_id);
		dest.writeString(new_name_in_troop);
		dest.writeInt(error);
		dest.writeString(uuid);
	}

	public static final Creator<TroopMemberAlterRemarkRecv> CREATOR = new Creator<TroopMemberAlterRemarkRecv>() {
		@Override
		public TroopMemberAlterRemarkRecv createFromParcel(Parcel source) {
			return new TroopMemberAlterRemarkRecv(source);
		}

		@Override
		public TroopMemberAlterRemarkRecv[] newArray(int size) {
			return new TroopMemberAlterRemarkRecv[size];
		}
	};

	/**
	 * Reads in exactly the order writeToParcel wrote; the transient flags keep their declared
	 * defaults.
	 */
	private TroopMemberAlterRemarkRecv(Parcel source) {
		type = source.readInt();
		troop_version_id = source.readInt();
		user_id = source.readLong();
		troop_id = source.readLong();
		new_name_in_troop = source.readString();
		error = source.readInt();
		uuid = source.readString();
	}

	public TroopMemberAlterRemarkRecv(){}

	@Override
	public int getVersion_id() {
		return version_id;
	}

	@Override
	public void setVersion_id(int version_id) {
		this.version_id = version_id;
	}

	public long getTroop_id() {
		return troop_id;
	}

	public void setTroop_id(long troop_id) {
		this.troop_id = troop_id;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public String getNew_name_in_troop() {
		return new_name_in_troop;
	}

	public void setNew_name_in_troop(String new_name_in_troop) {
		this.new_name_in_troop = new_name_in_troop;
	}

	public int getTroop_version_id() {
		return troop_version_id;
	}

	public void setTroop_version_id(int troop_version_id) {
		this.troop_version_id = troop_version_id;
	}
}
