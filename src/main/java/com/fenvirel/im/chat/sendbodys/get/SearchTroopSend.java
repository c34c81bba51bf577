/*
 * Request body for a paged content search, with type code 9043, that travels between Android
 * components as a Parcelable. Paging starts at page 1 with 10 per page until the setters change
 * it, and search_content stays null until it is set. CREATOR rebuilds an instance through the
 * private Parcel constructor, which mirrors writeToParcel field by field.
 */
package com.fenvirel.im.chat.sendbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;

public class SearchTroopSend extends MessageGetBody implements Parcelable{

	private int type = 9043;
	private int page = 1;
	private int per_page =10;
	private String search_content;
	
	public SearchTroopSend(){
		
	}
	
	/**
	 * The read order must match writeToParcel exactly: type, search_content, page, per_page, then
	 * error and uuid.
	 */
	private SearchTroopSend(Parcel source) {
		this.type = source.readInt();
		this.search_content = source.readString();
		this.page = source.readInt();
		this.per_page = source.readInt();
		
		this.error = source.readInt();
		this.uuid = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.type);
		dest.writeString(this.search_content);
		dest.writeInt(this.page);
		dest.writeInt(this.per_page);
		
		// error and uuid are not declared in this class, so they come from MessageGetBody; they
		// are sent after this class's own fields.
		dest.writeInt(this.error);
		dest.writeString(this.uuid);
	}
	@Override
	public int getType() {
		return type;
	}


	@Override
	public void setType(int type) {
		this.type = type;
	}

	public static final Creator<SearchTroopSend> CREATOR = new Creator<SearchTroopSend>() {
		public SearchTroopSend createFromParcel(Parcel source) {
			return new SearchTroopSend(source);
		}

		public SearchTroopSend[] newArray(int size) {
			return new SearchTroopSend[size];
		}
	};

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

	public String getSearch_content() {
		return search_content;
	}

	public void setSearch_content(String search_content) {
		this.search_content = search_content;
	}
}
