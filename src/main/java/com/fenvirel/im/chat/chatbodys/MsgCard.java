/*
 * A contact-card chat message that adds a user id, name, phone, email, head icon and card type to
 * the sender, receiver, topic, limit, profile and coin fields inherited from MessageChatBody. It
 * can be flattened into an Android Parcel and rebuilt through CREATOR. gainWsSendBody hands back
 * this same instance as the body to send. The parcel layout is positional, so writeToParcel and
 * the private Parcel constructor form a single contract that must change together.
 */
package com.fenvirel.im.chat.chatbodys;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageChatBody;

import com.fenvirel.im.chat.MessageType;
public class MsgCard extends MessageChatBody implements Parcelable {
    /**
     * Starts as MessageType.MSG_CARD and is the first value in the parcel, so a parceled card
     * keeps any value given through setMessage_type.
     */
    private int message_type = MessageType.MSG_CARD;// int 消息类型
    private long card_user_id = 0;// 用户ID
    /**
     * These four strings start as literal placeholder words, not empty or null. A card made with
     * the no-arg constructor carries those words until the setters replace them.
     */
    private String card_name = "name";// 用户名
    private String card_phone = "phone";// 电话
    private String card_email = "email";// 邮箱
    private String card_headicon = "headicon";// 头像

    /**
     * Starts at 0; in the parcel it sits between uuid and topic_type rather than next to the other
     * card fields.
     */
    private int card_type = 0;

    public MsgCard() {

    }

    /**
     * Must mirror writeToParcel field by field: ints through readInt, ids and limit_time through
     * readLong, strings through readString. One reordered or mistyped read misaligns every field
     * that follows it.
     */
    private MsgCard(Parcel in) {
        message_type = in.readInt();
        card_user_id = in.readLong();
        card_name = in.readString();
        card_phone = in.readString();
        card_email = in.readString();
        card_headicon = in.readString();
        type = in.readInt();
        is_troop = in.readInt();
        sender_id = in.readLong();
        receiver_id = in.readLong();
        content = in.readString();
        uuid = in.readString();
        card_type = in.readInt();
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

    public static final Creator<MsgCard> CREATOR = new Creator<MsgCard>() {
        @Override
        public MsgCard createFromParcel(Parcel in) {
            return new MsgCard(in);
        }

        @Override
        public MsgCard[] newArray(int size) {
            return new MsgCard[size];
        }
    };

    public String getCard_email() {
        return card_email;
    }

    public String getCard_headicon() {
        return card_headicon;
    }

    public String getCard_name() {
        return card_name;
    }

    public String getCard_phone() {
        return card_phone;
    }

    public int getCard_type() {
        return card_type;
    }

    public long getCard_user_id() {
        return card_user_id;
    }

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

    public void setCard_email(String card_email) {
        this.card_email = card_email;
    }

    public void setCard_headicon(String card_headicon) {
        this.card_headicon = card_headicon;
    }

    public void setCard_name(String card_name) {
        this.card_name = card_name;
    }

    public void setCard_phone(String card_phone) {
        this.card_phone = card_phone;
    }

    public void setCard_type(int card_type) {
        this.card_type = card_type;
    }

    public void setCard_user_id(long card_user_id) {
        this.card_user_id = card_user_id;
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
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the layout the Parcel constructor expects. A new field must be written and
        // read at the same position on both sides.
        dest.writeInt(message_type);
        dest.writeLong(card_user_id);
        dest.writeString(card_name);
        dest.writeString(card_phone);
        dest.writeString(card_email);
        dest.writeString(card_headicon);
        dest.writeInt(type);
        dest.writeInt(is_troop);
        dest.writeLong(sender_id);
        dest.writeLong(receiver_id);
        dest.writeString(content);
        dest.writeString(uuid);
        dest.writeInt(card_type);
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

    @Override
    public int describeContents() {
        // 0 because none of the written values is a file descriptor.
        return 0;
    }
}
