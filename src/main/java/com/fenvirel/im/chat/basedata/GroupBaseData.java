/*
 * Pairs a group id and a stored member count with a list of FriendBaseData members, and flattens
 * all of it into a Parcel. The list is written as a typed list, so each element goes through
 * FriendBaseData's own writeToParcel and is rebuilt with its CREATOR.
 */
package com.fenvirel.im.chat.basedata;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;
import java.util.List;

public class GroupBaseData implements Parcelable{
	private int group_id;
	/**
	 * Set independently of group_member; nothing here keeps it equal to the list's size.
	 */
	private int group_number = 0;
	private List<FriendBaseData>	group_member = new LinkedList<FriendBaseData>(); 
	
	public GroupBaseData() {
		super();
	}

	private GroupBaseData(Parcel in) {
		super();
		group_id = in.readInt();
		group_number = in.readInt();
		// Appends into the LinkedList created by the field initializer, which has already run when
		// this body executes.
		in.readTypedList(group_member, FriendBaseData.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public int getGroup_id() {
		return group_id;
	}
	public List<FriendBaseData> getGroup_member() {
		return group_member;
	}
	public int getGroup_number() {
		return group_number;
	}
	public void setGroup_id(int group_id) {
		this.group_id = group_id;
	}
	public void setGroup_member(List<FriendBaseData> group_member) {
		this.group_member = group_member;
	}
	public void setGroup_number(int group_number) {
		this.group_number = group_number;
	}

	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeInt(group_id);
		dest.writeInt(group_number);
		dest.writeTypedList(group_member);
	}
	
	public static final Parcelable.Creator<GroupBaseData> CREATOR = new Parcelable.Creator<GroupBaseData>() {
		@Override
		public GroupBaseData createFromParcel(Parcel source) {
			return new GroupBaseData(source);
		}

		@Override
		public GroupBaseData[] newArray(int size) {
			return new GroupBaseData[size];
		}
	};

}
