/*
 * Applies a received change of a member's nickname inside a troop. InsertToDb runs the superclass
 * step with both SlothGet arguments, then acts only when error is 0 and content exists. It
 * rewrites that user's entry in the Troop's member map, falling back to "无名" for a blank name. It
 * also rebuilds the stored nickname string, raises reserve1 to troop_version_id when that is
 * lower, saves the troop and updates the matching TroopMember row. troop_version_id is the version
 * sent in the parcel, while the version getters and setters use the inherited version_id.
 * isNeedUpdateVersion defaults to false here.
 */
package com.fenvirel.im.chat.recvbodys.get;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.exception.DatabaseException;
import com.fenvirel.im.table.Troop;
import com.fenvirel.im.table.TroopMember;

import app.util2.CommonUtils;

/**
 * 群聊中修改群昵称
 */
public class AlterRemarkInTroopRecv extends MessageGetBody implements
        Parcelable {
    private int type = 9056;

    // 返回给客户端的内容
    private AlterRemarkInTroopResult content = null;

    /**
     * Sentinel error kept until the real code is set; InsertToDb does nothing unless it is exactly
     * 0.
     */
    private int error = -10000;

    private transient int insertType = 1;

    private transient int getMsgType = 1;

    /**
     * Troop version carried with this message. It is compared against the troop's reserve1, so the
     * stored value only moves forward.
     */
    private int troop_version_id;

    public transient boolean isNeedUpdateVersion = false;

    @Override
    public void InsertToDb(SlothGet s1, SlothGet s2) throws DatabaseException {
        super.InsertToDb(s1,s2);
        // 状态正常
        if (getError() == 0) {
            if (content != null) {
                Troop troop = ImDbOpera.getInstance().loadOneTroop(content.getTroop_id());

                // The member map is only touched when the troop and its map exist, the new name is
                // non-null and the user id is positive.
                if (troop != null && troop.gainMembers() != null&&content.getNew_name_in_troop() != null && content.getUser_id() > 0) {

                    // The user's old entry is removed before the new name is put under the same
                    // id.
                    if (troop.gainMembers().containsKey(content.getUser_id())) {
                        troop.gainMembers().remove(content.getUser_id());
                    }
                    // 昵称为空时使用默认名
                    content.setNew_name_in_troop(CommonUtils.isNotEmptyText(content.getNew_name_in_troop()) ? content.getNew_name_in_troop() : "无名");
                    troop.gainMembers()
                            .put(content.getUser_id(),
                                    content.getNew_name_in_troop());
                    // The nickname string is rebuilt from the map only after the put, so it
                    // reflects the new name.
                    troop.setMemberNickname(troop.gainMemberNickNames());
                    // Example: reserve1 5 and troop_version_id 7 make reserve1 7; with reserve1 9
                    // it stays 9.
                    if (troop.getReserve1() < troop_version_id) {
                        troop.setReserve1(troop_version_id);
                    }
                    ImDbOpera.getInstance().updateTroop(troop);
                }
                //修改会话成员中的昵称
                TroopMember troopMember = ImDbOpera.getInstance().loadTroopMember(content.getTroop_id(), content.getUser_id());
                if (troopMember != null) {
                    troopMember.setTroopNickname(content.getNew_name_in_troop());
                    ImDbOpera.getInstance().updateTroopMember(troopMember);
                }
            }
        }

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
    public boolean isNeedUpdateVersion() {
        return isNeedUpdateVersion;
    }

    @Override
    public void setIsNeedUpdateVersion(boolean isNeedUpdateVersion) {
        this.isNeedUpdateVersion = isNeedUpdateVersion;
    }

    public int getTroop_version_id() {
        return troop_version_id;
    }

    public void setTroop_version_id(int troop_version_id) {
        this.troop_version_id = troop_version_id;
    }

    public static class AlterRemarkInTroopResult implements Parcelable {
        private long troop_id;
        private long user_id;
        private String new_name_in_troop;

        public AlterRemarkInTroopResult() {

        }

        public static final Creator<AlterRemarkInTroopResult> CREATOR = new Creator<AlterRemarkInTroopRecv.AlterRemarkInTroopResult>() {

            public AlterRemarkInTroopResult createFromParcel(Parcel source) {

                return new AlterRemarkInTroopResult(
                        source);
            }

            public AlterRemarkInTroopResult[] newArray(int size) {

                return new AlterRemarkInTroopResult[size];
            }
        };

        /**
         * user_id is read before troop_id, in the same order writeToParcel uses; swapping only one
         * side would swap the two ids.
         */
        private AlterRemarkInTroopResult(Parcel in) {
            user_id = in.readLong();
            troop_id = in.readLong();
            new_name_in_troop = in.readString();

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(user_id);
            dest.writeLong(troop_id);
            dest.writeString(new_name_in_troop);
        }

        public String getNew_name_in_troop() {
            return new_name_in_troop;
        }

        public void setNew_name_in_troop(String new_name_in_troop) {
            this.new_name_in_troop = new_name_in_troop;
        }

        public long getTroop_id() {
            return troop_id;
        }

        public void setTroop_id(long troop_id) {
            this.troop_id = troop_id;
        }

        public long getUser_id() {
            return user_id;
        }

        public void setUser_id(long user_id) {
            this.user_id = user_id;
        }
    }

    public AlterRemarkInTroopRecv() {

    }

    /**
     * Reads type, error, troop_version_id, content and uuid in the order writeToParcel writes
     * them.
     */
    private AlterRemarkInTroopRecv(Parcel source) {
        type = source.readInt();
        error = source.readInt();
        troop_version_id = source.readInt();
        content = (AlterRemarkInTroopResult) source
                .readParcelable(AlterRemarkInTroopResult.class
                        .getClassLoader());
        uuid = source.readString();
    }

    @Override
    public int getInsertType() {
        return insertType;
    }

    @Override
    public void setInsertType(int type) {
        insertType = type;
    }

    public AlterRemarkInTroopResult getContent() {
        return content;
    }

    public void setContent(AlterRemarkInTroopResult content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(error);
        dest.writeInt(troop_version_id);
        // The nested content is written with flags 0 rather than the incoming flags.
        dest.writeParcelable(content, 0);
        dest.writeString(uuid);
    }

    public static final Creator<AlterRemarkInTroopRecv> CREATOR = new Creator<AlterRemarkInTroopRecv>() {

        @Override
        public AlterRemarkInTroopRecv createFromParcel(Parcel source) {

            return new AlterRemarkInTroopRecv(source);
        }

        @Override
        public AlterRemarkInTroopRecv[] newArray(int size) {

            return new AlterRemarkInTroopRecv[size];
        }
    };

    @Override
    public int getError() {
        return error;
    }

    @Override
    public void setError(int error) {
        this.error = error;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the inherited version_id, which is not parceled here, rather than troop_version_id.
     */
    @Override
    public int getVersion_id() {
        return version_id;
    }

    @Override
    public void setVersion_id(int version_id) {
        this.version_id = version_id;
    }

}
