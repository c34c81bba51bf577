/*
 * Handles a received message that names another user by id and name. When stored, it finds that
 * user's recommended-friend row, marks it new with state 4 and stamps it with the current time,
 * then bumps the contact counter in SlothChat. The same id and name feed the contact-update
 * broadcast and the notification text; both start enabled through the two public flags. Only the
 * id and name travel through a Parcel.
 */
package com.fenvirel.im.chat.recvbodys.get;

import app.util2.Logger;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.NotificationContent;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.exception.DatabaseException;
import com.fenvirel.im.table.FriendRecommend;
import com.fenvirel.synchfun.R;

public class AddFriRequestRefuseRecv extends MessageGetBody implements Parcelable {

	/**
	 * Reported by getType and put into the broadcast as the "type" extra. It is not parceled, so a
	 * copy rebuilt from a Parcel starts again from this initial value.
	 */
	private int type = 8009;
	/**
	 * Neither setting is written by writeToParcel, so a copy rebuilt from a Parcel gets these
	 * initial values back rather than any value set through the setters.
	 */
	private transient int insertType = 1;
	private transient int getMsgType = 2;
	public transient boolean isNeedNotification = true;
	public transient boolean isNeedSendBrodCast = true;

	private int refuse_add_friend_id;
	private String refuse_add_friend_name;

	public static final Parcelable.Creator<AddFriRequestRefuseRecv> CREATOR = new Parcelable.Creator<AddFriRequestRefuseRecv>() {
		@Override
		public AddFriRequestRefuseRecv createFromParcel(Parcel in) {
			return new AddFriRequestRefuseRecv(in);
		}

		@Override
		public AddFriRequestRefuseRecv[] newArray(int size) {
			return new AddFriRequestRefuseRecv[size];
		}
	};

	public AddFriRequestRefuseRecv() {
		super();
	}

	@Override
	public void InsertToDb(SlothGet get) throws DatabaseException {
		// Ids of zero or below, including an unset id (default 0), return before any database
		// lookup.
		if (refuse_add_friend_id <= 0) {
			return;
		}

		FriendRecommend f = ImDbOpera.getInstance().loadRecommendFri(refuse_add_friend_id);
		// When no recommended-friend row exists for the id, nothing is written and the contact
		// counter is left alone.
		if (f != null) {
			Logger.log("sloth, 取出来的好友头像f.getHeadIcon(): " + f.getHeadicon());
			f.setIsNew(1);
			f.setState(4);
			f.setUpdateTime(System.currentTimeMillis());
			ImDbOpera.getInstance().updateRecommendFri(f);
			// Runs only after updateRecommendFri returns; if that call throws, the counter is not
			// bumped.
			SlothChat.getInstance().addLinkManMsg(1);
		}
	}

	/**
	 * Reads the id and then the name, the order writeToParcel writes them; changing one side
	 * without the other shifts the fields.
	 */
	private AddFriRequestRefuseRecv(Parcel in) {
		refuse_add_friend_id = in.readInt();
		refuse_add_friend_name = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel arg0, int arg1) {
		arg0.writeInt(refuse_add_friend_id);
		arg0.writeString(refuse_add_friend_name);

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
	public Intent gainBroadCastIntent() {
			// The "id" extra is the referred user's id, the same id InsertToDb used to find the
			// recommended-friend row.
			Intent i = new Intent(SlothChat.getInstance().getContactUpdateBroAction());
			i.putExtra("type", this.getType());
			i.putExtra("id", refuse_add_friend_id);
			return i;
	}
	@Override
	public NotificationContent gainNotificationContent() {
		// Starts from the base class content and replaces title and text. The text is the stored
		// name, a space, then the localized resource text; for example, the name "ab" gives "ab "
		// followed by that string.
		NotificationContent n = super.gainNotificationContent();
		n.setTitle(SlothChat.getInstance().getAppContext().getString(R.string.friendRefusedTitle)).setContent(refuse_add_friend_name + " " + SlothChat.getInstance().getAppContext().getString(R.string.friendRefusedText));
		return n;
	}

	@Override
	public boolean isNeedNotification() {
		return isNeedNotification;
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
	public boolean isNeedSendBrodCast() {
		return isNeedSendBrodCast;
	}

	/**
	 * getId and setId read and write the same field as getRefuse_add_friend_id and
	 * setRefuse_add_friend_id.
	 */
	public int getId() {
		return refuse_add_friend_id;
	}

	public void setId(int id) {
		this.refuse_add_friend_id = id;
	}

	public int getRefuse_add_friend_id() {
		return refuse_add_friend_id;
	}

	public void setRefuse_add_friend_id(int refuse_add_friend_id) {
		this.refuse_add_friend_id = refuse_add_friend_id;
	}

	public String getRefuse_add_friend_name() {
		return refuse_add_friend_name;
	}

	public void setRefuse_add_friend_name(String refuse_add_friend_name) {
		this.refuse_add_friend_name = refuse_add_friend_name;
	}

	@Override
	public void setIsNeedNotification(boolean isNeedNotification) {
		this.isNeedNotification = isNeedNotification;
	}

}
