/*
 * Holds the server's reply to moving a friend into another friend group, and applies it to the
 * local contact table. The reply can travel between Android components as a Parcel, built by
 * CREATOR and written by writeToParcel in one fixed field order. InsertToDb runs the base class
 * step first and then, only when isIncrementMsg() is true and a result is present, changes the
 * group id of the friend's stored Contact to the target group. The nested MoveFriResult carries
 * the ids that this step reads.
 */
package com.fenvirel.im.chat.recvbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.exception.DatabaseException;
import com.fenvirel.im.table.Contact;

/**
 * 移动好友分组
 */
public class MoveFriGroupRecv extends MessageGetBody implements Parcelable {

	/**
	 * Rebuilds instances from a Parcel through the private constructor, so reading and writing
	 * must keep the same field order.
	 */
	public static final Parcelable.Creator<MoveFriGroupRecv> CREATOR = new  Parcelable.Creator<MoveFriGroupRecv>() {

		@Override
		public MoveFriGroupRecv createFromParcel(Parcel source) {
			return new MoveFriGroupRecv(source);
		}

		@Override
		public MoveFriGroupRecv[] newArray(int size) {
			return new MoveFriGroupRecv[size];
		}
	};

	private int type = 9012;
	private int error = -10000;
	private MoveFriResult content = null;
	/**
	 * Transient fields are left out of Java serialization and are not written to the Parcel
	 * either, so a copy made from a Parcel starts with these defaults.
	 */
	transient private int insertType = 1;
	transient private int getMsgType = 1;
	public transient boolean isNeedUpdateVersion = true;
	private int version_id;

	public MoveFriGroupRecv() {
	}

	/**
	 * Reads fields in the order writeToParcel wrote them: type, error, content, version_id, uuid.
	 * Changing one side without the other shifts every later value.
	 */
	private MoveFriGroupRecv(Parcel source) {
		type = source.readInt();
		error = source.readInt();
		content = source.readParcelable(MoveFriResult.class.getClassLoader());
		version_id = source.readInt();
		uuid = source.readString();
	}

	@Override
	public void InsertToDb(SlothGet sg, SlothGet sl) throws DatabaseException {
		// The base class work runs before the contact update, so a failure there stops the update.
		super.InsertToDb(sg, sl);
		if (isIncrementMsg()) {
			if (this.content != null) {
				try {
					ImDbOpera opear = new ImDbOpera();
					// Looks the contact up by the friend id in the reply; if no local contact
					// exists, nothing is changed and no error is raised.
					Contact contact = opear.getContact(this.content.getFriend_id());
					if (contact != null) {
						// Only the group id is replaced, and the rest of the stored contact is
						// written back unchanged.
						contact.setGroupId(this.content.getTo_group_id());
						ImDbOpera.getInstance().updateFriend(contact);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// The stack trace is printed and the same exception is thrown again, so the
					// caller still sees the failure.
					throw e;
				}
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public MoveFriResult getContent() {
		return this.content;
	}

	public int getError() {
		return error;
	}

	public int getGetMsgType() {
		return getMsgType;
	}

	public int getInsertType() {
		return insertType;
	}

	public int getType() {
		return type;
	}

	public int getVersion_id() {
		return version_id;
	}

	public void setContent(MoveFriResult content) {
		this.content = content;
	}

	public void setError(int i) {
		error = i;
	}

	public void setGetMsgType(int getMsgType) {
		this.getMsgType = getMsgType;
	}

	public void setInsertType(int insertType) {
		this.insertType = insertType;
	}

	public void setType(int i) {
		type = i;
	}

	public void setVersion_id(int version_id) {
		this.version_id = version_id;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeInt(error);
		// A null content is allowed, because the Parcel stores a null marker and readParcelable
		// gives null back.
		dest.writeParcelable(content, 0);
		dest.writeInt(version_id);
		dest.writeString(uuid);
	}

	/**
	 * Parcelable holder for the moved friend's id and two group ids, written and read as three
	 * longs in the same order.
	 */
	private static class MoveFriResult implements Parcelable {

		public static final Parcelable.Creator<MoveFriResult> CREATOR = new Parcelable.Creator<MoveFriResult>() {

			@Override
			public MoveFriResult createFromParcel(Parcel source) {
				return new MoveFriResult(source);
			}

			@Override
			public MoveFriResult[] newArray(int size) {
				return new MoveFriResult[size];
			}
		};

		private long friend_id;
		private long primary_group_id;
		private long to_group_id;

		public MoveFriResult() {
		}

		private MoveFriResult(Parcel source) {
			friend_id = source.readLong();
			primary_group_id = source.readLong();
			to_group_id = source.readLong();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public long getFriend_id() {
			return this.friend_id;
		}

		public long getPrimary_group_id() {
			return this.primary_group_id;
		}

		public long getTo_group_id() {
			return to_group_id;
		}

		public void setFriend_id(long friend_id) {
			this.friend_id = friend_id;
		}

		public void setPrimary_group_id(long primary_group_id) {
			this.primary_group_id = primary_group_id;
		}

		public void setTo_group_id(long to_group_id) {
			this.to_group_id = to_group_id;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeLong(friend_id);
			dest.writeLong(primary_group_id);
			dest.writeLong(to_group_id);
		}
	}
}
