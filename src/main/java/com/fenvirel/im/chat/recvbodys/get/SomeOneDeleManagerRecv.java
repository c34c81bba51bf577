/*
 * Handles a notice that a user has lost manager rights in a troop, with a default type of 8033.
 * InsertToDb first runs the base handling. It then removes the id from the stored troop's manager
 * list, moves the troop version forward and saves the troop. Finally it stores a reminder naming
 * the user, refreshes the troop conversation and signals the service handler. The parcel order is
 * type, troop_id, manager_id, troop_version_id, error, uuid, and the read and write paths must
 * keep that order in step. The transient flags keep their field defaults after unparcelling.
 */
package com.fenvirel.im.chat.recvbodys.get;

import app.im.queue.FailedMsgQueue;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.BaseUser;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.MessageChatBody;
import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.chat.TroopBaseUserCache;
import com.fenvirel.im.chat.chatbodys.MsgRemind;
import com.fenvirel.im.exception.DatabaseException;
import com.fenvirel.im.service.CoreService;
import com.fenvirel.im.table.Conversation;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.im.table.Troop;

public class SomeOneDeleManagerRecv extends MessageGetBody implements Parcelable{

	private int type = 8033;

	private long troop_id;
	private long manager_id;
	private int troop_version_id;

	public transient int insertType = 1;
	public transient int getMsgType = 2;
	public transient boolean isNeedUpdateVersion = false;
	public transient boolean isNeedUpdateCache = true;
	public transient boolean isNeedSendBrodCast = true;

	public SomeOneDeleManagerRecv() {
		super();
	}

	/**
	 * The read order must match writeToParcel; error sits between the version and uuid.
	 */
	private SomeOneDeleManagerRecv(Parcel in) {
		type = in.readInt();
		troop_id = in.readLong();
		manager_id = in.readLong();
		troop_version_id = in.readInt();
		error = in.readInt();
		uuid = in.readString();
	}

	@Override
	public void InsertToDb(SlothGet apiGetBody) throws DatabaseException {
		super.InsertToDb(apiGetBody);
		// A zero or negative troop or manager id stops the method after the base insert, and
		// nothing else is changed.
		if (troop_id <= 0 || manager_id <= 0) {
			return;
		}
		Troop troop = ImDbOpera.getInstance().loadOneTroop(troop_id);
		if (null != troop) {
			// Nothing happens unless the id is currently listed, so a repeated removal notice
			// posts no extra reminder.
			if (troop.gainIsTroopManager(manager_id)) {
				int size = troop.gainTroopManagerIds().size();
				// size is read once, so the loop must break right after removal, before later
				// indices shift. Comparing by longValue avoids Long identity checks, and
				// remove(int) removes by position, not by value.
				for (int i = 0; i < size; ++i) {
					if (this.manager_id == troop.gainTroopManagerIds().get(i).longValue()) {
						troop.gainTroopManagerIds().remove(i);
						break;
					}
				}
				// The version only moves forward, e.g. with 7 stored an incoming 9 stores 9, while
				// an incoming 5 leaves 7.
				if (troop.getReserve1() < troop_version_id) {
					troop.setReserve1(troop_version_id);
				}
				// The string form is rebuilt after the removal, so the saved manager column no
				// longer lists the removed id.
				troop.setManagerId(troop.gainTroopManagerIdsStr());
				ImDbOpera.getInstance().updateTroop(troop);

				// 生成系统信息
				MessageChatBody chatBody = new MsgRemind();
				chatBody.setReceiver_id(troop_id);
				chatBody.setIs_troop(1);

				// The reminder is only written if the user is found in the cache; the troop change
				// above is saved either way.
				BaseUser user = TroopBaseUserCache.getBaseUser(manager_id, 0);
				if (null != user) {
					// The text is the user's name in quotes, followed by the localized removal
					// phrase.
					chatBody.setContent("\"" + user.gainName() + "\" "
							+ SlothChat.getInstance().getAppContext().getString(com.fenvirel.synchfun.R.string.remind_dele_troop_manager));
					SlothMsg tempMsg = new SlothMsg();
					tempMsg.allotBody(chatBody);
					ImDbOpera.getInstance().insertSlothMsg(tempMsg);
					FailedMsgQueue.messages.add(tempMsg);

					Conversation tempConv = ImDbOpera.getInstance().loadOneConv(tempMsg.getConversationId());
					// The last argument marks whether this conversation is the one currently open;
					// a null result leaves the stored conversation as it was.
					tempConv = ManagerConversation.getInstance().updateConversationInfo(tempConv, tempMsg,
							CoreService.currentConvId == tempMsg.getConversationId().longValue());
					if (null != tempConv) {
						ImDbOpera.getInstance().updateConv(tempConv);
					}
					// The handler is static and may be unset, in which case no signal is sent.
					if (null != CoreService.serviceHandler) {
						CoreService.serviceHandler.sendEmptyMessage(1);
					}
				}
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeInt(type);
		dest.writeLong(troop_id);
		dest.writeLong(manager_id);
		dest.writeInt(troop_version_id);
		dest.writeInt(error);
		dest.writeString(uuid);
	}

	public static final Parcelable.Creator<SomeOneDeleManagerRecv> CREATOR = new Parcelable.Creator<SomeOneDeleManagerRecv>() {

		@Override
		public SomeOneDeleManagerRecv[] newArray(int size) {
			return new SomeOneDeleManagerRecv[size];
		}

		@Override
		public SomeOneDeleManagerRecv createFromParcel(Parcel in) {
			return new SomeOneDeleManagerRecv(in);
		}
	};

	@Override
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int getType() {
		return type;
	}

	public long getTroop_id() {
		return troop_id;
	}

	public void setTroop_id(long troop_id) {
		this.troop_id = troop_id;
	}

	public long getManager_id() {
		return manager_id;
	}

	public void setManager_id(long manager_id) {
		this.manager_id = manager_id;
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
	public int getGetMsgType() {
		return getMsgType;
	}

	@Override
	public void setGetMsgType(int getMsgType) {
		this.getMsgType = getMsgType;
	}

	@Override
	public Intent gainBroadCastIntent() {
		// Receivers read the notice type under "type" and the troop id under "id".
		Intent intent = new Intent(SlothChat.getInstance().getTroopUpdateBroAction());
		intent.putExtra("type", this.getType());
		intent.putExtra("id", this.troop_id);
		return intent;
	}

	@Override
	public boolean isNeedUpdateCache() {
		return this.isNeedUpdateCache;
	}

	@Override
	public boolean isNeedUpdateVersion() {
		return isNeedUpdateVersion;
	}

	@Override
	public void setIsNeedUpdateCache(boolean b) {
		this.isNeedUpdateCache = b;
	}

	@Override
	public void setIsNeedUpdateVersion(boolean b) {
		this.isNeedUpdateVersion = b;
	}

	@Override
	public boolean isNeedSendBrodCast() {
		return this.isNeedSendBrodCast;
	}

	@Override
	public void setIsNeedSendBrodCast(boolean isNeedSendBrodCast) {
		this.isNeedSendBrodCast = isNeedSendBrodCast;
	}

	public int getTroop_version_id() {
		return troop_version_id;
	}

	public void setTroop_version_id(int troop_version_id) {
		this.troop_version_id = troop_version_id;
	}

	@Override
	public int getVersion_id() {
		return version_id;
	}

	@Override
	public void setVersion_id(int version_id) {
		this.version_id = version_id;
	}

}
