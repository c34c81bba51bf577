/*
 * Request body for a search that carries a search string, paging values, an app id and a public
 * flag, passed between Android components as a Parcelable. The type code starts at 9003. app_id
 * and is_public are filled when the object is built, from AppConfig.getTabCount() and
 * VideoPtpManager.getPublicFlag(). CREATOR rebuilds an instance through the private Parcel
 * constructor, which reads values in the order writeToParcel writes them.
 */
package com.fenvirel.im.chat.sendbodys.get;

import videoptp.VideoPtpManager;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.base.AppConfig;
import com.fenvirel.im.chat.MessageGetBody;

public class SearchFriSend extends MessageGetBody implements Parcelable{

	private int type = 9003;
	private String search_data;
	/**
	 * transient keeps insertType out of Java serialization, but writeToParcel still writes it to
	 * the Parcel.
	 */
	private transient int insertType = 0;

	private int page;
	private int per_page;
	
	/**
	 * Both defaults are read once per instance at construction, so a later change in AppConfig or
	 * VideoPtpManager does not reach an existing request; the setters override them.
	 */
	private int app_id = AppConfig.getTabCount();
	private int is_public = VideoPtpManager.getPublicFlag();
	
	public int getApp_id() {
		return app_id;
	}

	public void setApp_id(int app_id) {
		this.app_id = app_id;
	}

	public int getIs_public() {
		return is_public;
	}

	public void setIs_public(int is_public) {
		this.is_public = is_public;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPer_page() {
		return per_page;
	}

	public void setPer_page(int per_page) {
		this.per_page = per_page;
	}
	
	public SearchFriSend(String search_data) {
		this.search_data = search_data;
	}

	/**
	 * Reads ten values whose types run int, String, int, int, int, int, String, int, int, int,
	 * matching writeToParcel; a change to either method must be mirrored in the other or the
	 * fields shift. Where type and insertType are read twice, the second read is the value kept.
	 */
	private SearchFriSend(Parcel source) {
		this.type = source.readInt();
		this.search_data = source.readString();

		this.insertType = source.readInt();
		
		this.page = source.readInt();
		this.per_page = source.readInt();
		
		this.type = source.readInt();
		this.uuid = source.readString();
		this.insertType = source.readInt();
		
		this.app_id = source.readInt();
		this.is_public = source.readInt();
	}

	public String getSearch_data() {
		return search_data;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int getInsertType() {
		return insertType;
	}

	@Override
	public void setInsertType(int insertType) {
		this.insertType = insertType;
	}

	public void setSearch_data(String search_data) {
		this.search_data = search_data;
	}

	/**
	 * Reads only type and search_data, the first two values of the layout that writeToParcel
	 * produces, and leaves the rest of the Parcel unread.
	 */
	public void readFromParcel(Parcel source) {
		this.type = source.readInt();
		this.search_data = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.type);
		dest.writeString(this.search_data);

		dest.writeInt(this.insertType);
		
		dest.writeInt(this.page);
		dest.writeInt(this.per_page);
		
		dest.writeInt(this.type);
		dest.writeString(this.uuid);
		dest.writeInt(this.insertType);
		
		dest.writeInt(this.app_id);
		dest.writeInt(this.is_public);
	}

	public static final Creator<SearchFriSend> CREATOR = new Creator<SearchFriSend>() {
		public SearchFriSend createFromParcel(Parcel source) {
			return new SearchFriSend(source);
		}

		public SearchFriSend[] newArray(int size) {
			return new SearchFriSend[size];
		}
	};

}
