/*
 * Chat-room image message body that adds width, height, a local path, an image type and a remote
 * URL to the inherited fields. It declares its own private message_type, starting at MSG_IMAGE,
 * and the overriding getMessage_type and setMessage_type work on this field, not the parent's.
 * gainWsSendBody returns the object itself, so the socket payload is the whole body. Parcel
 * support writes the inherited fields first and then the image fields, and the private Parcel
 * constructor reads them back in the same order.
 */
package com.fenvirel.im.chat.chatroombodys;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageType;
/**
 * 聊天室图片消息
 *
 */
public class RoomMsgImage extends MessageChatRoomBody implements Parcelable {

    /**
     * Separate from the parent's private message_type. Accessors called through this class only
     * see this field.
     */
    private int message_type = MessageType.MSG_IMAGE;
    
    private int width = 0;
    private int height = 0;
    private String local_url = null;
    private int image_type = 0;

    public String remote_url;

    public RoomMsgImage() {
        super();
    }

    /**
     * Sets only content; message_type stays MSG_IMAGE and the uuid is freshly generated.
     */
    public RoomMsgImage(String content) {
        this.content = content;
    }

    /**
     * Leaves content at " " and user unset.
     */
    public RoomMsgImage(String remote_url, long room_id, int width, int height, String local_url, int image_type) {
        this.remote_url = remote_url;
        this.room_id = room_id;
        this.width = width;
        this.height = height;
        this.local_url = local_url;
        this.image_type = image_type;
    }

    /**
     * Copies width, height and remote_url but not local_url or image_type, which stay null and 0.
     * This class's message_type initializer runs after the parent copy, so the copy's own field is
     * MSG_IMAGE.
     */
    public RoomMsgImage(RoomMsgImage msgBody){
        super(msgBody);
        this.width = msgBody.getWidth();
        this.height = msgBody.getHeight();
        this.remote_url = msgBody.getRemote_url();
    }

    @Override
    public MessageChatRoomBody gainWsSendBody() {
        return this;
    }

    public int getB_type() {
        return b_type;
    }

    public String getContent() {
        return content;
    }

    public int getHeight() {
        return height;
    }

    public int getImage_type() {
        return image_type;
    }

    public String getLocal_url() {
        return local_url;
    }

    public int getMessage_type() {
        return message_type;
    }

    public String getRemote_url() {
        return remote_url;
    }


    public long getRoom_id() {
        return room_id;
    }

    public int getSend_to() {
        return send_to;
    }

    public int getType() {
        return type;
    }


    public String getUuid() {
        return uuid;
    }

    public int getWidth() {
        return width;
    }

    public void setB_type(int b_type) {
        this.b_type = b_type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImage_type(int image_type) {
        this.image_type = image_type;
    }

    public void setLocal_url(String local_url) {
        this.local_url = local_url;
    }

    public void setMessage_type(int message_type) {
        this.message_type = message_type;
    }

    public void setRemote_url(String remote_url) {
        this.remote_url = remote_url;
    }

    public void setRoom_id(long room_id) {
        this.room_id = room_id;
    }

    public void setSend_to(int send_to) {
        this.send_to = send_to;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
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

        // local_url is not written, so an instance rebuilt from the parcel has a null local_url.
        dest.writeInt(this.type);
        dest.writeInt(this.b_type);
        dest.writeLong(this.room_id);
        dest.writeInt(this.send_to);
        dest.writeInt(this.message_type);
        dest.writeString(this.content);
        dest.writeString(this.uuid);
        dest.writeParcelable(this.user, 0);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.image_type);
        dest.writeString(this.remote_url);
    }

    private RoomMsgImage(Parcel in) {
        this.type = in.readInt();
        this.b_type = in.readInt();
        this.room_id = in.readLong();
        this.send_to = in.readInt();
        this.message_type = in.readInt();
        this.content = in.readString();
        this.uuid = in.readString();
        // Uses ChatRoomUser's class loader so its CREATOR can be found. A null user written by
        // writeParcelable comes back as null.
        this.user = in.readParcelable(ChatRoomUser.class.getClassLoader());
        this.width = in.readInt();
        this.height = in.readInt();
        this.image_type = in.readInt();
        this.remote_url = in.readString();
    }

    /**
     * The platform uses this to rebuild instances through the private Parcel constructor.
     */
    public static final Parcelable.Creator<RoomMsgImage> CREATOR = new Parcelable.Creator<RoomMsgImage>() {
        public RoomMsgImage createFromParcel(Parcel source) {
            return new RoomMsgImage(source);
        }

        public RoomMsgImage[] newArray(int size) {
            return new RoomMsgImage[size];
        }
    };
}
