/*
 * Carries a received change of a friend's remark: an AlterRemarkResult with the friend id and the
 * new remark, plus type, error, version and uuid fields. InsertToDb first lets the superclass
 * store the message using only the first SlothGet. Then, for an incremental message that has
 * content, it loads the matching Contact, sets its remark, calls updateRemarkPingYin with the same
 * text and saves it through ImDbOpera. Instances travel as Parcelables, and the private Parcel
 * constructor must read fields in the order writeToParcel writes them: type, error, version_id,
 * content, uuid.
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
 * 修改好友备注信息
 */
public class AlterFriRemarkRecv extends MessageGetBody implements Parcelable {
	/**
	 * Default type code. It is written to the parcel, so a value set through setType survives a
	 * round trip.
	 */
	private int type = 9014;

	private AlterRemarkResult content;

	/**
	 * Sentinel value kept until setError stores the real code; it is parceled, so a rebuilt copy
	 * keeps whatever was set.
	 */
	private int error = -10000;
	
	
	/**
	 * insertType and getMsgType are transient and not parceled, so an instance rebuilt from a
	 * Parcel starts both at 1 again.
	 */
	private transient int insertType = 1;

	private transient int getMsgType = 1;

	private int version_id;

	/**
	 * Public and transient; it defaults to true and is not parceled either.
	 */
	public transient boolean isNeedUpdateVersion = true;

	public AlterFriRemarkRecv() {

	}

	/**
	 * Reads in exactly the order writeToParcel writes; a null content written by writeParcelable
	 * comes back as null here.
	 */
	private AlterFriRemarkRecv(Parcel in) {
		type = in.readInt();
		error = in.readInt();
		version_id = in.readInt();
		content = (AlterRemarkResult) in.readParcelable(AlterRemarkResult.class.getClassLoader());
		uuid = in.readString();
	}

	@Override
	public void InsertToDb(SlothGet s1,SlothGet s2) throws DatabaseException {
		super.InsertToDb(s1);
		if (isIncrementMsg()&&content!=null) {
			//更新好友的备注信息
			Contact contact = ImDbOpera.getInstance().getContact(content.friend_id);
			if (contact!=null) {
				contact.setRemark(content.friend_new_remark);
				contact.updateRemarkPingYin(content.friend_new_remark);
				ImDbOpera.getInstance().updateFriend(contact);
			}
		}
	}

	@Override
	public int getGetMsgType() {
		return getMsgType;
	}

	@Override
	public void setGetMsgType(int getMsgType) {
		this.getMsgType = getMsgType;
	}

	public static class AlterRemarkResult implements Parcelable {
		public long friend_id;
		/**
		 * Starts as an empty string, but a null written to the parcel reads back as null.
		 */
		public String friend_new_remark = "";

		public AlterRemarkResult() {

		}

		private AlterRemarkResult(Parcel in) {
			this.friend_id = in.readLong();
			this.friend_new_remark = in.readString();
		}
		
		public long getFriend_id() {
			return friend_id;
		}

		public void setFriend_id(long friend_id) {
			this.friend_id = friend_id;
		}

		public String getFriend_new_remark() {
			return friend_new_remark;
		}

		public void setFriend_new_remark(String friend_new_remark) {
			this.friend_new_remark = friend_new_remark;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// friend_id comes before the remark, matching the read order in the private
			// constructor.
			dest.writeLong(friend_id);
			dest.writeString(friend_new_remark);
		}

		public static final Parcelable.Creator<AlterRemarkResult> CREATOR = new Parcelable.Creator<AlterRemarkResult>() {

			@Override
			public AlterRemarkResult createFromParcel(Parcel source) {

				return new AlterRemarkResult(source);
			}

			@Override
			public AlterRemarkResult[] newArray(int size) {

				return new AlterRemarkResult[size];
			}
		};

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
	public int getInsertType() {
		return insertType;
	}

	@Override
	public void setInsertType(int type) {
		insertType = type;
	}

	public AlterRemarkResult getContent() {
		return content;
	}

	
	/**
	 * Returns 0 when content is null, so callers cannot tell a missing body from a friend id of 0.
	 */
	public long getFriendId(){
		if (content != null) {
			return content.getFriend_id();
		}
		
		return 0;
	}
	
	/**
	 * Returns an empty string rather than null when there is no content.
	 */
	public String getFriendNewRemark(){
		if (content != null) {
			return content.getFriend_new_remark();
		}
		return "";
	}
	
	
	public void setContent(AlterRemarkResult content) {
		this.content = content;
	}

	@Override
	public int getError() {
		return error;
	}

	@Override
	public void setError(int error) {
		this.error = error;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here defines the parcel layout; any change must be mirrored in the private
		// constructor.
		dest.writeInt(type);
		dest.writeInt(error);
		dest.writeInt(version_id);
		dest.writeParcelable(content, flags);
		dest.writeString(uuid);
	}

	public static final Parcelable.Creator<AlterFriRemarkRecv> CREATOR = new Parcelable.Creator<AlterFriRemarkRecv>() {

		@Override
		public AlterFriRemarkRecv createFromParcel(Parcel source) {

			return new AlterFriRemarkRecv(source);
		}

		@Override
		public AlterFriRemarkRecv[] newArray(int size) {

			return new AlterFriRemarkRecv[size];
		}
	};

	@Override
	public int getType() {
		return type;
	}

	@Override
	public void setType(int type) {
		this.type = type;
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
