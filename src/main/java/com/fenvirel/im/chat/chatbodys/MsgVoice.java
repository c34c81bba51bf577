/*
 * Describes a voice-clip message built on MessageFileBody: the inherited file name, remote URL and
 * size, plus the clip length and a listened flag. writeToParcel and the private Parcel constructor
 * share one field order. isListened is not parcelled, so it comes back as 0 after a round trip.
 * gainWsSendBody returns a fresh copy made by the copy constructor.
 */
package com.fenvirel.im.chat.chatbodys;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageChatBody;
import com.fenvirel.im.chat.MessageFileBody;

import com.fenvirel.im.chat.MessageType;
public class MsgVoice extends MessageFileBody implements Parcelable {
    /**
     * 语音时长
     */
    private int length;
    /**
     * 消息type
     */
    private int message_type = MessageType.MSG_VOICE;

    public int getIsListened() {
        return isListened;
    }

    public void setIsListened(int isListened) {
        this.isListened = isListened;
    }

    /**
     * Not written to or read from the Parcel and not copied by the copy constructor, so both paths
     * yield 0 here.
     */
    private int  isListened;
    /**
     * Sets the inherited file fields directly after super(). local_url and is_encrypt keep
     * whatever the base constructor leaves.
     */
    public MsgVoice(String filename, String remote_url, long file_size, int length) {
        super();
        this.filename = filename;
        this.remote_url = remote_url;
        this.file_size = file_size;
        this.length = length;
    }

    /**
     * Copies the base fields through super(msgVoice) and adds only length. message_type returns to
     * MSG_VOICE and isListened to 0 rather than being taken from the source.
     */
    public MsgVoice(MsgVoice msgVoice) {
        super(msgVoice);
        this.length = msgVoice.getLength();
    }

    public MsgVoice() {
        super();
    }

    /**
     * Must stay in step with writeToParcel. For example, a field inserted after length on only one
     * side would make is_encrypt receive the wrong value.
     */
    private MsgVoice(Parcel in) {
        message_type = in.readInt();
        length = in.readInt();
        is_encrypt = in.readInt();
        filename = in.readString();
        remote_url = in.readString();
        file_size = in.readLong();
        local_url = in.readString();
        type = in.readInt();
        is_troop = in.readInt();
        sender_id = in.readLong();
        receiver_id = in.readLong();
        content = in.readString();
        uuid = in.readString();
        topic_type = in.readInt();
        topic_uuid = in.readString();
        limit_type = in.readInt();
        limit_time = in.readLong();

        nickname = in.readString();
        headicon = in.readString();
        user_type = in.readInt();
        anchor_type = in.readInt();
        coin_type = in.readInt();
        coin = in.readInt();
    }

    public static final Creator<MsgVoice> CREATOR = new Creator<MsgVoice>() {
        @Override
        public MsgVoice createFromParcel(Parcel in) {
            return new MsgVoice(in);
        }

        @Override
        public MsgVoice[] newArray(int size) {
            return new MsgVoice[size];
        }
    };

    @Override
    public String getContent() {
        return content;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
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
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order matches the Parcel constructor, with message_type first and coin last; flags is
     * unused.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(message_type);
        dest.writeInt(length);
        dest.writeInt(is_encrypt);
        dest.writeString(filename);
        dest.writeString(remote_url);
        dest.writeLong(file_size);
        dest.writeString(local_url);
        dest.writeInt(type);
        dest.writeInt(is_troop);
        dest.writeLong(sender_id);
        dest.writeLong(receiver_id);
        dest.writeString(content);
        dest.writeString(uuid);
        dest.writeInt(topic_type);
        dest.writeString(topic_uuid);
        dest.writeInt(limit_type);
        dest.writeLong(limit_time);

        dest.writeString(nickname);
        dest.writeString(headicon);
        dest.writeInt(user_type);
        dest.writeInt(anchor_type);
        dest.writeInt(coin_type);
        dest.writeInt(coin);
    }

    /**
     * Returns a new MsgVoice so the send body does not share this object's own fields; later edits
     * to length here do not show up in it.
     */
    @Override
    public MessageChatBody gainWsSendBody() {
        return new MsgVoice(this);
    }

    @Override
    public void setIs_troop(int is_troop) {
        this.is_troop = is_troop;
    }

    @Override
    public int getIs_troop() {
        return is_troop;
    }
}
