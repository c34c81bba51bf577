/*
 * Holds a login result: an error code and optional content whose only value is a version id, read
 * through getVersionCode. There is no type field or InsertToDb override here, so both come from
 * the superclass. Parcelling carries error, content, getMsgType, type and uuid.
 */
package com.fenvirel.im.chat.recvbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;

public class LoginResultRecv extends MessageGetBody implements Parcelable {
	private int error = -10000;
	private LoginResultContent content;
	/**
	 * Starts at 0, where the sibling replies start at 1. It is not parcelled, so a rebuilt copy
	 * returns to 0.
	 */
	private transient int insertType = 0;
	private transient int getMsgType = 1;

	public LoginResultRecv() {
	}

	/**
	 * Must read in the order writeToParcel writes: error, content, getMsgType, type, uuid. Unlike
	 * the sibling classes, getMsgType travels with the Parcel, so a value set before parcelling
	 * survives.
	 */
	private LoginResultRecv(Parcel in) {
		error = in.readInt();
		content = in.readParcelable(LoginResultContent.class.getClassLoader());
		getMsgType = in.readInt();
		type = in.readInt();
		uuid = in.readString();
	}

	public LoginResultContent getContent() {
		return content;
	}

	public void setContent(LoginResultContent content) {
		this.content = content;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public int getVersionCode() {
		// Gives -1 when no content arrived; when content holds version_id 5, it returns 5.
		return content != null ? content.getVersion_id() : -1;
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
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(error);
		dest.writeParcelable(content, flags);
		dest.writeInt(getMsgType);
		dest.writeInt(type);
		dest.writeString(uuid);
	}

	public static final Parcelable.Creator<LoginResultRecv> CREATOR = new Creator<LoginResultRecv>() {
		@Override
		public LoginResultRecv[] newArray(int size) {
			return new LoginResultRecv[size];
		}

		@Override
		public LoginResultRecv createFromParcel(Parcel in) {
			return new LoginResultRecv(in);
		}
	};

	@Override
	public void setInsertType(int type) {
		this.insertType = type;
	}

	@Override
	public void setGetMsgType(int type) {
		this.getMsgType = type;
	}

	/**
	 * Keeps only the version id, a public field with a getter and a setter that is written to and
	 * read from a Parcel as a single int.
	 */
	private static class LoginResultContent implements Parcelable {
		public int version_id;

		public LoginResultContent() {
		}

		public int getVersion_id() {
			return version_id;
		}

		private LoginResultContent(Parcel in) {
			version_id = in.readInt();
		}

		public void setVersion_id(int version_id) {
			this.version_id = version_id;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(version_id);
		}

		public static final Parcelable.Creator<LoginResultContent> CREATOR = new Creator<LoginResultContent>() {
			@Override
			public LoginResultContent[] newArray(int size) {
				return new LoginResultContent[size];
			}

			@Override
			public LoginResultContent createFromParcel(Parcel in) {
				return new LoginResultContent(in);
			}
		};
	}
}
