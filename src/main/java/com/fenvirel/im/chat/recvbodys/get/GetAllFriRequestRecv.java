/*
 * Holds one page of the server's list of friend requests: the page number, the total page count
 * and the user entries. It extends GetDataList, but every list hook here is empty and
 * getRealDataList returns null, so in this code the data is reached only through getUsers. It
 * passes between components as a Parcelable, with the user list carried as a serialized ArrayList.
 */
package com.fenvirel.im.chat.recvbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.basedata.FriendBaseData;
import com.fenvirel.im.chat.recvbodys.GetDataList;

import java.util.ArrayList;
import java.util.List;

public class GetAllFriRequestRecv extends GetDataList implements Parcelable {

    private int type = 9076;

    /**
     * Starts at -10000 until setError or the parcel constructor replaces it.
     */
    private int error = -10000;

    /**
     * 页码
     */
    private int page = 0;

    /**
     * 总共多少页
     */
    private int total_page = 0;

    /**
     * 好友数据
     */
    private ArrayList<FriendBaseData> users;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getError() {
        return error;
    }

    public int getPage() {
        return page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public ArrayList<FriendBaseData> getUsers() {
        return users;
    }

    public void setError(int error) {
        this.error = error;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }

    public void setUsers(ArrayList<FriendBaseData> users) {
        this.users = users;
    }

    @Override
    public void doAfterRequestFinish() {

    }

    @Override
    public void initListObject(int size) {

    }

    @Override
    public List getRealDataList() {
        return null;
    }

    @Override
    public void reset() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(type);
        out.writeInt(error);
        out.writeInt(page);
        out.writeInt(total_page);
        // writeSerializable needs every FriendBaseData element to be Serializable, or writing the
        // parcel fails.
        out.writeSerializable(users);
        // type and error are written a second time after the list. The constructor reads both
        // copies in the same positions, so the later read overwrites the earlier one with the same
        // value.
        out.writeInt(type);
        out.writeInt(error);
        out.writeString(uuid);
    }


    public static final Parcelable.Creator<GetAllFriRequestRecv> CREATOR
            = new Parcelable.Creator<GetAllFriRequestRecv>() {
        public GetAllFriRequestRecv createFromParcel(Parcel in) {
            return new GetAllFriRequestRecv(in);
        }

        public GetAllFriRequestRecv[] newArray(int size) {
            return new GetAllFriRequestRecv[size];
        }
    };

    private GetAllFriRequestRecv(Parcel in) {
        type = in.readInt();
        error = in.readInt();
        page = in.readInt();
        total_page = in.readInt();
        // Unchecked cast: the parcel returns whatever was serialized, so the list is only as typed
        // as the writer made it.
        users = (ArrayList<FriendBaseData>) in.readSerializable();
        type = in.readInt();
        error = in.readInt();
        uuid = in.readString();
    }

    public GetAllFriRequestRecv() {
    }
}
