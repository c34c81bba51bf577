/*
 * Handles a notice that a friendship was deleted by removing the friend's contact locally and
 * describing a contact-update broadcast. InsertToDb runs the base-class step, then, for a positive
 * friend_id, loads the contact, sets its type to 3 and passes it to deleteContact. The
 * update-version, update-cache and broadcast flags all default to true and have setters, so a
 * caller can switch each off per message. Only type, friend_id and friend_name go into the parcel.
 */
package com.fenvirel.im.chat.recvbodys.get;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.exception.DatabaseException;
import com.fenvirel.im.table.Contact;

public class DeleteByFriRecv extends MessageGetBody implements Parcelable {
    /**
     *  协议号
     */
    private int type = 8005;  // 删除好友

    /**
     *  好友的id
     */
    private long friend_id;
    /**
     *  好友的用户名
     */
    private int friend_name;

    /**
     * Transient and unparcelled, so a rebuilt copy reports insertType 1 and getMsgType 2 again.
     */
    private transient int insertType = 1;
    private transient int getMsgType = 2;

    public transient boolean isNeedUpdateVersion = true;
    public transient boolean isNeedUpdateCache = true;
    public transient boolean isNeedSendBrodCast = true;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getFriend_id() {
        return friend_id;
    }

    public void setFriend_id(long friend_id) {
        this.friend_id = friend_id;
    }

    public int getFriend_name() {
        return friend_name;
    }

    public void setFriend_name(int friend_name) {
        this.friend_name = friend_name;
    }

    public void InsertToDb(SlothGet slothGet) throws DatabaseException {
        super.InsertToDb(slothGet);
        // A friend_id of 0 or below skips the lookup and delete; the base step has already run
        // either way.
        if (this.friend_id > 0){
            Contact contact = ImDbOpera.getInstance().loadOneContact(this.friend_id);
            // The type is set on the loaded contact before it is handed over, so deleteContact
            // receives the contact with type 3.
            contact.setType(3);
            ImDbOpera.getInstance().deleteContact(contact);
        }
    }

    @Override
    public boolean isNeedUpdateVersion() {
        return isNeedUpdateVersion;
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
    public void setGetMsgType(int msgType) {
        this.getMsgType = msgType;
    }

    @Override
    public void setIsNeedUpdateVersion(boolean isNeedUpdateVersion) {
        this.isNeedUpdateVersion = isNeedUpdateVersion;
    }

    @Override
    public void setIsNeedSendBrodCast(boolean isNeedSendBrodCast) {
        this.isNeedSendBrodCast = isNeedSendBrodCast;
    }

    @Override
    public void setIsNeedUpdateCache(boolean isNeedUpdateCache) {
        this.isNeedUpdateCache = isNeedUpdateCache;
    }

    @Override
    public boolean isNeedSendBrodCast() {
        return isNeedSendBrodCast;
    }

    @Override
    public boolean isNeedUpdateCache() {
        return isNeedUpdateCache;
    }

    @Override
    public Intent gainBroadCastIntent() {
        // Receivers must listen for the contact-update action from SlothChat; the extras carry the
        // friend id as a long and type 8005.
        Intent intent = new Intent(SlothChat.getInstance().getContactUpdateBroAction());
        intent.putExtra("id",getFriend_id());
        intent.putExtra("type",getType());
        return intent;
    }

    public DeleteByFriRecv() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes type, friend_id, friend_name; the private constructor reads the same three in
        // this order, and the transient flags come back as their initial values.
        dest.writeInt(type);
        dest.writeLong(friend_id);
        dest.writeInt(friend_name);
    }

    private DeleteByFriRecv(Parcel in) {
        type = in.readInt();
        friend_id = in.readLong();
        friend_name = in.readInt();
    }

    public static final Creator<DeleteByFriRecv> CREATOR = new Creator<DeleteByFriRecv>() {
        @Override
        public DeleteByFriRecv createFromParcel(Parcel in) {
            return new DeleteByFriRecv(in);
        }

        @Override
        public DeleteByFriRecv[] newArray(int size) {
            return new DeleteByFriRecv[size];
        }
    };
}
