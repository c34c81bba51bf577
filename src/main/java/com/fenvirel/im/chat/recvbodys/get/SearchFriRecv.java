package com.fenvirel.im.chat.recvbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * type 9004: paged reply to an online user search (SearchFriSend, 9003), in the shape of the
 * troop search reply; the users found live in content.data.
 */
public class SearchFriRecv extends SearchTroopRecv {

	public SearchFriRecv() {
		setType(9004);
	}

	private SearchFriRecv(Parcel in) {
		super(in);
	}

	/** Its own, so a reply handed across processes comes back as this class. */
	public static final Parcelable.Creator<SearchFriRecv> CREATOR = new Parcelable.Creator<SearchFriRecv>() {

		@Override
		public SearchFriRecv[] newArray(int size) {
			return new SearchFriRecv[size];
		}

		@Override
		public SearchFriRecv createFromParcel(Parcel in) {
			return new SearchFriRecv(in);
		}
	};
}
