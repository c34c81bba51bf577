/*
 * Holds one page of a troop search reply for transfer between processes. The reply is a count plus
 * a list of FriendRecommend entries, kept in a nested result object, alongside the type, error and
 * page fields. The GetDataList hooks all work on that nested object: initListObject creates it
 * with an empty list, getRealDataList hands out the list, and reset empties and drops it. The
 * write and read paths must use the same field order: type, error, page, content, uuid.
 */
package com.fenvirel.im.chat.recvbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.recvbodys.GetDataList;
import com.fenvirel.im.table.FriendRecommend;

import java.util.ArrayList;
import java.util.List;

public class SearchTroopRecv extends GetDataList implements Parcelable{

	/**
	 * Defaults to 9044 and is replaced by the value read back from a Parcel or passed to setType.
	 */
	private int type = 9044;
	/**
	 * Stays -10000 until setError is called or a value is read from a Parcel.
	 */
	protected int error = -10000;
	/**
	 * insertType and getMsgType are never parcelled, so a copy rebuilt from a Parcel has 0 and 1
	 * again.
	 */
	private transient int insertType = 0;
	private transient int getMsgType = 1;

	private SearchTroopResult content;

	public SearchTroopRecv() {
		super();
	}

	/**
	 * count is stored on its own and is never derived from data.size(), so the two can disagree.
	 */
	private static class SearchTroopResult implements Parcelable {

		private int count;

		private ArrayList<FriendRecommend> data = new ArrayList<FriendRecommend>();

		public SearchTroopResult() {
		}

		public int getCount() {
			return count;
		}

		public ArrayList<FriendRecommend> getData() {
			return data;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public void setData(ArrayList<FriendRecommend> data) {
			this.data = data;
		}


		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int arg1) {
			dest.writeInt(count);
			// The whole list goes through Java serialization, so every element must itself be
			// serializable at runtime.
			dest.writeSerializable(data);
		}

		private SearchTroopResult(Parcel in) {
			count = in.readInt();
			data = (ArrayList<FriendRecommend>)in.readSerializable();
		}

		public static final Parcelable.Creator<SearchTroopResult> CREATOR = new Parcelable.Creator<SearchTroopResult>() {

			@Override
			public SearchTroopResult[] newArray(int size) {
				return new SearchTroopResult[size];
			}

			@Override
			public SearchTroopResult createFromParcel(Parcel in) {
				return new SearchTroopResult(in);
			}
		};

	}

	@Override
	public void reset() {
		page = 0;
		total_page = 0;
		// content is only dropped when its list is non-null; a holder whose list is null survives
		// reset.
		if (null != content && null != content.getData()) {
			content.getData().clear();
			content = null;
		}
	}

	@Override
	public GetDataList gainGetDataList() {
		return this;
	}

	@Override
	public List getRealDataList() {
		if (null != content && null != content.getData()) {
			return content.getData();
		}
		return null;
	}

	@Override
	public void initListObject(int size) {
		// An existing holder is reused, but its list is always replaced, so earlier entries are
		// discarded; size is only the initial capacity, and count is left unchanged.
		if (null == content) {
			content = new SearchTroopResult();
		}
		content.setData(new ArrayList<FriendRecommend>(size));
	}

	@Override
	public void doAfterRequestFinish() {}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeInt(type);
		dest.writeInt(error);
		// total_page is not written, so an unparcelled copy does not keep it.
		dest.writeInt(page);
		// A null content is written as a null marker, and readParcelable returns null for it on
		// the reading side.
		dest.writeParcelable(content, 0);
		dest.writeString(uuid);
	}

	public static final Parcelable.Creator<SearchTroopRecv> CREATOR = new Parcelable.Creator<SearchTroopRecv>() {

		@Override
		public SearchTroopRecv[] newArray(int size) {
			return new SearchTroopRecv[size];
		}

		@Override
		public SearchTroopRecv createFromParcel(Parcel in) {
			return new SearchTroopRecv(in);
		}
	};

	protected SearchTroopRecv(Parcel in) {
		type = in.readInt();
		error = in.readInt();
		page = in.readInt();
		// The nested class's loader is passed so that readParcelable can find its CREATOR.
		content = in.readParcelable(SearchTroopResult.class.getClassLoader());
		uuid = in.readString();
	}

	@Override
	public int getInsertType() {
		return insertType;
	}

	@Override
	public void setError(int error) {
		this.error = error;
	}

	@Override
	public void setGetMsgType(int getMsgType) {
		this.getMsgType = getMsgType;
	}

	@Override
	public void setInsertType(int insertType) {
		this.insertType = insertType;
	}

	@Override
	public void setPage(int page) {
		this.page = page;
	}

	@Override
	public void setType(int type) {
		this.type = type;

	}

	@Override
	public int getError() {
		return error;
	}

	@Override
	public int getGetMsgType() {
		return this.getMsgType;
	}

	@Override
	public int getPage() {
		return this.page;
	}

	@Override
	public int getType() {
		return this.type;
	}

	public SearchTroopResult getContent() {
		return content;
	}

	public void setContent(SearchTroopResult content) {
		this.content = content;
	}


}
