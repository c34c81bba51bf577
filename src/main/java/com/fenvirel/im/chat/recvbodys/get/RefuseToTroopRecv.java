/*
 * Holds the type 9050 reply to a refused troop join. It carries an error code and settings for how
 * the message is inserted and fetched. It has no database step of its own, and a Parcel copy
 * carries type, error and uuid.
 */
package com.fenvirel.im.chat.recvbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;

/**
 拒绝加群请求类
 */
public class RefuseToTroopRecv extends MessageGetBody implements Parcelable {


    public static final Creator<RefuseToTroopRecv> CREATOR = new Creator<RefuseToTroopRecv>() {
        @Override
        public RefuseToTroopRecv createFromParcel(Parcel source) {
            return new RefuseToTroopRecv(source);
        }

        @Override
        public RefuseToTroopRecv[] newArray(int size) {
            return new RefuseToTroopRecv[size];
        }
    };

    private int type = 9050;
    private int error = -10000;
    /**
     * Public and transient, so other code may set them directly, and they are not written to the
     * Parcel.
     */
    public transient int insertType = 0;
    public transient int getMsgType = 1;

    public RefuseToTroopRecv() {

    }

    /**
     * Order must match writeToParcel: type, error, then uuid.
     */
    private RefuseToTroopRecv(Parcel source) {
        type = source.readInt();
        error = source.readInt();
        uuid = source.readString();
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

    @Override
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

    /**
     * The two transient fields are not written, so a copy made from a Parcel has them reset to 0
     * and 1.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(error);
        dest.writeString(uuid);
    }
}
