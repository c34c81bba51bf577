/*
 * Holds a chat-room video message: duration, dimensions, video type, current_times, encryption
 * flag, file name and size, remote and local paths and a local thumbnail path. gainWsSendBody
 * hands out a fresh copy made by the copy constructor, so the local paths are dropped from what is
 * sent while this instance keeps them. writeToParcel and the private Parcel constructor share a
 * fixed 19-value order.
 */
package com.fenvirel.im.chat.chatroombodys;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageType;
public class RoomMsgVideo extends MessageChatRoomBody implements Parcelable {

    private int message_type = MessageType.MSG_VIDEO;
    private int length;
    /**
     * width and height default to 480 and change only through their setters, the copy constructor
     * or the Parcel constructor.
     */
    private int width = 480;
    private int height = 480;
    private int video_type;
    private int current_times;
    /**
     * is_encrypt, filename, remote_url, file_size and local_url are public, so other code can
     * change them without the setters.
     */
    public int is_encrypt = 0;
    public String filename;
    public String remote_url;
    public long file_size;
    public String local_url;

    /**
     * local_thumbnail_url is private, unlike the other path fields; the copy constructor clears it
     * through setLocal_thumbnail_url(null).
     */
    private String local_thumbnail_url;

    /**
     * Sets the file fields and duration. width and height stay 480, and video_type, current_times
     * and is_encrypt stay 0.
     */
    public RoomMsgVideo(String file_name, String remote_url, long file_size, int length, String local_url) {
        super();
        this.filename = file_name;
        this.remote_url = remote_url;
        this.file_size = file_size;
        this.length = length;
        this.local_url = local_url;

    }

    /**
     * Builds the copy used for sending. local_url and the thumbnail path are cleared, and filename
     * and file_size get the same fixed values as the no-argument constructor. Remote URL, encryption
     * flag, duration, video type, current_times and dimensions are copied from the source.
     */
    public RoomMsgVideo(RoomMsgVideo msgVideo) {
        super(msgVideo);
        this.filename = "123";
        this.local_url = null;
        this.file_size = 100;
        this.setLocal_thumbnail_url(null);
        this.remote_url = msgVideo.getRemote_url();
        this.is_encrypt = msgVideo.getIs_encrypt();

        this.setVideo_type(msgVideo.getVideo_type());
        this.setCurrent_times(msgVideo.getCurrent_times());
        this.length = msgVideo.getLength();
        this.width = msgVideo.getWidth();
        this.height = msgVideo.getHeight();
    }

    @Override
    public MessageChatRoomBody gainWsSendBody() {
        RoomMsgVideo msgVideo = new RoomMsgVideo(this);
        return msgVideo;
    }

    /**
     * The no-argument and room_id constructors give filename and file_size the same fixed values
     * and a null local_url.
     */
    public RoomMsgVideo() {
        this.filename = "123";
        this.local_url = null;
        this.file_size = 100;
    }

    public RoomMsgVideo(long room_id) {
        this.filename = "123";
        this.local_url = null;
        this.file_size = 100;
        this.room_id = room_id;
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

    /**
     * Reads 19 values in writeToParcel's order. width and height come after local_thumbnail_url,
     * then user, then room_id, b_type and send_to.
     */
    private RoomMsgVideo(Parcel in) {
        message_type = in.readInt();
        length = in.readInt();
        video_type = in.readInt();
        current_times = in.readInt();
        is_encrypt = in.readInt();
        filename = in.readString();

        remote_url = in.readString();
        file_size = in.readLong();
        local_url = in.readString();

        type = in.readInt();
        content = in.readString();
        uuid = in.readString();

        local_thumbnail_url = in.readString();

        width = in.readInt();
        height = in.readInt();
        user = in.readParcelable(ChatRoomUser.class.getClassLoader());
        room_id = in.readLong();
        b_type = in.readInt();
        send_to = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(message_type);
        dest.writeInt(length);
        dest.writeInt(video_type);
        dest.writeInt(current_times);
        dest.writeInt(is_encrypt);
        dest.writeString(filename);

        dest.writeString(remote_url);
        dest.writeLong(file_size);
        dest.writeString(local_url);

        dest.writeInt(type);
        dest.writeString(content);
        dest.writeString(uuid);

        dest.writeString(local_thumbnail_url);


        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeParcelable(user, 0);
        dest.writeLong(room_id);
        dest.writeInt(b_type);
        dest.writeInt(send_to);
    }

    /**
     * Rebuilds through the private Parcel constructor, so the parceled filename and file_size are
     * used instead of the fixed values the public constructors assign.
     */
    public static final Creator<RoomMsgVideo> CREATOR = new Creator<RoomMsgVideo>() {
        @Override
        public RoomMsgVideo createFromParcel(Parcel in) {
            return new RoomMsgVideo(in);
        }

        @Override
        public RoomMsgVideo[] newArray(int size) {
            return new RoomMsgVideo[size];
        }
    };

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getLocal_url() {
        return local_url;
    }

    public void setLocal_url(String local_url) {
        this.local_url = local_url;
    }

    public String getRemote_url() {
        return remote_url;
    }

    public void setRemote_url(String remote_url) {
        this.remote_url = remote_url;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public long getFile_size() {
        return file_size;
    }

    public void setFile_size(long file_size) {
        this.file_size = file_size;
    }

    public int getIs_encrypt() {
        return is_encrypt;
    }

    public void setIs_encrypt(int is_encrypt) {
        this.is_encrypt = is_encrypt;
    }

    public String getLocal_thumbnail_url() {
        return local_thumbnail_url;
    }

    public void setLocal_thumbnail_url(String local_thumbnail_url) {
        this.local_thumbnail_url = local_thumbnail_url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getVideo_type() {
        return video_type;
    }

    public void setVideo_type(int video_type) {
        this.video_type = video_type;
    }

    /**
     * current_times is copied by the copy constructor and parceled; nothing else in this class
     * reads it.
     */
    public int getCurrent_times() {
        return current_times;
    }

    public void setCurrent_times(int current_times) {
        this.current_times = current_times;
    }
}
