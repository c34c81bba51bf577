package com.fenvirel.im.chat.recvbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * type 8013: notice that the user's request to join a troop was agreed; carries the troop, in the
 * shape of the 8043 invitation notice.
 */
public class RequestToTroopAgreeRecv extends InvitedToTroopRecv {

	public RequestToTroopAgreeRecv() {
		setType(8013);
	}

	private RequestToTroopAgreeRecv(Parcel in) {
		super(in);
	}

	/** The name ManagerGetAsyncMsg reads. */
	public long getTroop_id() {
		return getTroopId();
	}

	/** Its own, so a notice handed across processes comes back as this class. */
	public static final Parcelable.Creator<RequestToTroopAgreeRecv> CREATOR = new Parcelable.Creator<RequestToTroopAgreeRecv>() {

		@Override
		public RequestToTroopAgreeRecv[] newArray(int size) {
			return new RequestToTroopAgreeRecv[size];
		}

		@Override
		public RequestToTroopAgreeRecv createFromParcel(Parcel in) {
			return new RequestToTroopAgreeRecv(in);
		}
	};
}
