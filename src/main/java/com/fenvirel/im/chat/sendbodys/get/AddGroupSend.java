/*
 * Request body for creating a friend group named group_name, with type 9023. Parcels carry the
 * type, the name and the inherited uuid.
 */
package com.fenvirel.im.chat.sendbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;

public class AddGroupSend extends MessageGetBody implements Parcelable {

	public AddGroupSend() {
		super();
		
	}

	private int type = 9023;
	
	/**
	 * Private and transient, it hides the inherited insertType; the overridden getInsertType and
	 * setInsertType below read and write this copy instead.
	 */
	private transient int insertType = 0;

	private String group_name;

	
	

	@Override
	public int getType() {
		return type;
	}

	@Override
	public void setType(int type) {
		this.type = type;
	}


	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	
	@Override
	public int getInsertType() {
		return this.insertType;
	}

	@Override
	public void setInsertType(int insertType) {
		this.insertType = insertType;
	}

	public static final Parcelable.Creator<AddGroupSend> CREATOR = new Parcelable.Creator<AddGroupSend>() {
		@Override
		public AddGroupSend createFromParcel(Parcel in) {
			return new AddGroupSend(in);
		}

		@Override
		public AddGroupSend[] newArray(int size) {
			return new AddGroupSend[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * insertType is not written. A copy built from the parcel gets 0 again, because field
	 * initializers also run in the private constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(group_name);
		dest.writeString(uuid);

	}
	
	private AddGroupSend(Parcel source) {
		this.type = source.readInt();
		this.group_name = source.readString();
		this.uuid = source.readString();
		
	}

}
