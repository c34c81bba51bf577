/*
 * Request body with type code 9081 that asks for a troop built from a name, an intro, a troop_type
 * and a list of friend ids. Callers fill it through the setters. When left unset, troop_type
 * defaults to 2 and troop_intro to a fixed placeholder text. As a Parcelable it writes type,
 * troop_type, troop_name, troop_intro, the friends list, error and uuid, and the private
 * constructor reads them back in exactly that order. insertType and getMsgType are transient and
 * start at 0 and 1; callers reach them through the overridden accessors, not through the parcel.
 */
package com.fenvirel.im.chat.sendbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;

import java.util.ArrayList;

/**
 * 创建新讨论组
 */
public class CreateNewTroopSend extends MessageGetBody implements
        Parcelable {
    private int type = 9081;
    private int troop_type = 2;
    private String troop_name; // 群名称
    private String troop_intro = "暂无介绍"; // 群介绍
    /**
     * Held by reference: setFriends stores and getFriends returns the same list object, so changes
     * the caller makes to that list show up in this body.
     */
    private ArrayList<Long> friends; // 好友

    private transient int insertType = 0;
    public transient int getMsgType = 1;

    public CreateNewTroopSend() {
    }

    public String getTroop_name() {
        return troop_name;
    }

    public void setTroop_name(String troop_name) {
        this.troop_name = troop_name;
    }

    public String getTroop_intro() {
        return troop_intro;
    }

    public void setTroop_intro(String troop_intro) {
        this.troop_intro = troop_intro;
    }

    public int getTroop_type() {
        return troop_type;
    }

    public void setTroop_type(int troop_type) {
        this.troop_type = troop_type;
    }

    public ArrayList<Long> getFriends() {
        return friends;
    }

    public void setFriends(ArrayList<Long> friends) {
        this.friends = friends;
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
    public int getGetMsgType() {
        return getMsgType;
    }

    @Override
    public void setGetMsgType(int is) {
        getMsgType = is;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private CreateNewTroopSend(Parcel parcel) {
        type = parcel.readInt();
        troop_type = parcel.readInt();
        troop_name = parcel.readString();
        troop_intro = parcel.readString();
        // The friends list goes through Java serialization. The unchecked cast assumes the object
        // read back is the ArrayList<Long> that writeToParcel wrote at this position.
        friends = (ArrayList<Long>) parcel.readSerializable();
        error = parcel.readInt();
        uuid = parcel.readString();
    }

    /**
     * 序列化
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(type);
        parcel.writeInt(troop_type);
        parcel.writeString(troop_name);
        parcel.writeString(troop_intro);
        parcel.writeSerializable(friends);
        parcel.writeInt(error);
        parcel.writeString(uuid);
    }

    public static final Parcelable.Creator<CreateNewTroopSend> CREATOR = new Parcelable.Creator<CreateNewTroopSend>() {

        @Override
        public CreateNewTroopSend createFromParcel(Parcel source) {
            return new CreateNewTroopSend(source);
        }

        @Override
        public CreateNewTroopSend[] newArray(int size) {
            return new CreateNewTroopSend[size];
        }
    };
}
