/*
 * Holds a chat-room remind notice that carries only content and the shared body fields, such as
 * the recall notices RoomMsgRecall builds. It parcels eight values, and its gainWsSendBody returns
 * null instead of a body.
 */
package com.fenvirel.im.chat.chatroombodys;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageType;
public class RoomMsgRemind extends MessageChatRoomBody implements Parcelable {

    /**
     * Defaults to MSG_REMIND; setMessage_type can change it, and the parcel carries the current
     * value.
     */
    private int message_type = MessageType.MSG_REMIND;

    public RoomMsgRemind() {
    }

    @Override
    public MessageChatRoomBody gainWsSendBody() {
        return null;
    }

    @Override
    public int getMessage_type() {
        return this.message_type;
    }

    @Override
    public void setMessage_type(int message_type) {
        this.message_type = message_type;
    }

    @Override
    public String getContent() {
        return this.content;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public long getRoom_id() {
        return room_id;
    }

    @Override
    public void setRoom_id(long room_id) {
        this.room_id = room_id;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getSend_to() {
        return send_to;
    }

    @Override
    public void setSend_to(int send_to) {
        this.send_to = send_to;
    }

    @Override
    public int getB_type() {
        return b_type;
    }

    @Override
    public void setB_type(int b_type) {
        this.b_type = b_type;
    }

    /**
     * Reads the uuid field directly, while RoomMsgRecall's override goes through super.getUuid().
     */
    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Fields are read in the same order writeToParcel writes them. Unlike the link, recall and
     * video bodies, this layout starts with type, b_type, room_id and send_to.
     */
    private RoomMsgRemind(Parcel in) {
        type = in.readInt();
        b_type = in.readInt();
        room_id = in.readLong();
        send_to = in.readInt();
        message_type = in.readInt();
        content = in.readString();
        uuid = in.readString();
        user = in.readParcelable(ChatRoomUser.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(b_type);
        dest.writeLong(room_id);
        dest.writeInt(send_to);
        dest.writeInt(message_type);
        dest.writeString(content);
        dest.writeString(uuid);
        dest.writeParcelable(user, 0);
    }

    /**
     * Lets Parcel readers rebuild a RoomMsgRemind through the private Parcel constructor.
     */
    public static final Creator<RoomMsgRemind> CREATOR = new Creator<RoomMsgRemind>() {
        @Override
        public RoomMsgRemind createFromParcel(Parcel in) {
            return new RoomMsgRemind(in);
        }

        @Override
        public RoomMsgRemind[] newArray(int size) {
            return new RoomMsgRemind[size];
        }
    };


}
