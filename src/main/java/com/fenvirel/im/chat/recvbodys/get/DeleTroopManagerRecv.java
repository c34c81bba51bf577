/*
 * Applies a notice that a manager was removed from a troop to the locally stored troop. InsertToDb
 * always runs the base-class step first. It then acts only for an error-free message with positive
 * troop and manager ids, whose troop is stored locally and lists that manager. In that case it
 * drops the manager's id, rewrites the stored manager id string and raises the troop version
 * before saving. The parcel write and read orders are kept identical.
 */
package com.fenvirel.im.chat.recvbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.exception.DatabaseException;
import com.fenvirel.im.table.Troop;

public class DeleTroopManagerRecv extends MessageGetBody implements Parcelable {
    private int type = 9066;
    /**
     * Starts at -10000 rather than 0, so a message whose error was never filled in fails the check
     * in InsertToDb and changes nothing.
     */
    private int error = -10000;
    private long troop_id;
    private long manager_id;
    private int troop_version_id;

    public transient  int insertType = 1;
    public transient  int getMsgType = 1;
    /**
     * Transient, unparcelled flags: a copy rebuilt by CREATOR comes back with insertType 1,
     * getMsgType 1 and isNeedUpdateVersion false.
     */
    public transient boolean isNeedUpdateVersion = false;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public long getTroop_id() {
        return troop_id;
    }

    public void setTroop_id(long troop_id) {
        this.troop_id = troop_id;
    }

    public long getManager_id() {
        return manager_id;
    }

    public void setManager_id(long manager_id) {
        this.manager_id = manager_id;
    }

    public int getVersion_id() {
        return version_id;
    }

    public void setVersion_id(int version_id) {
        this.version_id = version_id;
    }

    public int getInsertType() {
        return insertType;
    }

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

    public boolean isNeedUpdateVersion() {
        return isNeedUpdateVersion;
    }

    public void setIsNeedUpdateVersion(boolean isNeedUpdateVersion) {
        this.isNeedUpdateVersion = isNeedUpdateVersion;
    }

    public int getTroop_version_id() {
        return troop_version_id;
    }

    public void setTroop_version_id(int troop_version_id) {
        this.troop_version_id = troop_version_id;
    }

    public DeleTroopManagerRecv() {
    }

    public void InsertToDb(SlothGet beIncreGet, SlothGet lastAllMsgInsertGet) throws DatabaseException {
        // The base step runs before any of the checks below, so it happens even for failed
        // messages or unknown troops.
        super.InsertToDb(beIncreGet,lastAllMsgInsertGet);
        if (error != 0 || troop_id <= 0 || manager_id <= 0)
            return;
        Troop troop = ImDbOpera.getInstance().loadOneTroop(troop_id);
        // Returns quietly, leaving the row unchanged, when the troop is not stored locally or the
        // id is not one of its managers.
        if (troop == null || !troop.gainIsTroopManager(manager_id))
            return;
        //### 把该管理员从管理员列表中删除
        int size = troop.gainTroopManagerIds().size();
        // Only the first matching id is removed; break stops the scan right after remove shifts
        // the later entries left.
        for (int i = 0; i < size; i++) {
            if (manager_id == troop.gainTroopManagerIds().get(i)){
                troop.gainTroopManagerIds().remove(i);
                break;
            }
        }
        // The id string is rebuilt after the removal so the saved column matches the shortened
        // list.
        troop.setManagerId(troop.gainTroopManagerIdsStr());
        // The version only moves forward: stored 7 with message 9 becomes 9, while stored 7 with
        // message 5 stays 7.
        if (troop.getReserve1() < troop_version_id){  // 增量更新版本
            troop.setReserve1(troop_version_id);
        }
        ImDbOpera.getInstance().updateTroop(troop);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes type, error, troop_id, manager_id, troop_version_id, uuid; the private
        // constructor must read them in this same order.
        dest.writeInt(type);
        dest.writeInt(error);
        dest.writeLong(troop_id);
        dest.writeLong(manager_id);
        dest.writeInt(troop_version_id);
        dest.writeString(uuid);
    }

    private DeleTroopManagerRecv(Parcel in) {
        type      = in.readInt();
        error     = in.readInt();
        troop_id  = in.readLong();
        manager_id = in.readLong();
        troop_version_id = in.readInt();
        uuid = in.readString();
    }

    public static final Creator<DeleTroopManagerRecv> CREATOR = new Creator<DeleTroopManagerRecv>() {
        @Override
        public DeleTroopManagerRecv createFromParcel(Parcel in) {
            return new DeleTroopManagerRecv(in);
        }

        @Override
        public DeleTroopManagerRecv[] newArray(int size) {
            return new DeleTroopManagerRecv[size];
        }
    };
}
