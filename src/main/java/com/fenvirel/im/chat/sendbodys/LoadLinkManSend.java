/*
 * Request body that asks for the contact list, tagged by the string in type. Its parcel methods
 * write and read nothing, so a copy rebuilt through CREATOR holds only the field initializer
 * values.
 */
package com.fenvirel.im.chat.sendbodys;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;

/**
 * 加载联系人请求
 */
public class LoadLinkManSend extends MessageGetBody implements Parcelable {
	private String type = "load_linkman";

	/**
	 * Hides the same-named field inherited from MessageGetBody, as getMsgType below does too.
	 */
	public transient int insertType = 0;

	public transient int getMsgType = 1;
	
	public static final Parcelable.Creator<LoadLinkManSend> CREATOR = new Parcelable.Creator<LoadLinkManSend>() {
		@Override
		public LoadLinkManSend createFromParcel(Parcel in) {
			return new LoadLinkManSend(in);
		}

		@Override
		public LoadLinkManSend[] newArray(int size) {
			return new LoadLinkManSend[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
	
	private LoadLinkManSend(Parcel source) {
	}	
}
