/*
 * An image chat message built on MessageFileBody. It adds pixel width and height, an image_type
 * code and a sendOriginalImage flag to the inherited file and chat fields. Instances come from
 * file details, from a copy of another MsgImage, or from an Android Parcel through CREATOR.
 * gainWsSendBody returns the same object as the body to send. Unlike MsgCard, MsgFile, MsgLink and
 * MsgLocation, its parcel layout starts with the common chat fields rather than message_type.
 */
package com.fenvirel.im.chat.chatbodys;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageChatBody;
import com.fenvirel.im.chat.MessageFileBody;

import com.fenvirel.im.chat.MessageType;
public class MsgImage extends MessageFileBody implements Parcelable {
    private int message_type = MessageType.MSG_IMAGE;
    private int width;
    private int height;
    /**
     * Starts at 0 and changes through the constructor's imageType argument or setImage_type.
     */
    private int image_type = 0;
    /**
     * transient keeps this flag out of Java serialization. writeToParcel still writes it as one
     * byte, so it survives a parcel round trip but not a Java-serialized copy.
     */
    private transient boolean sendOriginalImage = false;

    /**
     * Sets only file details, dimensions and image type. The ids, is_troop and is_encrypt are not
     * assigned here.
     */
    public MsgImage(String filename, String local_url, String remote_url, long file_size, int width, int height, int imageType) {
        this.filename = filename;
        this.local_url = local_url;
        this.remote_url = remote_url;
        this.file_size = file_size;
        this.width = width;
        this.height = height;
        this.image_type = imageType;
    }

    /**
     * super(img) copies the inherited fields, and the fields this class declares are then copied
     * one by one, including message_type and the transient flag, so the copy matches the source in
     * all of them.
     */
    public MsgImage(MsgImage img) {
        super(img);
        this.message_type = img.message_type;
        this.width = img.width;
        this.height = img.height;
        this.image_type = img.image_type;
        this.sendOriginalImage = img.sendOriginalImage;
    }

    public MsgImage() {

    }

    /**
     * Mirrors writeToParcel. The flag arrives as a byte, and any nonzero byte reads as true: a
     * byte written as 1 gives true and 0 gives false.
     */
    private MsgImage(Parcel in) {
        type = in.readInt();
        is_troop = in.readInt();
        sender_id = in.readLong();
        receiver_id = in.readLong();
        content = in.readString();
        message_type = in.readInt();
        local_url = in.readString();
        width = in.readInt();
        height = in.readInt();
        sendOriginalImage = in.readByte() != 0;
        is_encrypt = in.readInt();
        filename = in.readString();
        remote_url = in.readString();
        file_size = in.readLong();
        uuid = in.readString();
        topic_type = in.readInt();
        topic_uuid = in.readString();
        limit_type = in.readInt();
        limit_time = in.readLong();
        image_type = in.readInt();
        nickname = in.readString();
        headicon = in.readString();
        user_type = in.readInt();
        anchor_type = in.readInt();
        coin_type = in.readInt();
        coin = in.readInt();
    }

    public static final Creator<MsgImage> CREATOR = new Creator<MsgImage>() {
        @Override
        public MsgImage createFromParcel(Parcel in) {
            return new MsgImage(in);
        }

        @Override
        public MsgImage[] newArray(int size) {
            return new MsgImage[size];
        }
    };

    @Override
    public String getContent() {
        return content;
    }

    public int getHeight() {
        return height;
    }

    public int getImage_type() {
        return image_type;
    }

    @Override
    public int getIs_troop() {
        return is_troop;
    }

    @Override
    public String getLocal_url() {
        return local_url;
    }

    @Override
    public int getMessage_type() {
        return message_type;
    }

    public int getWidth() {
        return width;
    }

    public boolean isSendOriginalImage() {
        return sendOriginalImage;
    }

    @Override
    public MessageChatBody gainWsSendBody() {
        return this;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImage_type(int image_type) {
        this.image_type = image_type;
    }

    @Override
    public void setIs_troop(int is_troop) {
        this.is_troop = is_troop;
    }

    @Override
    public void setLocal_url(String local_url) {
        this.local_url = local_url;
    }

    @Override
    public void setMessage_type(int message_type) {
        this.message_type = message_type;
    }

    public void setSendOriginalImage(boolean sendOriginalImage) {
        this.sendOriginalImage = sendOriginalImage;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The layout begins with type, is_troop, the two ids and content, and only then
        // message_type. The Parcel constructor reads in this same order, and moving a line on one
        // side only misaligns every later field.
        dest.writeInt(type);
        dest.writeInt(is_troop);
        dest.writeLong(sender_id);
        dest.writeLong(receiver_id);
        dest.writeString(content);
        dest.writeInt(message_type);
        dest.writeString(local_url);
        dest.writeInt(width);
        dest.writeInt(height);
        // The boolean is written as byte 1 or 0 because this layout stores it with writeByte.
        dest.writeByte((byte) (sendOriginalImage ? 1 : 0));
        dest.writeInt(is_encrypt);
        dest.writeString(filename);
        dest.writeString(remote_url);
        dest.writeLong(file_size);
        dest.writeString(uuid);
        dest.writeInt(topic_type);
        dest.writeString(topic_uuid);
        dest.writeInt(limit_type);
        dest.writeLong(limit_time);
        dest.writeInt(image_type);
        dest.writeString(nickname);
        dest.writeString(headicon);
        dest.writeInt(user_type);
        dest.writeInt(anchor_type);
        dest.writeInt(coin_type);
        dest.writeInt(coin);
    }
}
