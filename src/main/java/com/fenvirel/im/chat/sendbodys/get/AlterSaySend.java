/*
 * Request body with type code 9031 that carries a new say_say_content text and moves between
 * Android components as a Parcelable. The parcel holds type, say_say_content, the inherited error
 * and uuid in that order, and the private constructor reads them back in the same order.
 * insertType starts at 1, and InsertToDb is overridden with an empty body, so a call to it writes
 * nothing.
 */
package com.fenvirel.im.chat.sendbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.exception.DatabaseException;

/**
 * 修改个人说说
 */
public class AlterSaySend extends MessageGetBody implements Parcelable {
    private int type = 9031;
    private String say_say_content;
    /**
     * Transient and never parcelled, so a copy rebuilt by CREATOR gets the initializer value 1
     * again instead of any value set through setInsertType.
     */
    private transient int insertType = 1;

    public AlterSaySend() {
    }

    public String getSay_say_content() {
        return say_say_content;
    }

    public void setSay_say_content(String say_say_content) {
        this.say_say_content = say_say_content;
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

    /**
     * 反序列化
     *
     * @param parcel
     */
    private AlterSaySend(Parcel parcel) {
        // Each read must match writeToParcel field for field. Reading error and uuid in the other
        // order would shift every later value out of place.
        type = parcel.readInt();
        say_say_content = parcel.readString();
        error = parcel.readInt();
        uuid = parcel.readString();
    }

    /**
     * 序列化
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(type);
        parcel.writeString(say_say_content);
        parcel.writeInt(error);
        parcel.writeString(uuid);
    }

    public static final Parcelable.Creator<AlterSaySend> CREATOR = new Parcelable.Creator<AlterSaySend>() {

        @Override
        public AlterSaySend createFromParcel(Parcel source) {
            return new AlterSaySend(source);
        }

        @Override
        public AlterSaySend[] newArray(int size) {
            return new AlterSaySend[size];
        }
    };

}
