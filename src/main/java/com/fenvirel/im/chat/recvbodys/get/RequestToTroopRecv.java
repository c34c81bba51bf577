package com.fenvirel.im.chat.recvbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;

/**
 * type：9046
 * 申请加入群（9045）从服务器返回来的json
 */
public class RequestToTroopRecv extends MessageGetBody implements Parcelable {
    public static final Creator<RequestToTroopRecv> CREATOR = new Creator<RequestToTroopRecv>() {
        @Override
        public RequestToTroopRecv createFromParcel(Parcel source) {
            return new RequestToTroopRecv(source);
        }

        @Override
        public RequestToTroopRecv[] newArray(int size) {
            return new RequestToTroopRecv[size];
        }
    };
    /**
     * Declares no error field; error is the inherited one from MessageGetBody. Insert type starts
     * at 0 and is not parcelled.
     */
    private int type = 9046;
    private transient int insertType = 0;
    private transient int getMsgType = 1;


    /**
     * Unlike the other bodies, error is read before type. writeToParcel uses the same order, and
     * both must change together or type and error swap.
     */
    private RequestToTroopRecv(Parcel source) {
        error = source.readInt();
        type = source.readInt();
        uuid = source.readString();
    }

    public RequestToTroopRecv() {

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
        dest.writeInt(error);
        dest.writeInt(type);
        dest.writeString(uuid);
    }
}
