/*
 * Sender identity attached to chat-room messages: id, nickname, head-icon URL and a registration
 * flag that is 1 unless a constructor or setter changes it. The class can travel in an Android
 * Parcel. writeToParcel and the private Parcel constructor must keep the same field order (id,
 * nickname, headicon, isRegister), and CREATOR is what the platform uses to rebuild an instance.
 * Only these four fields go into the parcel.
 */
package com.fenvirel.im.chat.chatroombodys;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.BaseContact;

public class ChatRoomUser extends BaseContact implements Parcelable {

    // 昵称
    private String nickname;
    // user id
    private long id;
    // head icon image url
    private String headicon;

    // 是否注册过，1：注册过
    private int isRegister = 1;

    public ChatRoomUser() {
        super();
    }

    /**
     * Leaves isRegister at its default of 1.
     */
    public ChatRoomUser(long user_id, String nickname, String headicon) {
        super();
        this.id = user_id;
        this.nickname = nickname;
        this.headicon = headicon;
    }

    /**
     * Used when a body is rebuilt from a stored row; the flag comes from the row's reserve3.
     */
    public ChatRoomUser(long user_id, String nickname, String headicon, int isRegister) {
        super();
        this.id = user_id;
        this.nickname = nickname;
        this.headicon = headicon;
        this.isRegister = isRegister;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getHeadicon() {
        return headicon;
    }

    public long getId() {
        return id;
    }

    public int getIsRegister() {
        return isRegister;
    }

    public String getNickname() {
        return nickname;
    }

    public void setHeadicon(String headicon) {
        this.headicon = headicon;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsRegister(int isRegister) {
        this.isRegister = isRegister;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.nickname);
        dest.writeString(this.headicon);
        dest.writeInt(this.isRegister);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding a field means
     * changing both methods.
     */
    private ChatRoomUser(Parcel in) {
        this.id = in.readLong();
        this.nickname = in.readString();
        this.headicon = in.readString();
        this.isRegister = in.readInt();
    }

    public static final Parcelable.Creator<ChatRoomUser> CREATOR = new Parcelable.Creator<ChatRoomUser>() {
        public ChatRoomUser createFromParcel(Parcel source) {
            return new ChatRoomUser(source);
        }

        public ChatRoomUser[] newArray(int size) {
            return new ChatRoomUser[size];
        }
    };

}
