/*
 * A file chat message that takes its file name, remote and local URLs, size and encryption flag
 * from MessageFileBody and adds its own message_type plus Android Parcel support. Callers build it
 * from ids and file details, copy it through the MessageFileBody copy constructor, or rebuild it
 * from a Parcel through CREATOR. writeToParcel and the private Parcel constructor share one
 * positional layout.
 */
package com.fenvirel.im.chat.chatbodys;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageChatBody;
import com.fenvirel.im.chat.MessageFileBody;

import com.fenvirel.im.chat.MessageType;
public class MsgFile extends MessageFileBody implements Parcelable {
    private int message_type = MessageType.MSG_FILE;

    /**
     * The int ids go into fields that are parceled with writeLong. This overload also sets
     * is_troop, which the six-argument version does not.
     */
    public MsgFile(int sender_id, int receiver_id, String filename,
                   String remote_url, long file_size, int is_encrypt, int is_troop) {
        this.sender_id = sender_id;
        this.receiver_id = receiver_id;
        this.filename = filename;
        this.remote_url = remote_url;
        this.file_size = file_size;
        this.is_encrypt = is_encrypt;
        this.is_troop = is_troop;
    }

    /**
     * Same as the seven-argument constructor except that is_troop is not assigned, and neither
     * constructor assigns local_url.
     */
    public MsgFile(int sender_id, int receiver_id, String filename,
                   String remote_url, long file_size, int is_encrypt) {
        this.sender_id = sender_id;
        this.receiver_id = receiver_id;
        this.filename = filename;
        this.remote_url = remote_url;
        this.file_size = file_size;
        this.is_encrypt = is_encrypt;
    }

    /**
     * Copies only what the superclass copy constructor copies. message_type is not taken from
     * msg_file, so the copy starts again at MessageType.MSG_FILE.
     */
    public MsgFile(MsgFile msg_file) {
        super(msg_file);
    }

    public MsgFile() {

    }

    /**
     * Reads the values back in writeToParcel's exact order. local_url is part of this layout, so
     * the local path also survives a parcel round trip.
     */
    private MsgFile(Parcel in) {
        message_type = in.readInt();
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

    public static final Creator<MsgFile> CREATOR = new Creator<MsgFile>() {
        @Override
        public MsgFile createFromParcel(Parcel in) {
            return new MsgFile(in);
        }

        @Override
        public MsgFile[] newArray(int size) {
            return new MsgFile[size];
        }
    };

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public int getIs_troop() {
        return is_troop;
    }

    @Override
    public int getMessage_type() {
        return message_type;
    }

    @Override
    public MessageChatBody gainWsSendBody() {
        return this;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public void setIs_troop(int is_troop) {
        this.is_troop = is_troop;
    }

    @Override
    public void setMessage_type(int message_type) {
        this.message_type = message_type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is positional: any field added or moved here must change at the same place in
        // the Parcel constructor, or every later value shifts.
        dest.writeInt(message_type);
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
}
