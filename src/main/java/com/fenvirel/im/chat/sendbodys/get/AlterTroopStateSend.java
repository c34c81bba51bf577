/*
 * Request body with type code 9083 that pairs a troop_id with a tag and an int value, moved as a
 * Parcelable. Its setError and getError overrides simply write and read the inherited error field.
 * Only type, troop_id, tag, value and uuid cross the parcel, in that order. Because error is not
 * written, a copy built by CREATOR does not carry the error set on the original.
 */
package com.fenvirel.im.chat.sendbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;

/**
 * 修改群状态
 */
public class AlterTroopStateSend extends MessageGetBody implements Parcelable {
    private int type = 9083;
    private long troop_id;
    private int tag;
    private int value;

    public AlterTroopStateSend() {
    }

    public long getTroop_id() {
        return troop_id;
    }

    public void setTroop_id(long troop_id) {
        this.troop_id = troop_id;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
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

    /**
     * Stores straight into the inherited error field with no checks. The value stays local to this
     * instance because writeToParcel leaves it out.
     */
    @Override
    public void setError(int error) {
        this.error = error;
    }

    @Override
    public int getError() {
        return error;
    }

    /**
     * Reads the five parcelled values in write order and leaves error untouched.
     */
    private AlterTroopStateSend(Parcel parcel) {
        type = parcel.readInt();
        troop_id = parcel.readLong();
        tag = parcel.readInt();
        value = parcel.readInt();
        uuid = parcel.readString();
    }

    /**
     * 序列化
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(type);
        parcel.writeLong(troop_id);
        parcel.writeInt(tag);
        parcel.writeInt(value);
        parcel.writeString(uuid);
    }

    public static final Parcelable.Creator<AlterTroopStateSend> CREATOR = new Parcelable.Creator<AlterTroopStateSend>() {

        @Override
        public AlterTroopStateSend createFromParcel(Parcel source) {
            return new AlterTroopStateSend(source);
        }

        @Override
        public AlterTroopStateSend[] newArray(int size) {
            return new AlterTroopStateSend[size];
        }
    };
}
