/*
 * Holds a chat-room link message: a short URL, full link URL, title, link type and link id on top
 * of the shared room body fields, with a getter and setter for each. Instances come from the field
 * constructor, the copy constructor, or a Parcel through CREATOR. writeToParcel and the private
 * Parcel constructor must keep the same 13-value order. gainWsSendBody returns the object itself
 * rather than a copy.
 */
package com.fenvirel.im.chat.chatroombodys;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageType;
public class RoomMsgLink extends MessageChatRoomBody implements Parcelable {

    /**
     * message_type starts as MessageType.MSG_LINK, but setMessage_type can overwrite it, and the
     * Parcel round trip carries whatever value is current.
     */
    private int message_type = MessageType.MSG_LINK;
    private String short_url;
    /**
     * link_url and title default to empty strings while short_url defaults to null, so a
     * no-argument or room_id instance parcels short_url as null.
     */
    private String link_url = "";
    private String title = "";
    private int link_type = 0;
    private long link_id = 0L;

    /**
     * link_type is not a parameter, so it stays 0 unless setLink_type is called afterward.
     */
    public RoomMsgLink(String content, String short_url, String link_url, String title, long link_id) {
        super();
        this.content = content;
        this.short_url = short_url;
        this.link_url = link_url;
        this.title = title;
        this.link_id = link_id;

    }

    /**
     * Copies the link fields through the source's getters after super(msgLink) handles the shared
     * fields. message_type is not copied, so the copy starts at MSG_LINK.
     */
    public RoomMsgLink(RoomMsgLink msgLink) {
        super(msgLink);
        this.short_url = msgLink.getShort_url();
        this.link_url = msgLink.getLink_url();
        this.title = msgLink.getTitle();
        this.link_type = msgLink.getLink_type();
        this.link_id = msgLink.getLink_id();
    }

    public RoomMsgLink() {

    }

    public RoomMsgLink(long room_id) {
        this.room_id = room_id;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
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
    public MessageChatRoomBody gainWsSendBody() {
        return this;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; one mismatched read shifts
     * every later field.
     */
    private RoomMsgLink(Parcel in) {
        message_type = in.readInt();
        short_url = in.readString();
        link_url = in.readString();
        title = in.readString();
        type = in.readInt();
        content = in.readString();
        uuid = in.readString();
        link_type = in.readInt();
        link_id = in.readLong();
        user = in.readParcelable(ChatRoomUser.class.getClassLoader());
        room_id = in.readLong();
        b_type = in.readInt();
        send_to = in.readInt();
    }

    public static final Creator<RoomMsgLink> CREATOR = new Creator<RoomMsgLink>() {
        @Override
        public RoomMsgLink createFromParcel(Parcel in) {
            return new RoomMsgLink(in);
        }

        @Override
        public RoomMsgLink[] newArray(int size) {
            return new RoomMsgLink[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order must match the Parcel constructor. user is written as a nested Parcelable and
     * read back with ChatRoomUser's class loader; room_id, b_type and send_to follow it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(message_type);
        dest.writeString(short_url);
        dest.writeString(link_url);
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeString(content);
        dest.writeString(uuid);
        dest.writeInt(link_type);
        dest.writeLong(link_id);
        dest.writeParcelable(user, 0);
        dest.writeLong(room_id);
        dest.writeInt(b_type);
        dest.writeInt(send_to);
    }

    public String getShort_url() {
        return short_url;
    }

    public void setShort_url(String short_url) {
        this.short_url = short_url;
    }

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLink_type() {
        return link_type;
    }

    public void setLink_type(int link_type) {
        this.link_type = link_type;
    }

    public long getLink_id() {
        return link_id;
    }

    public void setLink_id(long link_id) {
        this.link_id = link_id;
    }
}
