/*
 * Request body with type code 9077 that names a troop by troop_id and carries new content text
 * plus a tag, passed along as a Parcelable. The two constants are the tag values a caller picks
 * from, but nothing in the class checks that tag is one of them. Serialization writes type,
 * troop_id, content, tag, error and uuid in that order, and the private constructor reads the same
 * sequence back.
 */
package com.fenvirel.im.chat.sendbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;

/**
 * 修改群简介或群名称
 */
public class AlterTroopInfoSend extends MessageGetBody implements Parcelable {
    /**
     * Values meant for tag. setTag accepts any int, so other numbers go into the parcel unchanged.
     */
    public static final int ALTER_TROOP_NAME = 0;
    public static final int ALTER_TROOP_INTRO = 1;
    private int type = 9077;
    private long troop_id;
    private String content;
    private int tag;

    public AlterTroopInfoSend() {
    }

    public long getTroop_id() {
        return troop_id;
    }

    public void setTroop_id(long troop_id) {
        this.troop_id = troop_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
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

    private AlterTroopInfoSend(Parcel parcel) {
        type = parcel.readInt();
        troop_id = parcel.readLong();
        content = parcel.readString();
        tag = parcel.readInt();
        error = parcel.readInt();
        uuid = parcel.readString();
    }

    /**
     * 序列化
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // troop_id goes out as a long and tag as an int, so the constructor must use readLong and
        // readInt at the same positions.
        parcel.writeInt(type);
        parcel.writeLong(troop_id);
        parcel.writeString(content);
        parcel.writeInt(tag);
        parcel.writeInt(error);
        parcel.writeString(uuid);
    }

    public static final Parcelable.Creator<AlterTroopInfoSend> CREATOR = new Parcelable.Creator<AlterTroopInfoSend>() {

        @Override
        public AlterTroopInfoSend createFromParcel(Parcel source) {
            return new AlterTroopInfoSend(source);
        }

        @Override
        public AlterTroopInfoSend[] newArray(int size) {
            return new AlterTroopInfoSend[size];
        }
    };

}
