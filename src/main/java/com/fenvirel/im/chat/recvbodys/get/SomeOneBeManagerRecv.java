/*
 * Handles a notice that a user has become a manager of a troop, with a default type of 8031.
 * InsertToDb first runs the base handling. It then adds the manager id to the stored troop's
 * manager list, moves the troop version forward and saves the troop. Finally it stores a reminder
 * message in the troop conversation naming that user, refreshes the conversation and signals the
 * service handler. The transient flags are only exposed through their getters and setters. They
 * are not parcelled, and the error field is not carried either.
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

public class SomeOneBeManagerRecv extends MessageGetBody implements Parcelable{

	private int type = 8031;

	private long troop_id;
	private long manager_id;
	private int troop_version_id;

	/**
	 * These defaults (insert type 1, get type 2, no version update, cache update and broadcast on)
	 * come back on every new or unparcelled instance.
	 */
	public transient int insertType = 1;
	public transient int getMsgType = 2;
	public transient boolean isNeedUpdateVersion = false;
	public transient boolean isNeedUpdateCache = true;
	public transient boolean isNeedSendBrodCast = true;

	public SomeOneBeManagerRecv() {
		super();
	}

	/**
	 * The read order must match writeToParcel exactly, or the fields shift into each other.
	 */
	private SomeOneBeManagerRecv(Parcel in) {
		type = in.readInt();
		troop_id = in.readLong();
		manager_id = in.readLong();
		troop_version_id = in.readInt();
		uuid = in.readString();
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
		dest.writeString(uuid);
	}

	public static final Parcelable.Creator<SomeOneBeManagerRecv> CREATOR = new Parcelable.Creator<SomeOneBeManagerRecv>() {

		@Override
		public SomeOneBeManagerRecv[] newArray(int size) {
			return new SomeOneBeManagerRecv[size];
		}

		@Override
		public SomeOneBeManagerRecv createFromParcel(Parcel in) {
			return new SomeOneBeManagerRecv(in);
		}
	};

	@Override
	public void InsertToDb(SlothGet apiGetBody) throws DatabaseException {
		super.InsertToDb(apiGetBody);
		// A zero or negative id counts as absent: the base insert has already run, but the troop
		// is left untouched.
		if (troop_id <= 0 || manager_id <= 0) {
			return;
		}
		Troop troop = ImDbOpera.getInstance().loadOneTroop(troop_id);
		if (null != troop) {
			// A repeated notice for someone already listed as a manager changes nothing and posts
			// no second reminder.
			if (!troop.gainIsTroopManager(manager_id)) {
				// If the troop has no manager list, the whole update is skipped, including the
				// reminder.
				if (null != troop.gainTroopManagerIds()) {
					troop.gainTroopManagerIds().add(manager_id);
					// The list is changed in place, and its string form is then rebuilt so that
					// the saved manager column matches the list.
					troop.setManagerId(troop.gainTroopManagerIdsStr());
					// The stored version only moves forward: with 12 stored, an incoming 10 leaves
					// 12, while an incoming 15 stores 15.
					if (troop.getReserve1() < troop_version_id) {
						troop.setReserve1(troop_version_id);
					}
					ImDbOpera.getInstance().updateTroop(troop);

					MessageChatBody chatBody = new MsgRemind();
					chatBody.setReceiver_id(troop_id);
					chatBody.setIs_troop(1);

					// The reminder depends on finding the user in the cache; if the lookup returns
					// null, the troop is already saved but no message is created.
					BaseUser user = TroopBaseUserCache.getBaseUser(manager_id, 0);
					if (null != user) {
						// The text is the user's name in quotes, followed by the localized phrase.
						chatBody.setContent("\"" + user.gainName() + "\" "
								+ SlothChat.getInstance().getAppContext().getString(com.fenvirel.synchfun.R.string.remind_become_troop_manager));
						SlothMsg tempMsg = new SlothMsg();
						tempMsg.allotBody(chatBody);
						ImDbOpera.getInstance().insertSlothMsg(tempMsg);
						FailedMsgQueue.messages.add(tempMsg);

						Conversation tempConv = ImDbOpera.getInstance().loadOneConv(tempMsg.getConversationId());
						// The last argument says whether this conversation is the one currently
						// open, compared by long value; a null result is not saved.
						tempConv = ManagerConversation.getInstance().updateConversationInfo(tempConv, tempMsg, 
								CoreService.currentConvId == tempMsg.getConversationId().longValue());
						if (null != tempConv) {
							ImDbOpera.getInstance().updateConv(tempConv);
						}
						// The handler is static and may not exist yet, so the signal is sent only
						// when it is set.
						if(null != CoreService.serviceHandler){
							CoreService.serviceHandler.sendEmptyMessage(1);
						}
					}
				}
			}
		}
	}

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
		// Receivers get the troop id under "id" and the notice type under "type".
		Intent intent = new Intent(SlothChat.getInstance().getTroopUpdateBroAction());
		intent.putExtra("id", this.troop_id);
		intent.putExtra("type", this.getType());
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
