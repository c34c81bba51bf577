/*
 * Request body with type code 9009 that names a friend by friend_id and a group by group_id, both
 * longs, moved as a Parcelable. The parcel holds only type, friend_id and group_id, so the
 * parent's uuid and error stay behind when CREATOR rebuilds it. insertType begins at 1, and
 * InsertToDb is overridden with an empty body, so a call to it stores nothing.
 */
package com.fenvirel.im.chat.sendbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.exception.DatabaseException;

/**
 * 删除好友
 */
public class DeleteFriSend extends MessageGetBody implements Parcelable {
    private int type = 9009;
    private long friend_id;
    private long group_id;

    /**
     * Transient and unparcelled, so a copy from CREATOR starts again at 1.
     */
    private transient int insertType = 1;
    public DeleteFriSend() {
    }

    public long getFriend_id() {
        return friend_id;
    }

    public void setFriend_id(long friend_id) {
        this.friend_id = friend_id;
    }

    public long getGroup_id() {
        return group_id;
    }

    public void setGroup_id(long group_id) {
        this.group_id = group_id;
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

    /**
     * 不插入
     */
    @Override
    public void InsertToDb(SlothGet get) throws DatabaseException {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads friend_id before group_id with readLong, matching the write order. Because both are
     * longs, swapping the two reads would silently exchange the ids.
     */
    private DeleteFriSend(Parcel parcel) {
        type = parcel.readInt();
        friend_id = parcel.readLong();
        group_id = parcel.readLong();
    }

    /**
     * 序列化
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(type);
        parcel.writeLong(friend_id);
        parcel.writeLong(group_id);
    }

    public static final Parcelable.Creator<DeleteFriSend> CREATOR = new Parcelable.Creator<DeleteFriSend>() {

        @Override
        public DeleteFriSend createFromParcel(Parcel source) {
            return new DeleteFriSend(source);
        }

        @Override
        public DeleteFriSend[] newArray(int size) {
            return new DeleteFriSend[size];
        }
    };
}
