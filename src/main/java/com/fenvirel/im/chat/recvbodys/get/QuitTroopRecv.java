/*
 * Handles the type 9058 reply to quitting a troop. It removes the troop locally and builds the
 * broadcast that tells the rest of the app about the change. InsertToDb runs the base class step
 * and then deletes the troop when error is 0 or 1112 and troop_id is positive. gainBroadCastIntent
 * puts the troop id and message type under the troop update action from SlothChat. A Parcel
 * carries type, error, troop_id, version_id and uuid in that order.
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

public class QuitTroopRecv extends MessageGetBody implements Parcelable {

    private int type = 9058;
    private int error = -10000;
    private long troop_id;
    private int version_id;
    /**
     * Transient fields stay out of Java serialization and the Parcel, so a copy made from a Parcel
     * starts with these defaults.
     */
    private transient int insertType=1;
    private transient int getMsgType = 1;
    public transient boolean isNeedUpdateVersion = true;

    /**
     * Reads in the same order writeToParcel writes, and the two must change together.
     */
    private QuitTroopRecv(Parcel source) {
        type = source.readInt();
        error = source.readInt();
        troop_id = source.readLong();
        version_id = source.readInt();
        uuid = source.readString();
    }

    public QuitTroopRecv(){

    }

    public static final Creator<QuitTroopRecv> CREATOR = new Creator<QuitTroopRecv>() {
        @Override
        public QuitTroopRecv createFromParcel(Parcel source) {
            return new QuitTroopRecv(source);
        }

        @Override
        public QuitTroopRecv[] newArray(int size) {
            return new QuitTroopRecv[size];
        }
    };

    @Override
    public void InsertToDb(SlothGet sg, SlothGet sl) throws DatabaseException {
        super.InsertToDb(sg, sl);
        // Error code 1112 is accepted the same as 0. The default -10000 fails this test, so
        // nothing is deleted until error has been set.
        if ((this.error == 0 || this.error == 1112) && this.troop_id > 0) {
            ImDbOpera.getInstance().deleteTroop(this.troop_id, true);
        }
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

    @Override
    public Intent gainBroadCastIntent() {
        Intent itt = new Intent(SlothChat.getInstance().getTroopUpdateBroAction());
        itt.putExtra("id", troop_id);
        itt.putExtra("type", getType());
        return itt;
    }

    public long getTroop_id() {
        return troop_id;
    }

    public void setTroop_id(long troop_id) {
        this.troop_id = troop_id;
    }

    @Override
    public int getType() {
        return type;
    }

    public int getVersion_id() {
        return version_id;
    }

    @Override
    public void setVersion_id(int version_id) {
        this.version_id = version_id;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    public int getError() {
        return error;
    }

    @Override
    public void setIsNeedUpdateVersion(boolean isNeedUpdateVersion) {
        this.isNeedUpdateVersion = isNeedUpdateVersion;
    }

    @Override
    public boolean isNeedUpdateVersion() {
        return isNeedUpdateVersion;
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
        dest.writeInt(type);
        dest.writeInt(error);
        dest.writeLong(troop_id);
        dest.writeInt(version_id);
        dest.writeString(uuid);
    }
}
