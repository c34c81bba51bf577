/*
 * Paged request body with type code 9075 that asks for friend requests, with page defaulting to 1
 * and per_page to 10. Besides its own fields, the parcel also carries the inherited error, uuid,
 * insertType, getMsgType and notNullAttri, so a rebuilt copy keeps all of those values.
 */
package com.fenvirel.im.chat.sendbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;

import java.util.ArrayList;

/**
 * 获取全部好友申请
 */
public class GetAllFriRequestSend extends MessageGetBody implements
        Parcelable {
    private int type = 9075;
    private int page = 1;
    private int per_page = 10;

    public GetAllFriRequestSend() {
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPer_page() {
        return per_page;
    }

    public void setPer_page(int per_page) {
        this.per_page = per_page;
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
    public int describeContents() {
        return 0;
    }

    private GetAllFriRequestSend(Parcel parcel) {
        type = parcel.readInt();
        page = parcel.readInt();
        per_page = parcel.readInt();
        // type appears a second time in the stream, right after per_page, because writeToParcel
        // writes it twice. This second read sets the final value. Dropping either that write or
        // this read would shift error, uuid and every value after them.
        type = parcel.readInt();
        error = parcel.readInt();
        uuid = parcel.readString();
        insertType = parcel.readInt();
        getMsgType = parcel.readInt();
        // notNullAttri goes through Java serialization and is cast to a raw ArrayList with no
        // check on its elements.
        notNullAttri = (ArrayList) parcel.readSerializable();
    }

    /**
     * 序列化
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(type);
        parcel.writeInt(page);
        parcel.writeInt(per_page);
        parcel.writeInt(type);
        parcel.writeInt(error);
        parcel.writeString(uuid);
        parcel.writeInt(insertType);
        parcel.writeInt(getMsgType);
        parcel.writeSerializable(notNullAttri);
    }

    public static final Parcelable.Creator<GetAllFriRequestSend> CREATOR = new Parcelable.Creator<GetAllFriRequestSend>() {

        @Override
        public GetAllFriRequestSend createFromParcel(Parcel source) {
            return new GetAllFriRequestSend(source);
        }

        @Override
        public GetAllFriRequestSend[] newArray(int size) {
            return new GetAllFriRequestSend[size];
        }
    };
}
