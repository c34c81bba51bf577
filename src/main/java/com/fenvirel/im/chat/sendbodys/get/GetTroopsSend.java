/*
 * A request for the troop list whose only Parcel payload is its type code and the inherited uuid,
 * written and read back in that order through CREATOR.
 */
package com.fenvirel.im.chat.sendbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;

/**
 * get all troop list
 * 
 */
public class GetTroopsSend extends MessageGetBody implements Parcelable {

	private int type = 9041;

	/**
	 * Transient and not parceled; a rebuilt copy holds 0.
	 */
	private transient int insertType = 0;

	/**
	 * The String is read after the int because writeToParcel writes them in that order; reversing
	 * either side would misalign the Parcel.
	 */
	private GetTroopsSend(Parcel source) {
		this.type = source.readInt();
		this.uuid = source.readString();

	}

	public GetTroopsSend() {
		super();

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(uuid);

	}

	public static final Parcelable.Creator<GetTroopsSend> CREATOR = new Parcelable.Creator<GetTroopsSend>() {

		@Override
		public GetTroopsSend createFromParcel(Parcel source) {

			return new GetTroopsSend(source);
		}

		@Override
		public GetTroopsSend[] newArray(int size) {

			return new GetTroopsSend[size];
		}
	};

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getInsertType() {
		return insertType;
	}

	public void setInsertType(int insertType) {
		this.insertType = insertType;
	}

}
