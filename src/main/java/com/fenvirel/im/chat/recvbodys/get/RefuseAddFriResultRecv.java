/*
 * Holds the type 9018 result of a friend request, with an error code and the status codes it may
 * carry. It keeps settings for how the message is inserted and fetched, and can cross Android
 * components as a Parcel. A Parcel copy holds only type and error.
 */
package com.fenvirel.im.chat.recvbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;

/**
 * type：9018
 * status状态码说明： 常用 状态码：
 * 101：无此用户 108：此用户已经是你的好友了 110：验证信息不正确 118：对方已经拒绝了你加好友的申请
 */
public class RefuseAddFriResultRecv extends MessageGetBody implements Parcelable {
    public static final Creator<RefuseAddFriResultRecv> CREATOR= new  Creator<RefuseAddFriResultRecv>(){

        @Override
        public RefuseAddFriResultRecv createFromParcel(Parcel source) {
            return new RefuseAddFriResultRecv(source);
        }

        @Override
        public RefuseAddFriResultRecv[] newArray(int size) {
            return new RefuseAddFriResultRecv[size];
        }
    };
    private int type = 9018;
    private int error = -10000;
    /**
     * Starts at 0, while the troop and friend group bodies start at 1.
     */
    transient private int insertType=0;
    transient private int getMsgType = 1;

    //状态码说明：加好友结果状态码
    transient public static final int MSG_CAN_NOT_FIND_USER = 101;   //无此用户
    /**
     * Static fields are never serialized per instance, so transient adds nothing to these
     * constants.
     */
    transient public static final int MSG_IS_FRIEND = 108;   //你们已经是好友了
    transient public static final int MSG_IS_INVALID = 110;  //验证信息不正确
    transient public static final int MSG_HAS_REFUSED = 118; //对方已拒绝你加好友

    /**
     * Only type and error are read, matching writeToParcel, so uuid is not restored in a Parcel
     * copy.
     */
    private RefuseAddFriResultRecv(Parcel source) {
        type = source.readInt();
        error = source.readInt();
    }

    public RefuseAddFriResultRecv(){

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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(error);
    }
}
