/*
 * Carries a received rename of a friend group: an AlterGroupNameResult with the group id and new
 * name, plus type, error, version and uuid fields. InsertToDb stores the message through the
 * superclass using only the first SlothGet. Then, for an incremental message that has content, it
 * loads the FriendGroup by id, sets the new name and saves it through ImDbOpera.
 * gainBroadCastIntent builds an Intent on SlothChat's friend-group-update action, carrying the
 * type and group id. The parcel layout writes type and error both before and after content, and
 * the private constructor reads them back in that same sequence.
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
import com.fenvirel.im.table.FriendGroup;

/**
 * 好友分组名称修改
 */
public class AlterGroupNameRecv extends MessageGetBody implements
        Parcelable {
    private int type = 9022;// 好友分组修改分组名称
    // 返回给客户端的内容
    private AlterGroupNameResult content;

    /**
     * Sentinel kept until setError stores the real code; it is written to the parcel.
     */
    private int error = -10000;

    /**
     * Transient and not parceled, like getMsgType and isNeedUpdateVersion, so a rebuilt copy gets
     * the defaults.
     */
    private transient int insertType = 1;

    private transient int getMsgType = 1;

    private int version_id;

    public transient boolean isNeedUpdateVersion = true;

    public AlterGroupNameRecv() {

    }

    /**
     * Mirrors writeToParcel step for step. The repeated type and error reads consume the pair
     * written after content; skipping them would shift the uuid read onto the wrong bytes.
     */
    private AlterGroupNameRecv(Parcel in) {
        type = in.readInt();
        error = in.readInt();
        version_id = in.readInt();
        content = in
                .readParcelable(AlterGroupNameResult.class
                        .getClassLoader());
        type = in.readInt();
        error = in.readInt();
        uuid = in.readString();
    }

    @Override
    public void InsertToDb(SlothGet s1, SlothGet s2) throws DatabaseException {
        super.InsertToDb(s1);
        //分组名称
        if (isIncrementMsg()&&content!=null) {
            FriendGroup oneFriendGroup = ImDbOpera.getInstance().getOneFriendGroup(content.group_id);
            oneFriendGroup.setGroupName(content.group_new_name);
            ImDbOpera.getInstance().updateFriendGroup(oneFriendGroup);
        }
    }

    /**
     * Gives 0 when content is null; gainBroadCastIntent relies on this for its "id" extra.
     */
    public long getGroupId() {
        if (content == null) {
            return 0;
        }
        return content.group_id;
    }

    /**
     * Returns null, not an empty string, when there is no content.
     */
    public String getGroupNewName() {
        if (content == null) {
            return null;
        }
        return content.group_new_name;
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

    public static class AlterGroupNameResult implements Parcelable {
        public long group_id;
        /**
         * Has no default value, so it may be null both on a new result and after unparceling.
         */
        public String group_new_name;

        public AlterGroupNameResult() {
        }

        private AlterGroupNameResult(Parcel in) {
            group_id = in.readLong();
            group_new_name = in.readString();

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // group_id comes first, then the name, matching the private constructor.
            dest.writeLong(group_id);
            dest.writeString(group_new_name);
        }

        public static final Parcelable.Creator<AlterGroupNameResult> CREATOR = new Parcelable.Creator<AlterGroupNameRecv.AlterGroupNameResult>() {

            @Override
            public AlterGroupNameResult createFromParcel(Parcel source) {

                return new AlterGroupNameResult(
                        source);
            }

            @Override
            public AlterGroupNameResult[] newArray(int size) {

                return new AlterGroupNameResult[size];
            }
        };

    }

    @Override
    public int getInsertType() {
        return insertType;
    }

    @Override
    public void setInsertType(int type) {
        insertType = type;
    }

    public AlterGroupNameResult getContent() {
        return content;
    }

    public void setContent(AlterGroupNameResult content) {
        this.content = content;
    }

    @Override
    public int getError() {
        return error;
    }

    @Override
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
        dest.writeInt(version_id);
        // The nested content is written with flags 0 instead of the flags passed to this method.
        dest.writeParcelable(content, 0);
        dest.writeInt(type);
        dest.writeInt(error);
        dest.writeString(uuid);
    }

    public static final Parcelable.Creator<AlterGroupNameRecv> CREATOR = new Parcelable.Creator<AlterGroupNameRecv>() {

        @Override
        public AlterGroupNameRecv createFromParcel(Parcel source) {

            return new AlterGroupNameRecv(source);
        }

        @Override
        public AlterGroupNameRecv[] newArray(int size) {

            return new AlterGroupNameRecv[size];
        }
    };

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getVersion_id() {
        return version_id;
    }

    @Override
    public void setVersion_id(int version_id) {
        this.version_id = version_id;
    }

    @Override
    public Intent gainBroadCastIntent() {
        // Receivers get "type" and "id" extras; "id" is 0 when content is null.
        Intent intent = new Intent(SlothChat.getInstance().getFriendGroupUpdateBroAction());
        intent.putExtra("type", getType());
        intent.putExtra("id", getGroupId());
        return intent;
    }
}
