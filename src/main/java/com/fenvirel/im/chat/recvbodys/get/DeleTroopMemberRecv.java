/*
 * Handles a notice that a member left or was removed from a troop by deleting that member's row
 * locally. InsertToDb runs the base-class step first. Then, only for an error-free message with
 * positive troop and member ids, it asks ImDbOpera to delete the member and passes the troop
 * version along. The message travels as a Parcelable with matching write and read orders.
 */
package com.fenvirel.im.chat.recvbodys.get;

import app.util2.Logger;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.exception.DatabaseException;

public class DeleTroopMemberRecv extends MessageGetBody implements Parcelable {
    private int type = 9068;
    /**
     * Starts at -10000, so a message whose error was never set fails the check in InsertToDb and
     * deletes nothing.
     */
    private int error = -10000;
    private long troop_id;
    private long member_id;
    private int troop_version_id;

    public transient  int insertType = 1;
    public transient  int getMsgType = 1;
    /**
     * Transient and unparcelled; a copy rebuilt by CREATOR reports insertType 1, getMsgType 1 and
     * isNeedUpdateVersion false.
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

    public long getMember_id() {
        return member_id;
    }

    public void setMember_id(long member_id) {
        this.member_id = member_id;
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

    public DeleTroopMemberRecv() {
    }

    public void InsertToDb(SlothGet beIncreGet, SlothGet lastAllMsgInsertGet) throws DatabaseException {
        // Called outside the try block, so a DatabaseException from the base step still reaches
        // the caller, while anything thrown by the delete below is only logged.
        super.InsertToDb(beIncreGet,lastAllMsgInsertGet);
        try {
            if (error != 0 || troop_id <= 0 || member_id <= 0)
                return;
            // Version handling is left to deleteTroopMember, which receives troop_version_id
            // together with the two ids.
            ImDbOpera.getInstance().deleteTroopMember(troop_id,member_id,troop_version_id);
        }catch (Exception e){
            e.printStackTrace();
            // Because the exception stops here, the caller sees a normal return even when the
            // member row was not deleted.
            Logger.log("sloth, 后台进程删除群友异常！");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes type, error, troop_id, member_id, troop_version_id, uuid; the private constructor
        // reads the same six in the same order.
        dest.writeInt(type);
        dest.writeInt(error);
        dest.writeLong(troop_id);
        dest.writeLong(member_id);
        dest.writeInt(troop_version_id);
        dest.writeString(uuid);
    }

    private DeleTroopMemberRecv(Parcel in) {
        type      = in.readInt();
        error     = in.readInt();
        troop_id  = in.readLong();
        member_id = in.readLong();
        troop_version_id = in.readInt();
        uuid = in.readString();
    }

    public static final Creator<DeleTroopMemberRecv> CREATOR = new Creator<DeleTroopMemberRecv>() {
        @Override
        public DeleTroopMemberRecv createFromParcel(Parcel in) {
            return new DeleTroopMemberRecv(in);
        }

        @Override
        public DeleTroopMemberRecv[] newArray(int size) {
            return new DeleTroopMemberRecv[size];
        }
    };
}
