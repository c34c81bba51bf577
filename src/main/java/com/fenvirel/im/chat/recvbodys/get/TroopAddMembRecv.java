/*
 * Represents a received notice that a user joined a group, carried as message type 8015 with the
 * group id, the newcomer's id, name and avatar, and a group version number. It passes between
 * processes as a Parcelable with matching write and read order. InsertToDb loads the stored group
 * and saves the newcomer as a contact. It then adds them to the group's member map and member
 * table, raises the stored version if needed, and writes a join reminder into the group chat.
 * Finally it updates the conversation and notifies the service handler, and gainBroadCastIntent
 * announces the group update.
 */
package com.fenvirel.im.chat.recvbodys.get;

import app.util2.Logger;

import app.im.queue.FailedMsgQueue;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.MessageChatBody;
import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.chat.chatbodys.MsgRemind;
import com.fenvirel.im.exception.DatabaseException;
import com.fenvirel.im.service.CoreService;
import com.fenvirel.im.table.Contact;
import com.fenvirel.im.table.Conversation;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.im.table.Troop;
import com.fenvirel.im.table.TroopMember;
import com.fenvirel.synchfun.R;

import app.util2.CommonUtils;

public class TroopAddMembRecv extends MessageGetBody implements Parcelable {

	/**
	 * Type code returned by getType and placed in the broadcast; unlike the flags below, it is
	 * written to the parcel.
	 */
	private int type = 8015;
	private long troop_id;
	private long requester_id;
	private String requester_name;
	private String requester_headicon;
	private int troop_version_id;

	/**
	 * These flags are transient and absent from the parcel, so an instance rebuilt from a parcel
	 * holds these defaults.
	 */
	private transient	int insertType=1;
	private transient	int getMsgType=2;
	public transient boolean isNeedUpdateVersion=false;
	public transient boolean isNeedUpdateCache=true;;
	public transient boolean isNeedSendBrodCast=true;;


	public TroopAddMembRecv(){};

	/**
	 * Must read in the same order writeToParcel writes: type, troop id, requester id, name,
	 * avatar, troop version.
	 */
	private TroopAddMembRecv(Parcel in) {
		type = in.readInt();
		troop_id = in.readLong();
		requester_id = in.readLong();
		requester_name = in.readString();
		requester_headicon = in.readString();
		troop_version_id = in.readInt();
	}

	public static final Creator<TroopAddMembRecv> CREATOR = new Creator<TroopAddMembRecv>() {
		@Override
		public TroopAddMembRecv createFromParcel(Parcel in) {
			return new TroopAddMembRecv(in);
		}

		@Override
		public TroopAddMembRecv[] newArray(int size) {
			return new TroopAddMembRecv[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeLong(troop_id);
		dest.writeLong(requester_id);
		dest.writeString(requester_name);
		dest.writeString(requester_headicon);
		dest.writeInt(troop_version_id);
	}


	public int getTroop_version_id() {
		return troop_version_id;
	}

	public void setTroop_version_id(int troop_version_id) {
		this.troop_version_id = troop_version_id;
	}

	public long getTroop_id() {
		return troop_id;
	}

	public void setTroop_id(long troop_id) {
		this.troop_id = troop_id;
	}

	public long getRequester_id() {
		return requester_id;
	}

	public void setRequester_id(long requester_id) {
		this.requester_id = requester_id;
	}

	public String getRequester_name() {
		return requester_name;
	}

	public void setRequester_name(String requester_name) {
		this.requester_name = requester_name;
	}

	public String getRequester_headicon() {
		return requester_headicon;
	}
	public void setRequester_headicon(String requester_headicon) {
		this.requester_headicon = requester_headicon;
	}

	@Override
	public void setType(int type) {
		this.type = type;
	}
	@Override
	public int getType() {
		return type;
	}

	@Override
	public void setInsertType(int insertType) {
		this.insertType=insertType;
	}
	@Override
	public int getInsertType() {
		return insertType;
	}
	@Override
	public void setGetMsgType(int getMsgType) {
		this.getMsgType=getMsgType;
	}
	@Override
	public int getGetMsgType() {
		return getMsgType;
	}
	@Override
	public void setIsNeedUpdateVersion(boolean isNeedUpdateVersion) {
		this.isNeedUpdateVersion=isNeedUpdateVersion;
	}

	@Override
	public boolean isNeedUpdateVersion() {
		return isNeedUpdateVersion;
	}
	@Override
	public void setIsNeedUpdateCache(boolean isNeedUpdateCache) {
		this.isNeedUpdateCache=isNeedUpdateCache;
	}

	@Override
	public boolean isNeedUpdateCache() {
		return isNeedUpdateCache;
	}
	@Override
	public void setIsNeedSendBrodCast(boolean isNeedSendBrodCast) {
		this.isNeedSendBrodCast=isNeedSendBrodCast;
	}

	@Override
	public boolean isNeedSendBrodCast() {
		return isNeedSendBrodCast;
	}
	@Override
	public void setVersion_id(int version_id) {
		this.version_id = version_id;
	}

	@Override
	public int getVersion_id() {
		return version_id;
	}
	@Override
	public void InsertToDb(SlothGet sloth)
			throws DatabaseException {
		// Base handling runs first; nothing here is caught, so a DatabaseException or runtime
		// error from the steps below reaches the caller.
		super.InsertToDb(sloth);
		// Without a positive group id and newcomer id, or without the group already stored, the
		// method stops after the base step and writes nothing else.
		if (troop_id<=0||requester_id<=0)
			return;
		Troop troop = ImDbOpera.getInstance().loadOneTroop(troop_id);
		if (troop==null)
			return;
		Logger.log("sloth, type: 8015----更新群成员： getTroopId: "+troop.getTroopId()+"---gainMemberIds: "+troop.gainMemberIds()+"---gainMemberNickNames: "+troop.gainMemberNickNames());

		// A contact record for the newcomer is built from the notice, with its update time set to
		// now.
		Contact peerFriend = new Contact();
		peerFriend.setUserId(requester_id);
		peerFriend.setUpdateTime(System.currentTimeMillis());
		peerFriend.setType(1);
		peerFriend.setNickname(requester_name);
		peerFriend.updateNickPingYin(requester_name);
		peerFriend.setHeadicon(requester_headicon);
		peerFriend.setFlag(1);
		troop.setUpdateTime(System.currentTimeMillis());
		// The newcomer is added only when the member map exists and lacks that id, so a repeated
		// notice leaves the map unchanged; a name that CommonUtils reports as empty is stored as
		// the fallback name.
		if (troop.gainMembers()!=null &&!troop.gainMembers().containsKey(requester_id)) {
			if (!CommonUtils.isNotEmptyText(requester_name))
				requester_name="无名";
			troop.gainMembers().put(requester_id,requester_name);
		}
		// Rebuilds the troop's member id and nickname values from the map so they match it before
		// updateTroop writes the troop.
		troop.setMemberId(troop.gainMemberIds());
		troop.setMemberNickname(troop.gainMemberNickNames());
		// Keeps the larger of the stored reserve1 value and the incoming version: stored 5 with
		// notice 7 becomes 7, while stored 7 with notice 5 stays 7, so an older notice never
		// lowers it.
		if (troop.getReserve1()<troop_version_id){
			troop.setReserve1(troop_version_id);;
		}
		TroopMember troopMember = new TroopMember();
		troopMember.setTroopId(troop_id);
		troopMember.setMemberId(requester_id);
		Logger.log("sloth, type: 8015----刷新的Troop： getTroopId: "+troop.getTroopId()+"---gainMemberIds: "+troop.gainMemberIds()+"---gainMemberNickNames: "+troop.gainMemberNickNames());
		// The contact, the updated troop and the new member row are written in that order; a
		// failure in any of them ends the method before the reminder is created.
		ImDbOpera.getInstance().insertContact(peerFriend);
		ImDbOpera.getInstance().updateTroop(troop);
		ImDbOpera.getInstance().insertOneTroopMember(troopMember);

		MessageChatBody messageInfo = new MsgRemind();
		messageInfo.setReceiver_id(troop_id);
		messageInfo.setIs_troop(1);
		// The text is the localized member-joined string followed by the quoted name; the fallback
		// name appears here only on the branch that actually added the member.
		messageInfo.setContent(SlothChat.getInstance().getAppContext().getString(R.string.troop_member_joined)+"\"" + requester_name + "\"");

		SlothMsg teletextMsgData = new SlothMsg();
		teletextMsgData.allotBody(messageInfo);
		// The reminder is stored and queued, then the conversation matching its conversation id is
		// loaded and updated, with the current-conversation test passed as the flag.
		ImDbOpera.getInstance().insertSlothMsg(teletextMsgData);
		FailedMsgQueue.queue.add(teletextMsgData);
		Conversation conversation = ImDbOpera.getInstance().loadOneConv(teletextMsgData.getConversationId());
		Conversation convUpdated = ManagerConversation.getInstance().updateConversationInfo(conversation, teletextMsgData, (CoreService.currentConvId == teletextMsgData.getConversationId())?true:false);
		if (convUpdated != null) {
			ImDbOpera.getInstance().updateConv(convUpdated);
		}
		// Message code 1 is posted only when the service handler has been created.
		if (CoreService.serviceHandler != null) {
			CoreService.serviceHandler.sendEmptyMessage(1);
		}

	}

	@Override
	public Intent gainBroadCastIntent() {
		// Broadcasts on the group-update action with the group id and the type code.
		Intent yMsgAckRecv = new Intent(
				SlothChat.getInstance().getTroopUpdateBroAction());
		yMsgAckRecv.putExtra("id", troop_id);
		yMsgAckRecv.putExtra("type", getType());
		return yMsgAckRecv;
	}

}
