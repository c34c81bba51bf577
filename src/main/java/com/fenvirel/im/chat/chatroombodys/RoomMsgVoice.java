/*
 * Voice message body for a chat room: on top of the shared room-message fields it holds the
 * recording's remote and local locations, its length and a listened flag. It can be built empty,
 * from content, from explicit values, by copying another voice body, or from a Parcel.
 * writeToParcel and the private Parcel constructor move the base fields, remote_url, the sender
 * user and length, and their orders must stay the same for a round trip to restore the values.
 */
package com.fenvirel.im.chat.chatroombodys;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageType;
public class RoomMsgVoice extends MessageChatRoomBody implements Parcelable {
    private String local_url = null;
    public String remote_url;
    public int length, isListened;
    private int message_type;

    {
        // The instance initializer runs before every constructor body, so each instance starts as
        // MSG_VOICE; only the Parcel constructor and setMessage_type replace that value.
        message_type = MessageType.MSG_VOICE;
    }

    public RoomMsgVoice() {

    }

    /**
     * Used by RoomSlothMsgFactory.createRoomVoiceMsg; content is not set here and isListened keeps
     * its default of 0.
     */
    public RoomMsgVoice(String remote_url, long room_id, int length, String local_url) {
        this.remote_url = remote_url;
        this.room_id = room_id;
        this.length = length;
        this.local_url = local_url;
    }

    public RoomMsgVoice(String content) {
        this.content = content;
    }

    /**
     * super(voice) copies the base fields first, then the four voice-specific fields are copied
     * through the source's getters.
     */
    public RoomMsgVoice(RoomMsgVoice voice) {
        super(voice);
        this.isListened = voice.getIsListened();
        this.length = voice.getLength();
        this.local_url = voice.getLocal_url();
        this.remote_url = voice.getRemote_url();
    }

    /**
     * Reads in exactly the order writeToParcel writes: type, b_type, room_id, send_to,
     * message_type, content, uuid, remote_url, user, length; local_url and isListened keep their
     * field defaults here.
     */
    private RoomMsgVoice(Parcel pl) {
        this.type = pl.readInt();
        this.b_type = pl.readInt();
        this.room_id = pl.readLong();
        this.send_to = pl.readInt();
        this.message_type = pl.readInt();
        this.content = pl.readString();
        this.uuid = pl.readString();
        this.remote_url = pl.readString();
        // Passing ChatRoomUser's class loader lets readParcelable find the Creator of the nested
        // user.
        this.user = pl.readParcelable(ChatRoomUser.class.getClassLoader());
        this.length = pl.readInt();
    }

    public static final Creator<RoomMsgVoice> CREATOR = new Creator<RoomMsgVoice>() {
        @Override
        public RoomMsgVoice createFromParcel(Parcel pl) {
            return new RoomMsgVoice(pl);
        }

        @Override
        public RoomMsgVoice[] newArray(int size) {
            return new RoomMsgVoice[size];
        }
    };

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getLocal_url() {
        return local_url;
    }

    public void setLocal_url(String local_url) {
        this.local_url = local_url;
    }

    public int getIsListened() {
        return isListened;
    }

    public void setIsListened(int isListened) {
        this.isListened = isListened;
    }

    public String getRemote_url() {
        return remote_url;
    }

    public void setRemote_url(String remote_url) {
        this.remote_url = remote_url;
    }

    @Override
    public int getMessage_type() {
        return message_type;
    }

    @Override
    public void setMessage_type(int message_type) {
        this.message_type = message_type;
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
    public int getB_type() {
        return b_type;
    }

    @Override
    public void setB_type(int b_type) {
        this.b_type = b_type;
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
    public long getRoom_id() {
        return room_id;
    }

    @Override
    public void setRoom_id(long room_id) {
        this.room_id = room_id;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Returns this same instance rather than a copy, so later changes to it show up in what is
     * sent.
     */
    @Override
    public MessageChatRoomBody gainWsSendBody() {
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.b_type);
        dest.writeLong(this.room_id);
        dest.writeInt(this.send_to);
        dest.writeInt(this.message_type);
        dest.writeString(this.content);
        dest.writeString(this.uuid);
        dest.writeString(this.remote_url);
        // The nested user is written with flags 0, and the reader restores it with ChatRoomUser's
        // class loader.
        dest.writeParcelable(this.user, 0);
        dest.writeInt(this.length);
    }
}
