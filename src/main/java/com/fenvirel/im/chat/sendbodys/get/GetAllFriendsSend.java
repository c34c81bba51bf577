/*
 * Request body with type code 9035 that carries no parameters beyond its type and uuid, sent as a
 * Parcelable with those two values in that order. insertType and getMsgType are transient fields
 * that both start at 1 and are exposed through the overridden accessors.
 */
package com.fenvirel.im.chat.sendbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;

/**
 * 获取全部好友
 */
public class GetAllFriendsSend extends MessageGetBody implements
        Parcelable {
    private int type = 9035;
    private transient int insertType = 1;
    /**
     * Public and transient. getGetMsgType and setGetMsgType read and write this field, and because
     * it is not parcelled, a copy from CREATOR starts at 1 again.
     */
    public transient int getMsgType = 1;

    public GetAllFriendsSend() {
    }
    @Override
    public int getGetMsgType() {
        return getMsgType;
    }

    @Override
    public void setGetMsgType(int is) {
        getMsgType=is;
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

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Reads type and then uuid, matching writeToParcel.
     */
    private GetAllFriendsSend(Parcel parcel) {
        type = parcel.readInt();
        uuid = parcel.readString();
    }

    /**
     * 序列化
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(type);
        parcel.writeString(uuid);
    }

    public static final Parcelable.Creator<GetAllFriendsSend> CREATOR = new Parcelable.Creator<GetAllFriendsSend>() {

        @Override
        public GetAllFriendsSend createFromParcel(Parcel source) {
            return new GetAllFriendsSend(source);
        }

        @Override
        public GetAllFriendsSend[] newArray(int size) {
            return new GetAllFriendsSend[size];
        }
    };

}
