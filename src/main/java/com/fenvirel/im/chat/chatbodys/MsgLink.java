/*
 * A link chat message that adds a short URL, full link URL, title, link type and link id to the
 * MessageChatBody fields. It can be made from content plus link details, copied from another
 * MsgLink, or flattened into and rebuilt from an Android Parcel through CREATOR. gainWsSendBody
 * returns the instance itself as the body to send. writeToParcel and the private Parcel
 * constructor share one positional field order.
 */
package com.fenvirel.im.chat.chatbodys;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageChatBody;

import com.fenvirel.im.chat.MessageType;
public class MsgLink extends MessageChatBody implements Parcelable {

    /**
     * Has no initializer, so it is null until the constructor or setShort_url assigns it. link_url
     * and title, by contrast, start as empty strings.
     */
    private String short_url;
    private String link_url = "";
    private String title = "";
    /**
     * Not a constructor argument; it stays 0 unless setLink_type or a parcel read sets it.
     */
    private int link_type = 0;
    private long link_id = 0;
    private int message_type = MessageType.MSG_LINK;

    /**
     * Assigns content and the link details only. type, the ids, is_troop and link_type are not
     * touched here.
     */
    public MsgLink(String content, String short_url, String link_url,
                   String title, long link_id) {
        this.content = content;
        this.short_url = short_url;
        this.link_url = link_url;
        this.title = title;
        this.link_id = link_id;
    }

    /**
     * Reads in writeToParcel's order. link_type and link_id come after uuid rather than beside the
     * other link fields, so both sides must keep that placement.
     */
    private MsgLink(Parcel in) {
        message_type = in.readInt();
        short_url = in.readString();
        link_url = in.readString();
        title = in.readString();
        type = in.readInt();
        is_troop = in.readInt();
        sender_id = in.readLong();
        receiver_id = in.readLong();
        content = in.readString();
        uuid = in.readString();
        link_type = in.readInt();
        link_id = in.readLong();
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

    public static final Creator<MsgLink> CREATOR = new Creator<MsgLink>() {
        @Override
        public MsgLink createFromParcel(Parcel in) {
            return new MsgLink(in);
        }

        @Override
        public MsgLink[] newArray(int size) {
            return new MsgLink[size];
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

    public long getLink_id() {
        return link_id;
    }

    public int getLink_type() {
        return link_type;
    }

    public String getLink_url() {
        return link_url;
    }

    @Override
    public int getMessage_type() {
        return message_type;
    }

    public String getShort_url() {
        return short_url;
    }

    public String getTitle() {
        return title;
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

    public void setLink_id(long link_id) {
        this.link_id = link_id;
    }

    public void setLink_type(int link_type) {
        this.link_type = link_type;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }

    @Override
    public void setMessage_type(int message_type) {
        this.message_type = message_type;
    }

    public void setShort_url(String short_url) {
        this.short_url = short_url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * super(msg_link) copies the inherited fields and the getters supply the link fields.
     * message_type is not copied and starts again at MessageType.MSG_LINK.
     */
    public MsgLink(MsgLink msg_link) {
        super(msg_link);
        this.short_url = msg_link.getShort_url();
        this.link_url = msg_link.getLink_url();
        this.title = msg_link.getTitle();
        this.link_type = msg_link.getLink_type();
        this.link_id = msg_link.getLink_id();
    }

    public MsgLink() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor depends on this exact order. A field added or moved here must be
        // read at the same position there.
        dest.writeInt(message_type);
        dest.writeString(short_url);
        dest.writeString(link_url);
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeInt(is_troop);
        dest.writeLong(sender_id);
        dest.writeLong(receiver_id);
        dest.writeString(content);
        dest.writeString(uuid);
        dest.writeInt(link_type);
        dest.writeLong(link_id);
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
