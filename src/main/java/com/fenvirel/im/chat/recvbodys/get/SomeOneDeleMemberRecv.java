/*
 * Handles a notice that a member has been removed from a troop, with a default type of 8037.
 * InsertToDb first runs the base handling. It then deletes the member row together with the troop
 * version, stores a reminder naming the member and signals the service handler. Unlike the manager
 * notices, it does not refresh the conversation record. The parcel order is type, troop_id,
 * member_id, troop_version_id, error, uuid, and the transient flags are not carried.
 */
package com.fenvirel.im.chat.recvbodys.get;

import app.util2.Logger;

import app.im.queue.FailedMsgQueue;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.BaseUser;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.MessageChatBody;
import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.chat.TroopBaseUserCache;
import com.fenvirel.im.chat.chatbodys.MsgRemind;
import com.fenvirel.im.exception.DatabaseException;
import com.fenvirel.im.service.CoreService;
import com.fenvirel.im.table.SlothMsg;

public class SomeOneDeleMemberRecv extends MessageGetBody implements Parcelable{

	private int type = 8037;

	private long troop_id;
	private long member_id;
	private int troop_version_id;

	public transient int insertType = 1;
	public transient int getMsgType = 2;
	public transient boolean isNeedUpdateVersion = false;
	public transient boolean isNeedUpdateCache = true;
	public transient boolean isNeedSendBrodCast = true;

	public SomeOneDeleMemberRecv() {
		super();
	}

	/**
	 * The read order must mirror writeToParcel field for field.
	 */
	private SomeOneDeleMemberRecv(Parcel in) {
		type = in.readInt();
		troop_id = in.readLong();
		member_id = in.readLong();
		troop_version_id = in.readInt();
		error = in.readInt();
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
		dest.writeLong(member_id);
		dest.writeInt(troop_version_id);
		dest.writeInt(error);
		dest.writeString(uuid);
	}

	public static final Parcelable.Creator<SomeOneDeleMemberRecv> CREATOR = new Parcelable.Creator<SomeOneDeleMemberRecv>() {

		@Override
		public SomeOneDeleMemberRecv[] newArray(int size) {
			return new SomeOneDeleMemberRecv[size];
		}

		@Override
		public SomeOneDeleMemberRecv createFromParcel(Parcel in) {
			return new SomeOneDeleMemberRecv(in);
		}
	};

	@Override
	public void InsertToDb(SlothGet apiGetBody) throws DatabaseException {
		// The base insert runs outside the try, so its exceptions still reach the caller.
		super.InsertToDb(apiGetBody);
		// Any exception after this point, including a DatabaseException from the delete or the
		// message insert, is logged and swallowed, so the caller sees success.
		try {
			// A zero or negative id skips the delete and the reminder.
			if (troop_id <= 0 || member_id <= 0) {
				return;
			}
			// The version is passed along with the delete; how it is applied is left to ImDbOpera.
			ImDbOpera.getInstance().deleteTroopMember(troop_id, member_id, troop_version_id);
			// 生成系统信息
			MessageChatBody chatBody = new MsgRemind();
			chatBody.setReceiver_id(troop_id);
			chatBody.setIs_troop(1);

			// If the removed member is not found in the cache, the row is still deleted, but no
			// reminder is stored.
			BaseUser user = TroopBaseUserCache.getBaseUser(member_id, 0);
			if (null != user) {
				// The text is the member's name in quotes, followed by the localized removal
				// phrase.
				chatBody.setContent("\"" + user.gainName() + "\" "
						+ SlothChat.getInstance().getAppContext().getString(com.fenvirel.synchfun.R.string.remind_dele_troop_member));
				SlothMsg tempMsg = new SlothMsg();
				tempMsg.allotBody(chatBody);
				ImDbOpera.getInstance().insertSlothMsg(tempMsg);
				FailedMsgQueue.messages.add(tempMsg);
				// The handler is static and may be unset, so the signal is skipped in that case.
				if (null != CoreService.serviceHandler) {
					CoreService.serviceHandler.sendEmptyMessage(1);
				}
			}
		} catch (Exception e) {
			Logger.log("sloth, 后台进程删除群友异常！");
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

	public long getMember_id() {
		return member_id;
	}

	public void setMember_id(long member_id) {
		this.member_id = member_id;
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
