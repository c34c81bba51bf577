/*
 * Handles an incoming notice that a group's join setting or speaking setting changed. InsertToDb
 * runs the base handling, applies the new value to the stored troop and moves its version forward.
 * It then builds a reminder message for the group, which it saves, adds to FailedMsgQueue, signals
 * to CoreService and uses to refresh the group's conversation. tag selects which setting value
 * applies to, as the field comments describe. The transient flags only feed the base class's
 * getters and are not parceled.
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

public class TroopStateChagedRecv extends MessageGetBody implements Parcelable {
	private int type = 8047;

	public transient int insertType = 1;
	public transient int getMsgType = 2;
	public transient boolean isNeedUpdateVersion = false;
	public transient boolean isNeedUpdateCache = true;
	public transient boolean isNeedSendBrodCast = true;

	private long troop_id;
	private int tag;//0:加入群聊状态，1：发言状态（全员禁言或发言）
	private int value;//1.加入群聊状态（2：不允许所有人加入，其他：允许加入）2.发言状态（0：全员禁言，其他：允许发言）
	/**
	 * Group data version carried by this notice; it is copied into the troop's reserve1 only when
	 * larger.
	 */
	private int troop_version_id;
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
		// Listeners on the troop-update action get the troop id under "id" and this message's type
		// under "type".
		Intent intent = new Intent(SlothChat.getInstance().getTroopUpdateBroAction());
		intent.putExtra("id", this.getTroop_id());
		intent.putExtra("type", this.getType());
		return intent;
	}

	@Override
	public void InsertToDb(SlothGet slothget)
			throws DatabaseException {
		super.InsertToDb(slothget);
		// A zero or negative troop id, or a troop missing from the database, skips everything
		// after the base call, reminder included.
		if (troop_id > 0){
			Troop troop = ImDbOpera.getInstance().loadOneTroop(troop_id);
			if (troop != null){
				// The reminder is addressed to the group itself and marked as a troop message; its
				// text is chosen below from tag and value.
				MessageChatBody msgbody = new MsgRemind();
				msgbody.setReceiver_id(troop_id);
				msgbody.setIs_troop(1);
				// For example, tag 0 with value 2 stores type 2 and uses the not-allowed-to-join
				// text; any other value uses the allowed-to-join text.
				if (this.tag == 0){
					troop.setType(this.value);
					if (this.value == 2){
						msgbody.setContent(SlothChat.getInstance().getAppContext()
								.getString(R.string.not_allow_people_join_group_chat));
					}else{
						msgbody.setContent(SlothChat.getInstance().getAppContext()
								.getString(R.string.allow_people_join_group_chat));
					}
				}else if (this.tag == 1){
					troop.setOpenCircle(this.value);
					if (this.value == 0){
						msgbody.setContent(SlothChat.getInstance().getAppContext()
								.getString(R.string.prohibit_spreak));
					}else{
						msgbody.setContent(SlothChat.getInstance().getAppContext()
								.getString(R.string.allow_speak));
					}
				}

				// Version only moves forward: a stored 5 with an incoming 3 stays 5, while an
				// incoming 7 makes it 7.
				if (troop.getReserve1() < troop_version_id)
					troop.setReserve1(troop_version_id);
				ImDbOpera.getInstance().updateTroop(troop);
				SlothMsg msg = new SlothMsg();
				// Wraps the reminder body in a stored message; the conversation lookup below uses
				// the conversation id read from this message.
				msg.allotBody(msgbody);
				ImDbOpera.getInstance().insertSlothMsg(msg);
				// Besides being saved, the message goes into the shared queue, and the service
				// handler, when one exists, is sent an empty message with what set to 1.
				FailedMsgQueue.messages.add(msg);
				if (CoreService.serviceHandler != null) {
					CoreService.serviceHandler.sendEmptyMessage(1);
				}
				Conversation conv = ImDbOpera.getInstance().loadOneConv(msg.getConversationId());
				boolean isCurrentConv = false;
				// The conversation counts as current only when its id equals the one CoreService
				// holds; updateConversationInfo receives this flag.
				if(CoreService.currentConvId == msg.getConversationId()){
					isCurrentConv = true;
				}
				conv = ManagerConversation.getInstance().updateConversationInfo(
						conv, msg, isCurrentConv);
				// updateConversationInfo may return null, and then nothing is written back.
				if(conv!=null){
					ImDbOpera.getInstance().updateConv(conv);
				}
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
		// Write order must match the Parcel constructor field for field.
		dest.writeInt(type);
		dest.writeLong(troop_id);
		dest.writeInt(tag);
		dest.writeInt(value);
		dest.writeInt(troop_version_id);
		dest.writeString(uuid);
	}

	public static final Creator<TroopStateChagedRecv> CREATOR = new Creator<TroopStateChagedRecv>() {
		@Override
		public TroopStateChagedRecv createFromParcel(Parcel source) {
			return new TroopStateChagedRecv(source);
		}

		@Override
		public TroopStateChagedRecv[] newArray(int size) {
			return new TroopStateChagedRecv[size];
		}
	};

	/**
	 * Reads in exactly the order writeToParcel wrote; the transient flags keep their declared
	 * defaults.
	 */
	private TroopStateChagedRecv(Parcel source) {
		type = source.readInt();
		troop_id = source.readLong();
		tag = source.readInt();
		value = source.readInt();
		troop_version_id = source.readInt();
		uuid = source.readString();
	}

	public TroopStateChagedRecv(){}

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

	public int getTroop_version_id() {
		return troop_version_id;
	}

	public void setTroop_version_id(int troop_version_id) {
		this.troop_version_id = troop_version_id;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

}
