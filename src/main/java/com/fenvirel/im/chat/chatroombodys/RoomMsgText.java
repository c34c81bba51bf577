/*
 * Holds a plain-text chat-room message: content plus the shared room body fields, with a Parcel
 * layout identical to RoomMsgRemind's. gainWsSendBody returns the instance itself.
 */
package com.fenvirel.im.chat.chatroombodys;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageType;
public class RoomMsgText extends MessageChatRoomBody implements Parcelable {

    private int message_type = MessageType.MSG_TEXT;


    public RoomMsgText() {
    }

    /**
     * Sets content and room_id through the overridable setters. The single-argument constructor
     * instead assigns content directly and leaves room_id at its default.
     */
    public RoomMsgText(String content, long room_id) {
        super();
        this.setContent(content);
        this.setRoom_id(room_id);
    }

    public RoomMsgText(String content) {
        this.content = content;
    }

    /**
     * Only super(msgText) runs, so whatever the base copy constructor copies is all that carries
     * over; message_type restarts at MSG_TEXT.
     */
    public RoomMsgText(RoomMsgText msgText) {
        super(msgText);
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

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public MessageChatRoomBody gainWsSendBody() {
        return this;
    }

    /**
     * Reads eight values in writeToParcel's order, with the four base ints and long first and user
     * last; both sides must change together.
     */
    private RoomMsgText(Parcel in) {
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
     * Used by Parcel readers to rebuild a RoomMsgText; newArray only allocates an array of nulls.
     */
    public static final Creator<RoomMsgText> CREATOR = new Creator<RoomMsgText>() {
        @Override
        public RoomMsgText createFromParcel(Parcel in) {
            return new RoomMsgText(in);
        }

        @Override
        public RoomMsgText[] newArray(int size) {
            return new RoomMsgText[size];
        }
    };


}
