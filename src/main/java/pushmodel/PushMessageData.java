/*
 * Parcelable holder of six push fields with plain getters and setters, so it can travel as an
 * Intent extra. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them: int type, int chatType, long groupId, long userId, int action, String data.
 */
package pushmodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a tapped vendor push carries to MainActivity ("push_data"): the message type, for chat
 * messages the chat type (1 troop) with the troop id and the user id, for type 5500 the action
 * and its data.
 */
public class PushMessageData implements Parcelable {

    private int type;
    private int chatType;
    private long groupId;
    private long userId;
    private int action;
    private String data;

    public PushMessageData() {
    }

    /**
     * The read order must match writeToParcel field for field. A new field must be added at the
     * same place in both, or every later value is read from the wrong bytes.
     */
    protected PushMessageData(Parcel in) {
        type = in.readInt();
        chatType = in.readInt();
        groupId = in.readLong();
        userId = in.readLong();
        action = in.readInt();
        data = in.readString();
    }

    /**
     * Android finds this through the public static field named CREATOR when unparceling; newArray
     * only allocates an array of nulls.
     */
    public static final Creator<PushMessageData> CREATOR = new Creator<PushMessageData>() {
        @Override
        public PushMessageData createFromParcel(Parcel in) {
            return new PushMessageData(in);
        }

        @Override
        public PushMessageData[] newArray(int size) {
            return new PushMessageData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(chatType);
        dest.writeLong(groupId);
        dest.writeLong(userId);
        dest.writeInt(action);
        // data may be null; writeString stores null and readString gives null back.
        dest.writeString(data);
    }

    @Override
    public int describeContents() {
        // 0 means the object holds no file descriptors.
        return 0;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "PushMessageData{type=" + type + ", chatType=" + chatType + ", groupId=" + groupId
                + ", userId=" + userId + ", action=" + action + ", data=" + data + "}";
    }
}
