/*
 * Bundles a friend's detailed profile (id, nickname, headicon, email, telephone, status text and
 * remark) so it can travel in an Android Parcel. The private Parcel constructor reads an int and
 * then six strings, in the exact order writeToParcel writes them. A new field must be added at the
 * same position in both methods.
 */
package com.fenvirel.im.chat.basedata;

import android.os.Parcel;
import android.os.Parcelable;

public class FriendDetailData implements Parcelable {
	
	private int Id;
	private String nickname;
	/**
	 * The empty-string defaults for headicon and email hold only for instances built with the
	 * no-arg constructor.
	 */
	private String headicon = "";
	private String email = "";
	private String telephone;
	private String user_state_say;
	private String remark;

	
	
	public FriendDetailData() {
		
	}

	/**
	 * The field initializers run before this body, so headicon and email first get empty strings
	 * and are then replaced by the values read from the Parcel.
	 */
	private FriendDetailData(Parcel in) {
		super();
		Id = in.readInt();
		nickname = in.readString();
		headicon = in.readString();
		email = in.readString();
		telephone = in.readString();
		user_state_say = in.readString();
		remark = in.readString();

	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public String getEmail() {
		return email;
	}
	
	public String getHeadicon() {
		return headicon;
	}

	public int getId() {
		return Id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getRemark() {
		return remark;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getUser_state_say() {
		return user_state_say;
	}

	public void setEmail(String email) {
		this.email = email;
	}
	
	public void setHeadicon(String headicon) {
		this.headicon = headicon;
	}
	
	public void setId(int id) {
		Id = id;
	}
	
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public void setUser_state_say(String user_state_say) {
		this.user_state_say = user_state_say;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeInt(Id);
		dest.writeString(nickname);
		dest.writeString(headicon);
		dest.writeString(email);
		dest.writeString(telephone);
		dest.writeString(user_state_say);
		dest.writeString(remark);
		
	}
	
	public static final Parcelable.Creator<FriendDetailData> CREATOR = new Parcelable.Creator<FriendDetailData>() {
		@Override
		public FriendDetailData createFromParcel(Parcel source) {
			return new FriendDetailData(source);
		}

		@Override
		public FriendDetailData[] newArray(int size) {
			return new FriendDetailData[size];
		}
	};

}
