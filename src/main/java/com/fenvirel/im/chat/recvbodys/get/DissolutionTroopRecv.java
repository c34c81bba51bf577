/*
 * Represents a pushed notice that a troop has been dissolved. When it is stored, InsertToDb lets
 * the base class save the message and then deletes the local troop record if troop_id is positive.
 * The public flags default to sending a broadcast, showing a notification and updating the cache,
 * but not to a version update; each flag can be changed through its setter. gainBroadCastIntent
 * announces the troop id on the troop-update action. gainNotificationContent builds a title and
 * body from string resources plus troop_name.
 */
package com.fenvirel.im.chat.recvbodys.get;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.NotificationContent;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.exception.DatabaseException;
import com.fenvirel.synchfun.R;

public class DissolutionTroopRecv extends MessageGetBody implements Parcelable {
    /**
     * 请求类型
     */
    private int type = 8025;

    public int getType() {
        return type;
    }

    /**
     * troop_id is the key for both the database deletion and the broadcast extra.
     */
    private long troop_id;

    public long getTroop_id() {
        return troop_id;
    }

    public void setTroop_id(long troop_id) {
        this.troop_id = troop_id;
    }

    private String troop_name;

    public String getTroop_name() {
        return troop_name;
    }

    public void setTroop_name(String troop_name) {
        this.troop_name = troop_name;
    }

    private int troop_version_id;

    public int getTroop_version_id() {
        return troop_version_id;
    }

    public void setTroop_version_id(int troop_version_id) {
        this.troop_version_id = troop_version_id;
    }

    /**
     * Transient, so these routing values stay out of Java serialization and out of the parcel.
     * They reset to 1 and 2 in every new instance, including one built from a parcel.
     */
    private transient int insertType = 1;

    private transient int getMsgType = 2;

    /**
     * Unlike the other flags this one starts false, so no version update is requested unless
     * setIsNeedUpdateVersion(true) is called.
     */
    public transient boolean isNeedUpdateVersion = false;

    public transient boolean isNeedNotification = true;

    public transient boolean isNeedSendBrodCast = true;

    public transient boolean isNeedUpdateCache = true;

    @Override
    public boolean isNeedUpdateVersion() {
        return isNeedUpdateVersion;
    }

    @Override
    public boolean isNeedNotification() {
        return isNeedNotification;
    }

    @Override
    public boolean isNeedSendBrodCast() {
        return isNeedSendBrodCast;
    }

    @Override
    public boolean isNeedUpdateCache() {
        return isNeedUpdateCache;
    }

    /**
     * version_id is an inherited field; this class neither parcels nor derives it.
     */
    @Override
    public int getVersion_id() {
        return version_id;
    }

    @Override
    public int getInsertType() {
        return insertType;
    }

    @Override
    public int getGetMsgType() {
        return getMsgType;
    }

    @Override
    public void setInsertType(int insertType) {
        this.insertType = insertType;
    }

    @Override
    public void setGetMsgType(int getMsgType) {
        this.getMsgType = getMsgType;
    }

    @Override
    public void setIsNeedUpdateVersion(boolean isNeedUpdateVersion) {
        this.isNeedUpdateVersion = isNeedUpdateVersion;
    }

    @Override
    public void setIsNeedNotification(boolean isNeedNotification) {
        this.isNeedNotification = isNeedNotification;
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
    public void setVersion_id(int version_id) {
        this.version_id = version_id;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void InsertToDb(SlothGet getData) throws DatabaseException {
        super.InsertToDb(getData);
        // Zero, the default when the id was never set, skips the deletion, and so does any
        // negative id.
        if (troop_id > 0) {
            ImDbOpera.getInstance().deleteTroop(troop_id, true);
        }
    }


    @Override
    public Intent gainBroadCastIntent() {
        // The extras carry the troop id as a long and the message type, so receivers on the
        // troop-update action get both.
        Intent intent = new Intent(SlothChat.getInstance().getTroopUpdateBroAction());
        intent.putExtra("id", this.troop_id);
        intent.putExtra("type", this.getType());
        return intent;
    }

    @Override
    public NotificationContent gainNotificationContent() {
        // Starts from the base class's notification and replaces only its title and text.
        // setContent is chained on the value that setTitle returns.
        NotificationContent notificationContent = super.gainNotificationContent();
        notificationContent.setTitle(SlothChat.getInstance().getAppContext().getString(R.string.troop_dissolved_title))
                .setContent(
                        troop_name + SlothChat.getInstance().getAppContext().getString(R.string.troop_dissolved_suffix)
                );
        return notificationContent;
    }

    public DissolutionTroopRecv() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes six values in the order type, troop_id, troop_name, troop_version_id, error,
        // uuid, and the private constructor must read them in the same order. error and uuid are
        // inherited fields.
        out.writeInt(type);
        out.writeLong(troop_id);
        out.writeString(troop_name);
        out.writeInt(troop_version_id);
        out.writeInt(error);
        out.writeString(uuid);
    }

    public static final Parcelable.Creator<DissolutionTroopRecv> CREATOR
            = new Parcelable.Creator<DissolutionTroopRecv>() {
        public DissolutionTroopRecv createFromParcel(Parcel in) {
            return new DissolutionTroopRecv(in);
        }

        public DissolutionTroopRecv[] newArray(int size) {
            return new DissolutionTroopRecv[size];
        }
    };

    private DissolutionTroopRecv(Parcel in) {
        type = in.readInt();
        troop_id = in.readLong();
        troop_name = in.readString();
        troop_version_id = in.readInt();
        error = in.readInt();
        uuid = in.readString();
    }

}
