/*
 * Holds the type 9006 reply to a friend request attempt, with two status codes a caller can
 * compare against the error. The error field is inherited from MessageGetBody, since it is not
 * declared here. A Parcel copy carries error, type and uuid.
 */
package com.fenvirel.im.chat.recvbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;

/**
 * type：9006
 * 申请加好友（尝试加好友）从服务器返回来的json
 */
public class RequestAddFriRecv extends MessageGetBody implements Parcelable {
    public static final Creator<RequestAddFriRecv> CREATOR = new Creator<RequestAddFriRecv>() {
        @Override
        public RequestAddFriRecv createFromParcel(Parcel source) {
            return new RequestAddFriRecv(source);
        }

        @Override
        public RequestAddFriRecv[] newArray(int size) {
            return new RequestAddFriRecv[size];
        }
    };
    private int type = 9006;
    /**
     * Transient, so these settings are not written to the Parcel and come back as 0 and 1 in a
     * copy.
     */
    private transient int insertType = 0;
    private transient int getMsgType = 1;

    /**
     * 对方已经向你发送过验证请求了，不要再次发送
     */
    transient public static final int MSG_RECV_HAD_SENDED = 111;

    /**
     * 对方已经是你的好友了
     */
    transient public static final int MSG_RECV_IS_FRIEND = 108;


    /**
     * Error is read before type, the reverse of the sibling bodies, and must keep matching
     * writeToParcel.
     */
    private RequestAddFriRecv(Parcel source) {
        error = source.readInt();
        type = source.readInt();
        uuid = source.readString();
    }

    public RequestAddFriRecv() {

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
    public int getGetMsgType() {
        return getMsgType;
    }


    @Override
    public void setGetMsgType(int getMsgType) {
        this.getMsgType = getMsgType;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order error, type, uuid, which the Parcel constructor reads back in the
        // same sequence.
        dest.writeInt(error);
        dest.writeInt(type);
        dest.writeString(uuid);
    }
}
