/*
 * Request body with type code 9039 that carries the name, intro and type for a new troop, with
 * new_troop_type defaulting to 2. It crosses Android component boundaries as a Parcelable: it
 * writes type, new_troop_name, new_troop_intro, new_troop_type, error and uuid in that order, and
 * the private constructor reads them back in the same order. insertType starts at 1, and
 * InsertToDb is overridden with an empty body, so calling it with a SlothGet has no effect here.
 */
package com.fenvirel.im.chat.sendbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.exception.DatabaseException;

/**
 * 创建新群
 */
public class CreateTroopSend extends MessageGetBody implements
        Parcelable {
    private int type = 9039;
    private String new_troop_name;
    private String new_troop_intro;
    /**
     * Used unless setNew_troop_type is called. Because this field is parcelled, a rebuilt copy
     * keeps whatever value was set before writing.
     */
    private int new_troop_type = 2;
    /**
     * Transient and outside the parcel, so it returns to 1 on a copy made by CREATOR even if
     * setInsertType changed the original.
     */
    private transient int insertType = 1;
    public CreateTroopSend() {
    }

    public String getNew_troop_name() {
        return new_troop_name;
    }

    public void setNew_troop_name(String new_troop_name) {
        this.new_troop_name = new_troop_name;
    }

    public String getNew_troop_intro() {
        return new_troop_intro;
    }

    public void setNew_troop_intro(String new_troop_intro) {
        this.new_troop_intro = new_troop_intro;
    }

    public int getNew_troop_type() {
        return new_troop_type;
    }

    public void setNew_troop_type(int new_troop_type) {
        this.new_troop_type = new_troop_type;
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

    private CreateTroopSend(Parcel parcel) {
        type = parcel.readInt();
        new_troop_name = parcel.readString();
        new_troop_intro = parcel.readString();
        new_troop_type = parcel.readInt();
        error = parcel.readInt();
        uuid = parcel.readString();
    }

    /**
     * 序列化
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(type);
        parcel.writeString(new_troop_name);
        parcel.writeString(new_troop_intro);
        parcel.writeInt(new_troop_type);
        parcel.writeInt(error);
        parcel.writeString(uuid);
    }

    public static final Parcelable.Creator<CreateTroopSend> CREATOR = new Parcelable.Creator<CreateTroopSend>() {

        @Override
        public CreateTroopSend createFromParcel(Parcel source) {
            return new CreateTroopSend(source);
        }

        @Override
        public CreateTroopSend[] newArray(int size) {
            return new CreateTroopSend[size];
        }
    };
}
