/*
 * Request body with type code 9073 that names a friend group by its long group_id and travels as a
 * Parcelable of type, group_id, error and uuid. It also builds a broadcast Intent on the action
 * given by SlothChat's getContactUpdateBroAction, carrying the type code and the group id.
 */
package com.fenvirel.im.chat.sendbodys.get;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.SlothChat;

/**
 * 删除分组
 */
public class DeleteFriGroupSend extends MessageGetBody implements Parcelable {
    private int type = 9073;
    private long group_id;

    public DeleteFriGroupSend() {
    }

    public long getGroup_id() {
        return group_id;
    }

    public void setGroup_id(long group_id) {
        this.group_id = group_id;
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
     * Creates a new Intent on each call. The extra "type" holds getType(), which is 9073 unless
     * setType changed it. The extra "id" holds group_id as a long, so receivers must read it with
     * getLongExtra.
     */
    @Override
    public Intent gainBroadCastIntent() {
        Intent intent = new Intent(SlothChat.getInstance().getContactUpdateBroAction());
        intent.putExtra("type", getType());
        intent.putExtra("id", getGroup_id());
        return intent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads type, group_id, error and uuid in the order writeToParcel wrote them.
     */
    private DeleteFriGroupSend(Parcel parcel) {
        type = parcel.readInt();
        group_id = parcel.readLong();
        error = parcel.readInt();
        uuid = parcel.readString();
    }

    /**
     * 序列化
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(type);
        parcel.writeLong(group_id);
        parcel.writeInt(error);
        parcel.writeString(uuid);
    }

    public static final Parcelable.Creator<DeleteFriGroupSend> CREATOR = new Parcelable.Creator<DeleteFriGroupSend>() {

        @Override
        public DeleteFriGroupSend createFromParcel(Parcel source) {
            return new DeleteFriGroupSend(source);
        }

        @Override
        public DeleteFriGroupSend[] newArray(int size) {
            return new DeleteFriGroupSend[size];
        }
    };


}
