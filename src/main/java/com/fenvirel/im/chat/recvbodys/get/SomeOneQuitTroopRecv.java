/*
 * Represents a received notice that a user left a group, carried as message type 8023 with the
 * group id, the leaving user's id and name, and a group version number. It travels between
 * processes as a Parcelable whose write and read methods must keep the same field order. The
 * transient flags tell the caller how to insert it, whether to refresh caches and whether to
 * broadcast. InsertToDb applies the change locally: if the leaver is the current user the whole
 * group is removed, otherwise only that member is removed and a reminder line is added to the
 * group chat. gainBroadCastIntent then announces the group update.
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
import com.fenvirel.im.table.Conversation;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.synchfun.R;

/**
 * @Description: 某人退出群聊
 */

public class SomeOneQuitTroopRecv extends MessageGetBody implements Parcelable {

	/**
	 * Type code returned by getType and sent in the broadcast; it is written to the parcel, so a
	 * value set through setType survives a parcel round trip.
	 */
	private int type = 8023;
	private int troop_version_id;
	private long user_id;
	private String user_name;
	private long troop_id;


	/**
	 * These transient flags are not written to the parcel, so a copy rebuilt through CREATOR
	 * starts with these defaults, not the sender's values.
	 */
	public transient int insertType = 1;
	public transient int getMsgType = 2;

	public transient boolean isNeedUpdateVersion = false;
	public transient boolean isNeedUpdateCache = true;
	public transient boolean isNeedSendBrodCast = true;


	public SomeOneQuitTroopRecv(){};

	/**
	 * Reads fields in exactly the order writeToParcel writes them, including the inherited error
	 * and uuid; changing one side without the other shifts every later value.
	 */
	private SomeOneQuitTroopRecv(Parcel in) {
		type = in.readInt();
		troop_version_id = in.readInt();
		user_id = in.readLong();
		user_name = in.readString();
		troop_id = in.readLong();
		error = in.readInt();
		uuid = in.readString();
	}

	public static final Creator<SomeOneQuitTroopRecv> CREATOR = new Creator<SomeOneQuitTroopRecv>() {
		@Override
		public SomeOneQuitTroopRecv createFromParcel(Parcel in) {
			return new SomeOneQuitTroopRecv(in);
		}

		@Override
		public SomeOneQuitTroopRecv[] newArray(int size) {
			return new SomeOneQuitTroopRecv[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeInt(troop_version_id);
		dest.writeLong(user_id);
		dest.writeString(user_name);
		dest.writeLong(troop_id);
		dest.writeInt(error);
		dest.writeString(uuid);

	}


	@Override
	public int getType() {
		return type;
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
	public boolean isNeedUpdateVersion() {
		return isNeedUpdateVersion;
	}

	@Override
	public boolean isNeedUpdateCache() {
		return isNeedUpdateCache;
	}


	@Override
	public boolean isNeedSendBrodCast() {
		return isNeedSendBrodCast;
	}


	public int getTroop_version_id() {
		return troop_version_id;
	}

	public long getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public long getTroop_id() {
		return troop_id;
	}



	@Override
	public void setType(int type) {
		this.type = type;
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
	public void setIsNeedUpdateVersion(boolean isNeedUpdateVersion) {
		this.isNeedUpdateVersion = isNeedUpdateVersion;
	}

	@Override
	public void setIsNeedUpdateCache(boolean isNeedUpdateCache) {
		this.isNeedUpdateCache = isNeedUpdateCache;
	}

	@Override
	public void setIsNeedSendBrodCast(boolean isNeedSendBrodCast) {
		this.isNeedSendBrodCast = isNeedSendBrodCast;
	}


	public void setTroop_version_id(int troop_version_id) {
		this.troop_version_id = troop_version_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setTroop_id(long troop_id) {
		this.troop_id = troop_id;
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
		// Base handling runs first and may throw DatabaseException; everything after it sits in a
		// catch-all, so failures below are only printed and logged.
		super.InsertToDb(sloth);
		try {
			// A group id or user id of zero or less stops processing here, leaving only the base
			// step's effects.
			if (troop_id <= 0 || user_id <= 0) {
				return;
			}
			// When the current user is the one who left, the group itself is deleted locally and
			// no reminder message is written.
			if (user_id == SlothChat.getInstance().getUserId()) {
				ImDbOpera.getInstance().deleteTroop(troop_id, true);
			} else {
				// For any other member, only that member is removed, with the troop version passed
				// along, and a group reminder addressed to the troop is built.
				ImDbOpera.getInstance().deleteTroopMember(troop_id,user_id,troop_version_id);
				MessageChatBody messageInfo = new MsgRemind();
				messageInfo.setReceiver_id(troop_id);
				messageInfo.setIs_troop(1);
				// For user_name "Ann" the text is a quoted "Ann", a space, then the localized
				// member-quit string; a null name prints as the word null.
				messageInfo.setContent("\"" + user_name + "\" " + SlothChat.getInstance().getAppContext().getString(R.string.troop_member_quit));

				SlothMsg teletextMsgData = new SlothMsg();
				teletextMsgData.allotBody(messageInfo);
				// The reminder is stored and added to the shared FailedMsgQueue before its
				// conversation is loaded by the reminder's conversation id.
				ImDbOpera.getInstance().insertSlothMsg(teletextMsgData);
				FailedMsgQueue.queue.add(teletextMsgData);
				Conversation conversation = ImDbOpera.getInstance().loadOneConv(teletextMsgData.getConversationId());
				// The flag is true only when the reminder's conversation is the one CoreService
				// marks as current; the result is saved only when it is non-null.
				Conversation convUpdated = ManagerConversation.getInstance().updateConversationInfo(conversation, teletextMsgData,(CoreService.currentConvId == teletextMsgData.getConversationId())?true:false);
				if (convUpdated != null) {
					ImDbOpera.getInstance().updateConv(convUpdated);
				}
				// Message code 1 is posted only once the service handler exists.
				if (CoreService.serviceHandler != null) {
					CoreService.serviceHandler.sendEmptyMessage(1);
				}
			}


		} catch (Exception e) {
			e.printStackTrace();
			Logger.log("sloth, 后台进程删除群友异常！");
		}
	}

	@Override
	public Intent gainBroadCastIntent() {
		// Uses the group-update action and carries the type code and the group id.
		Intent yMsgAckRecv = new Intent(
				SlothChat.getInstance().getTroopUpdateBroAction());
		yMsgAckRecv.putExtra("type", getType());
		yMsgAckRecv.putExtra("id",troop_id);
		return yMsgAckRecv;
	}

}
