/*
 * Turns the server's reply to a troop-creation request into local database rows. When the reply
 * has no error and carries a result, InsertToDb builds a Troop from the signed-in SlothChat user:
 * that user is the leader, the only member and the source of the head icon. It stores the member
 * row first, then the troop row, and only then hands off to the base class. gainBroadCastIntent
 * tags a troop-update broadcast with this message type and the new troop id. The outer message and
 * its nested CreateTroopResult both travel as Parcelables whose write and read orders must match
 * field for field.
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
import com.fenvirel.im.table.Troop;
import com.fenvirel.im.table.TroopMember;

import java.util.ArrayList;

public class CreateTroopRecv extends MessageGetBody implements Parcelable {

    /**
     * Defaults to 9040; the parcel constructor overwrites it with the value that was written, so a
     * rebuilt copy keeps the sender's value.
     */
    private int type = 9040;
    private int version_id;
    private int error;
    /**
     * Stays null until a result is set. InsertToDb skips all work on null, but gainBroadCastIntent
     * reads the troop id with no check, so it must only be called on a message that has content.
     */
    private CreateTroopResult content = null;

    /**
     * Transient and never parcelled, so a copy rebuilt by CREATOR runs these initializers again
     * and reports insertType 1 and getMsgType 2, even if a setter changed them before parcelling.
     */
    private transient int insertType = 1;
    private transient int getMsgType = 2;

    public transient boolean isNeedUpdateVersion = true;
    public transient boolean isNeedSendBrodCast = true;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getVersion_id() {
        return version_id;
    }

    public void setVersion_id(int version_id) {
        this.version_id = version_id;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public CreateTroopResult getContent() {
        return content;
    }

    public void setContent(CreateTroopResult content) {
        this.content = content;
    }

    /**
     * Does nothing, not even the base-class step, unless error is 0 and content is non-null; a
     * failed creation leaves both tables and the base bookkeeping untouched.
     */
    public void InsertToDb(SlothGet slothGet) throws DatabaseException {
        if (error == 0){
            if (content != null){
                Troop troop = new Troop();
                // The creator becomes leader, so SlothChat must already know the signed-in user id
                // when the reply is stored.
                troop.setLeaderId(SlothChat.getInstance().getUserId());
                troop.setTroopId(content.getNew_troop_id());
                troop.setTroopName(content.getNew_troop_name());
                troop.setType(content.getNew_troop_type());
                troop.setOpenCircle(content.getTroop_circle_state());
                troop.setReserve1(content.getTroop_version_id());  // 群的版本号
                troop.setUpdateTime(System.currentTimeMillis());
                // A one-element list: at creation the troop's only member row is the current user,
                // keyed by the new troop id.
                ArrayList<TroopMember> troopMembers = new ArrayList<>();
                TroopMember troopMember = new TroopMember();   // 一份存群成员的联系人
                troopMember.setMemberId(SlothChat.getInstance().getUserId());
                troopMember.setTroopId(content.getNew_troop_id());
                troopMembers.add(troopMember);
                // The id-to-nickname map must be filled before gainMemberIds and
                // gainMemberNickNames are read two lines below, because the troop's stored member
                // id and nickname fields come from those calls.
                troop.gainMembers().put(SlothChat.getInstance().getUserId(),SlothChat.getInstance().getUserNickname());// 一份存群头像和群成员昵称
                troop.setHeadicon(SlothChat.getInstance().getUserAvatar());
                troop.setMemberId(troop.gainMemberIds());
                troop.setMemberNickname(troop.gainMemberNickNames());
                // Member rows go in before the troop row. If either insert throws
                // DatabaseException, the method exits before super.InsertToDb, so the base step
                // runs only after both writes succeed.
                ImDbOpera.getInstance().insertOneTroopMembers(troopMembers);//群成员入库
                ImDbOpera.getInstance().insertOneTroop(troop);
                super.InsertToDb(slothGet);
            }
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
    public Intent gainBroadCastIntent() {
        // Receivers must listen for the troop-update action that SlothChat supplies; the extras
        // carry type 9040 and the new troop id as a long.
        Intent intent = new Intent(SlothChat.getInstance().getTroopUpdateBroAction());
        intent.putExtra("type",getType());
        intent.putExtra("id",content.getNew_troop_id());
        return intent;
    }

    public CreateTroopRecv() {
    }

    private static class CreateTroopResult implements Parcelable {
        private long new_troop_id;
        private String new_troop_name;
        private int new_troop_type;
        private int troop_circle_state;  //群动态状态
        private int troop_version_id;   //版本号

        public int getTroop_version_id() {
            return troop_version_id;
        }

        public void setTroop_version_id(int troop_version_id) {
            this.troop_version_id = troop_version_id;
        }

        public long getNew_troop_id() {
            return new_troop_id;
        }

        public void setNew_troop_id(long new_troop_id) {
            this.new_troop_id = new_troop_id;
        }

        public String getNew_troop_name() {
            return new_troop_name;
        }

        public void setNew_troop_name(String new_troop_name) {
            this.new_troop_name = new_troop_name;
        }

        public int getNew_troop_type() {
            return new_troop_type;
        }

        public void setNew_troop_type(int new_troop_type) {
            this.new_troop_type = new_troop_type;
        }

        public int getTroop_circle_state() {
            return troop_circle_state;
        }

        public void setTroop_circle_state(int troop_circle_state) {
            this.troop_circle_state = troop_circle_state;
        }

        public CreateTroopResult() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order is long, string, int, int, int and must match the private
            // constructor below; a new field has to be appended to both at the same position.
            dest.writeLong(new_troop_id);
            dest.writeString(new_troop_name);
            dest.writeInt(new_troop_type);
            dest.writeInt(troop_circle_state);
            dest.writeInt(troop_version_id);
        }

        private CreateTroopResult(Parcel in) {
            new_troop_id = in.readLong();
            new_troop_name = in.readString();
            new_troop_type = in.readInt();
            troop_circle_state = in.readInt();
            troop_version_id = in.readInt();
        }

        public static final Creator<CreateTroopResult> CREATOR = new Creator<CreateTroopResult>() {
            @Override
            public CreateTroopResult createFromParcel(Parcel in) {
                return new CreateTroopResult(in);
            }

            @Override
            public CreateTroopResult[] newArray(int size) {
                return new CreateTroopResult[size];
            }
        };
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel order is type, error, version_id, content, uuid, which differs from the field
        // declaration order; the private constructor reads exactly this order, so the two must
        // change together.
        dest.writeInt(type);
        dest.writeInt(error);
        dest.writeInt(version_id);
        dest.writeParcelable(content,0);
        dest.writeString(uuid);
    }

    private CreateTroopRecv(Parcel in) {
        type      = in.readInt();
        error      = in.readInt();
        version_id = in.readInt();
        // CreateTroopResult's own class loader is passed so the nested type can be resolved while
        // unmarshalling.
        content = in.readParcelable(CreateTroopResult.class.getClassLoader());
        uuid = in.readString();
    }

    public static final Creator<CreateTroopRecv> CREATOR = new Creator<CreateTroopRecv>() {
        @Override
        public CreateTroopRecv createFromParcel(Parcel in) {
            return new CreateTroopRecv(in);
        }

        @Override
        public CreateTroopRecv[] newArray(int size) {
            return new CreateTroopRecv[size];
        }
    };
}
