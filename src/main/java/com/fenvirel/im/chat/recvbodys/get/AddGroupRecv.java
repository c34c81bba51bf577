/*
 * Handles a received message whose content holds a friend group's id and name. When stored, it
 * first runs the base MessageGetBody handling. Then, only for an incremental message with content
 * present, it inserts a FriendGroup row and sends the friend-group update broadcast itself. The
 * nested AddGroupResult carries the group fields and parcels itself inside the outer message.
 * getGroupId and getGroupName read through it, falling back to 0 and null when content is absent.
 */
package com.fenvirel.im.chat.recvbodys.get;

import app.util2.Logger;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.exception.DatabaseException;
import com.fenvirel.im.table.FriendGroup;

public class AddGroupRecv extends MessageGetBody implements Parcelable {
	
	/**
	 * These values hold until a setter or the Parcel constructor replaces them; getError returns
	 * -10000 when nothing has set the error.
	 */
	private int type = 9024;
	private int error = -10000;
	private transient int insertType = 1;
	private transient int getMsgType = 1;
	public transient boolean isNeedUpdateVersion = true;
	private AddGroupResult content;
	private int version_id;
	
	public static final Parcelable.Creator<AddGroupRecv> CREATOR = new Parcelable.Creator<AddGroupRecv>() {
		@Override
		public AddGroupRecv createFromParcel(Parcel in) {
			return new AddGroupRecv(in);
		}

		@Override
		public AddGroupRecv[] newArray(int size) {
			return new AddGroupRecv[size];
		}
	};

	public AddGroupRecv() {
		super();
	}

	/**
	 * Reads in exactly the order writeToParcel writes: type, error, content, version_id, type
	 * again, uuid. The second type read overwrites the first with the same value, so removing the
	 * second type on one side only would shift uuid.
	 */
	private AddGroupRecv(Parcel in) {
		type = in.readInt();
		error = in.readInt();
		// The nested class's loader lets readParcelable rebuild an AddGroupResult; a content
		// written as null reads back as null.
		content = (AddGroupResult) in.readParcelable(AddGroupResult.class.getClassLoader());
		version_id = in.readInt();
		type = in.readInt();
		uuid = in.readString();
	}
	
	@Override
	public void InsertToDb(SlothGet get,SlothGet request) throws DatabaseException {
		// Base handling runs first, so if it throws, no FriendGroup row is inserted and no
		// broadcast is sent.
		super.InsertToDb(get, request);
		Logger.log("sloth=====================>>增加分组id: " + getGroupId() + "是否是增量消息：" + isIncrementMsg());
		// A non-incremental message, or one without content, writes no group row and sends no
		// broadcast here.
		if (this.isIncrementMsg()&&this.content!=null) {
			FriendGroup f = new FriendGroup();
			f.setGroupId(content.group_id);
			f.setGroupName(content.group_name);
			ImDbOpera.getInstance().insertFriendGroup(f);
			// Sent only after insertFriendGroup returns; the intent's id extra is the group id
			// just stored.
			SlothChat.getInstance().sendBroadCast(gainBroadCastIntent());
		} 

	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static class AddGroupResult implements Parcelable{

		public long group_id;
		public String group_name;

		public static final Parcelable.Creator<AddGroupResult> CREATOR = new Parcelable.Creator<AddGroupResult>() {
			@Override
			public AddGroupResult createFromParcel(Parcel in) {
				return new AddGroupResult(in);
			}

			@Override
			public AddGroupResult[] newArray(int size) {
				return new AddGroupResult[size];
			}
		};

		public AddGroupResult() {
			super();
		}
		/**
		 * Reads group_id as a long and then group_name, matching writeToParcel below.
		 */
		private AddGroupResult(Parcel in) {
			group_id = in.readLong();
			group_name = in.readString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel arg0, int arg1) {
			arg0.writeLong(group_id);
			arg0.writeString(group_name);
		}
		public long getGroup_id() {
			return group_id;
		}
		public String getGroup_name() {
			return group_name;
		}
		public void setGroup_id(long group_id) {
			this.group_id = group_id;
		}
		public void setGroup_name(String group_name) {
			this.group_name = group_name;
		}
	}

	@Override
	public void writeToParcel(Parcel arg0, int arg1) {
		arg0.writeInt(type);
		arg0.writeInt(error);
		arg0.writeParcelable(content, 0);
		arg0.writeInt(version_id);
		arg0.writeInt(type);
		arg0.writeString(uuid);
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
		Intent i = new Intent(SlothChat.getInstance().getFriendGroupUpdateBroAction());
		i.putExtra("type", this.getType());
		i.putExtra("id", this.getGroupId());
		return i;
	}

	@Override
	public int getError() {
		return error;
	}

	public AddGroupResult getContent() {
		return content;
	}

	@Override
	public int getType() {
		return type;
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
	public void setError(int error) {
		this.error = error;
	}

	public void setContent(AddGroupResult content) {
		this.content = content;
	}

	@Override
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public boolean isNeedUpdateVersion() {
		return isNeedUpdateVersion;
	}

	@Override
	public void setIsNeedUpdateVersion(boolean isNeedUpdateVersion) {
		this.isNeedUpdateVersion = isNeedUpdateVersion;
	}
	
	public long getGroupId(){
		// A message without content yields 0 here, and therefore 0 in the broadcast's id extra.
		return content == null ? 0l : content.getGroup_id();
	}
	
	public String getGroupName(){
		return content == null ? null : content.getGroup_name();
	}
}
