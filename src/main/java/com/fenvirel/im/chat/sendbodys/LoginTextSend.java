/*
 * Login request body that carries the user's identity and credentials, with a numeric type of 123.
 * It extends MessageGetBody. Its parcel form adds the inherited uuid, insertType, getMsgType and
 * notNullAttri after its own fields, so a copy rebuilt through CREATOR keeps them. toString gives
 * a short log form, and InsertToDb stores nothing.
 */
package com.fenvirel.im.chat.sendbodys;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.LoginData;
import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.SlothGet;

import java.util.ArrayList;

public class LoginTextSend extends MessageGetBody implements Parcelable {
	private int type = 123;
	private String client_name = "";
	private long client_user_id = 0;
	private String user_headicon = "";
	private String telephone = "";
	/**
	 * Transient only for Java serialization; writeToParcel still writes the email.
	 */
	private transient String email = "";
    private String password = "";
    
    
    


	public LoginTextSend() {
		super();
	}

	/**
	 * Copies just the user id from loginData; every other field keeps its initializer.
	 */
	public LoginTextSend(LoginData loginData) {
		this.setClient_user_id(loginData.getClient_user_id());
		
	}
    
	
	/**
	 * The int uid widens to the long field, so any int value fits; type stays 123.
	 */
	public LoginTextSend(String myNickName, int myUid, String myIconUrl) {
		super();
		this.client_name = myNickName;
		this.client_user_id = myUid;
		this.user_headicon = myIconUrl;
		
	}

	

	public String getClient_name() {
		return client_name;
	}


	public void setClient_name(String client_name) {
		this.client_name = client_name;
	}


	public long getClient_user_id() {
		return client_user_id;
	}


	public void setClient_user_id(long client_user_id) {
		this.client_user_id = client_user_id;
	}


	public String getUser_headicon() {
		return user_headicon;
	}


	public void setUser_headicon(String user_headicon) {
		this.user_headicon = user_headicon;
	}


	public String getTelephone() {
		return telephone;
	}


	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}


	/**
	 * Joins type, id, name and icon with "--|--". For example, id 42, name nick and icon a give
	 * 123--|--42--|--nick--|--a. Telephone, email and password are left out.
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(type).append("--|--");
		buffer.append(client_user_id).append("--|--");
		buffer.append(getClient_name()).append("--|--");
		buffer.append(getUser_headicon());
		return buffer.toString();
	}
   

	
	/**
	 * Does nothing, so handling this body leaves the database untouched.
	 */
	@Override
	public void InsertToDb(SlothGet mGet) {
		

	}

	
	public static final Parcelable.Creator<LoginTextSend> CREATOR = new Parcelable.Creator<LoginTextSend>() {
		@Override
		public LoginTextSend createFromParcel(Parcel in) {
			return new LoginTextSend(in);
		}

		@Override
		public LoginTextSend[] newArray(int size) {
			return new LoginTextSend[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}




	/**
	 * Own fields come first, then the inherited ones. notNullAttri goes through writeSerializable,
	 * so that list is written with Java serialization.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(client_name);
		dest.writeLong(client_user_id);
		dest.writeString(user_headicon);
		dest.writeString(telephone);
		dest.writeString(email);
		dest.writeString(password);
		dest.writeString(uuid);
		dest.writeInt(insertType);
		dest.writeInt(getMsgType);
		dest.writeSerializable(notNullAttri);
		
	}
	
	/**
	 * Mirrors writeToParcel field for field. The serializable value is cast back to
	 * ArrayList<String>, so any other type written there would fail with ClassCastException.
	 */
	private LoginTextSend(Parcel source) {
		this.type = source.readInt();
		this.client_name = source.readString();
		this.client_user_id = source.readLong();
		this.user_headicon = source.readString();
		this.telephone = source.readString();
		this.email = source.readString();
		this.password = source.readString();
		this.uuid = (source.readString());
		this.insertType = (source.readInt());
		this.getMsgType = (source.readInt());
		this.notNullAttri = (ArrayList<String>) source.readSerializable();

	}


	public String getEmail() {
		return email;
	}


	public void setEmail(String email) {
		this.email = email;
	}


	public String getPassword() {
		return password;
	}


	public void setPassword(String password) {
		this.password = password;
	}
}
