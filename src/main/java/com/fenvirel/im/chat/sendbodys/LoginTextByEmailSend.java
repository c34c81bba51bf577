/*
 * Holds the fields of a login-by-email request and moves them across Android parcels. Unlike the
 * other bodies, it stands alone rather than extending MessageGetBody. writeToParcel and the
 * private parcel constructor handle the same seven fields in the same order, and CREATOR calls
 * that constructor to rebuild a copy.
 */
package com.fenvirel.im.chat.sendbodys;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.LoginData;

public class LoginTextByEmailSend implements Parcelable {
	private String type = "login_by_email";
	private String client_name = "";
	private long client_user_id = 0;
	private String user_headicon = "";
	/**
	 * Marked transient, so Java serialization skips it, yet writeToParcel still carries it.
	 */
	private transient String telephone = "";
	private String email = "";
    private String password = "";
    
    
    


	public LoginTextByEmailSend() {
		super();
	}

	/**
	 * Copies only the user id; name, icon, email and password keep their empty-string defaults,
	 * and a null loginData throws NullPointerException.
	 */
	public LoginTextByEmailSend(LoginData loginData) {
		this.setClient_user_id(loginData.getClient_user_id());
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


    
   

	public String getType() {
		return type;
	}


	public void setType(String type) {
		this.type = type;
	}


	

	
	public static final Parcelable.Creator<LoginTextByEmailSend> CREATOR = new Parcelable.Creator<LoginTextByEmailSend>() {
		@Override
		public LoginTextByEmailSend createFromParcel(Parcel in) {
			return new LoginTextByEmailSend(in);
		}

		@Override
		public LoginTextByEmailSend[] newArray(int size) {
			return new LoginTextByEmailSend[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}




	/**
	 * Write order is the contract with the reader: type, name, id, icon, telephone, email,
	 * password. Changing it without changing the private constructor shifts every later field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(type);
		dest.writeString(client_name);
		dest.writeLong(client_user_id);
		dest.writeString(user_headicon);
		dest.writeString(telephone);
		dest.writeString(email);
		dest.writeString(password);
		
	}
	
	/**
	 * Reads back in the exact order writeToParcel wrote, one call per field.
	 */
	private LoginTextByEmailSend(Parcel source) {
		this.type = source.readString();
		this.client_name = source.readString();
		this.client_user_id = source.readLong();
		this.user_headicon = source.readString();
		this.telephone = source.readString();
		this.email = source.readString();
		this.password = source.readString();
		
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
