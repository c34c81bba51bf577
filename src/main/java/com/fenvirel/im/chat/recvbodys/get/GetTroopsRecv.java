/*
 * Models the reply that lists troops as id and name pairs. Its single-argument InsertToDb has an
 * empty body, so handling the reply writes nothing and does not run the superclass step.
 * Parcelling carries type, error, the list and uuid, and the list goes through Java serialization.
 */
package com.fenvirel.im.chat.recvbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.exception.DatabaseException;

import java.util.ArrayList;

public class GetTroopsRecv extends MessageGetBody implements Parcelable {
	private int type = 9042;
	private int error = -10000;
	/**
	 * Starts as an empty list rather than null, so a fresh object's getContent can be iterated at
	 * once. It is package-private, unlike the other fields.
	 */
	ArrayList<TroopData> content = new ArrayList<>();
	private transient int insertType = 1;
	private transient int getMsgType = 1;

	public GetTroopsRecv() {
	}

	@Override
	public void InsertToDb(SlothGet get) throws DatabaseException {
	}

	private GetTroopsRecv(Parcel in) {
		type = in.readInt();
		error = in.readInt();
		// readSerializable needs ArrayList and every TroopData to stay Serializable. The order
		// type, error, content, uuid must match writeToParcel; unlike the sibling classes, the
		// list comes before uuid.
		content = (ArrayList<GetTroopsRecv.TroopData>) in.readSerializable();
		uuid = in.readString();
	}

	@Override
	public int getInsertType() {
		return insertType;
	}

	@Override
	public int getGetMsgType() {
		return getMsgType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public ArrayList<TroopData> getContent() {
		return content;
	}

	public void setContent(ArrayList<TroopData> content) {
		this.content = content;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeInt(error);
		// The list is written with Java serialization, so TroopData.writeToParcel is not what
		// writes these entries.
		dest.writeSerializable(content);
		dest.writeString(uuid);
	}

	public static final Parcelable.Creator<GetTroopsRecv> CREATOR = new Creator<GetTroopsRecv>() {
		@Override
		public GetTroopsRecv[] newArray(int size) {
			return new GetTroopsRecv[size];
		}

		@Override
		public GetTroopsRecv createFromParcel(Parcel in) {
			return new GetTroopsRecv(in);
		}
	};

	@Override
	public void setInsertType(int type) {
		this.insertType = type;
	}

	@Override
	public void setGetMsgType(int type) {
		this.getMsgType = type;
	}

	/**
	 * Keeps troop_id and troop_name both as strings, unlike the long troop ids in the sibling
	 * replies. It implements both Parcelable and Serializable, and the outer Parcel path uses only
	 * the Serializable side.
	 */
	private static class TroopData implements Parcelable, java.io.Serializable {

		private String troop_id;
		private String troop_name;

		public TroopData() {
		}

		/**
		 * Reads the id, then the name, in the order writeToParcel writes them.
		 */
		private TroopData(Parcel in) {
			troop_id = in.readString();
			troop_name = in.readString();
		}

		public String getTroop_id() {
			return troop_id;
		}

		public void setTroop_id(String troop_id) {
			this.troop_id = troop_id;
		}

		public String getTroop_name() {
			return troop_name;
		}

		public void setTroop_name(String troop_name) {
			this.troop_name = troop_name;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(troop_id);
			dest.writeString(troop_name);
		}

		public static final Creator<TroopData> CREATOR = new Creator<TroopData>() {
			@Override
			public TroopData[] newArray(int size) {
				return new TroopData[size];
			}

			@Override
			public TroopData createFromParcel(Parcel in) {
				return new TroopData(in);
			}
		};
	}
}
