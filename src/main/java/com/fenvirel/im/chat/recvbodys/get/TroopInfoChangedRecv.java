/*
 * Represents a received notice that a group's name or introduction changed, carried as message
 * type 8041. It holds the group id, the new text, a tag selecting which field changed, and a group
 * version number. It passes between processes as a Parcelable whose read order matches its write
 * order. InsertToDb applies the text to the stored group according to the tag, keeps the higher
 * version, and adds a reminder message to the group chat. gainBroadCastIntent then announces the
 * group update.
 */
package com.fenvirel.im.chat.recvbodys.get;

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
import com.fenvirel.im.table.Troop;
import com.fenvirel.synchfun.R;

public class TroopInfoChangedRecv extends MessageGetBody implements Parcelable {

	private int type = 8041;

	private long troop_id;
	private String content;//更新的内容
	/**
	 * Selects the field to change: 0 for the name and 1 for the introduction; any other value
	 * changes nothing beyond the base step.
	 */
	private int tag;
	private int troop_version_id;

	public transient int insertType = 1;
	public transient int getMsgType = 2;

	public transient boolean isNeedUpdateVersion = false;
	public transient boolean isNeedUpdateCache = true;
	public transient boolean isNeedSendBrodCast = true;

	public TroopInfoChangedRecv() {
	}


	/**
	 * Reads the same six values, in the same order, that writeToParcel writes, ending with the
	 * inherited uuid.
	 */
	private TroopInfoChangedRecv(Parcel in) {
		type = in.readInt();
		troop_id = in.readLong();
		content = in.readString();
		tag = in.readInt();
		troop_version_id = in.readInt();
		uuid = in.readString();
	}

	public static final Creator<TroopInfoChangedRecv> CREATOR = new Creator<TroopInfoChangedRecv>() {
		@Override
		public TroopInfoChangedRecv createFromParcel(Parcel in) {
			return new TroopInfoChangedRecv(in);
		}

		@Override
		public TroopInfoChangedRecv[] newArray(int size) {
			return new TroopInfoChangedRecv[size];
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
		dest.writeString(content);
		dest.writeInt(tag);
		dest.writeInt(troop_version_id);
		dest.writeString(uuid);


	}


	public long getTroop_id() {
		return troop_id;
	}

	public void setTroop_id(long troop_id) {
		this.troop_id = troop_id;
	}

	public int getTroop_version_id() {
		return troop_version_id;
	}

	public void setTroop_version_id(int troop_version_id) {
		this.troop_version_id = troop_version_id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getTag() {
		return tag;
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
		this.insertType = insertType;
	}

	@Override
	public int getInsertType() {
		return insertType;
	}

	@Override
	public void setGetMsgType(int getMsgType) {
		this.getMsgType = getMsgType;
	}

	@Override
	public int getGetMsgType() {
		return getMsgType;
	}

	@Override
	public void setIsNeedUpdateVersion(boolean isNeedUpdateVersion) {
		this.isNeedUpdateVersion = isNeedUpdateVersion;
	}

	@Override
	public boolean isNeedUpdateVersion() {
		return isNeedUpdateVersion;
	}

	@Override
	public void setIsNeedUpdateCache(boolean isNeedUpdateCache) {
		this.isNeedUpdateCache = isNeedUpdateCache;
	}

	@Override
	public boolean isNeedUpdateCache() {
		return isNeedUpdateCache;
	}

	@Override
	public void setIsNeedSendBrodCast(boolean isNeedSendBrodCast) {
		this.isNeedSendBrodCast = isNeedSendBrodCast;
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
		// Base handling runs first; nothing here is caught, so any DatabaseException or runtime
		// error below reaches the caller.
		super.InsertToDb(sloth);
		// A null text, a group id of zero or less, or a group that is not stored stops processing;
		// an empty string still passes and is applied.
		if (content==null|| troop_id <= 0)
			return;
		Troop troop = ImDbOpera.getInstance().loadOneTroop(troop_id);
		if (troop==null)
			return;
		switch (tag){
			case 0: // 群名
				troop.setTroopName(content);
				// Both branches follow the same version rule: stored 3 with notice 4 becomes 4,
				// while a lower incoming version leaves it unchanged.
				if (troop.getReserve1()<troop_version_id){
					troop.setReserve1(troop_version_id);;
				}
				ImDbOpera.getInstance().updateTroop(troop);
				// The conversation is looked up by the group id itself and given the new name; if
				// no conversation exists, a name change writes no reminder.
				Conversation conv = ImDbOpera.getInstance().loadOneConv(troop_id);
				if (conv!=null){
					conv.setConvName(content);
					ImDbOpera.getInstance().updateConv(conv);

					//插入消息
					MessageChatBody messageInfo = new MsgRemind();
					messageInfo.setReceiver_id(troop_id);
					messageInfo.setIs_troop(1);
					messageInfo.setContent(SlothChat.getInstance().getAppContext().getString(R.string.troop_name_changed));

					SlothMsg teletextMsgData = new SlothMsg();
					teletextMsgData.allotBody(messageInfo);
					// Unlike the introduction branch, this reminder is not passed through
					// ManagerConversation; the conversation only had its name set above.
					ImDbOpera.getInstance().insertSlothMsg(teletextMsgData);
					FailedMsgQueue.queue.add(teletextMsgData);
					// Message code 1 is posted only when the service handler exists.
					if (CoreService.serviceHandler != null) {
						CoreService.serviceHandler.sendEmptyMessage(1);
					}
				}

				break;
			case 1: //群介绍
				troop.setTroopIntro(content);
				if (troop.getReserve1()<troop_version_id){
					troop.setReserve1(troop_version_id);;
				}
				// The introduction is saved, and a reminder is added whether or not a conversation
				// already exists for the group.
				ImDbOpera.getInstance().updateTroop(troop);

				//插入消息
				MessageChatBody messageInfo = new MsgRemind();
				messageInfo.setReceiver_id(troop_id);
				messageInfo.setIs_troop(1);
				messageInfo.setContent(SlothChat.getInstance().getAppContext().getString(R.string.troop_intro_changed));
				SlothMsg teletextMsgData = new SlothMsg();
				teletextMsgData.allotBody(messageInfo);
				ImDbOpera.getInstance().insertSlothMsg(teletextMsgData);
				FailedMsgQueue.queue.add(teletextMsgData);
				// The conversation is found through the reminder's conversation id and updated
				// with the current-conversation flag; the result is saved only when it is
				// non-null.
				Conversation conversation = ImDbOpera.getInstance().loadOneConv(teletextMsgData.getConversationId());
				Conversation convUpdated = ManagerConversation.getInstance().updateConversationInfo(conversation, teletextMsgData, (CoreService.currentConvId == teletextMsgData.getConversationId())?true:false);
				if (convUpdated != null) {
					ImDbOpera.getInstance().updateConv(convUpdated);
				}
				if (CoreService.serviceHandler != null) {
					CoreService.serviceHandler.sendEmptyMessage(1);
				}
				break;
		}
	}

	@Override
	public Intent gainBroadCastIntent() {
		// Broadcasts on the group-update action with the group id and type code, for every tag,
		// including tags that changed nothing.
		Intent yMsgAckRecv = new Intent(
				SlothChat.getInstance().getTroopUpdateBroAction());
		yMsgAckRecv.putExtra("id", getTroop_id());
		yMsgAckRecv.putExtra("type", getType());
		return yMsgAckRecv;
	}

}
