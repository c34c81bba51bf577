/*
 * Carries a type, an error code and a uuid, and can be written into and rebuilt from an Android
 * Parcel through CREATOR. writeToParcel and the private Parcel constructor share one positional
 * layout of int, int, string.
 */
package com.fenvirel.im.chat.chatbodys;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageType;
public class ChatResult implements Parcelable {
    private int type = MessageType.CHAT_RESULT;
    /**
     * Starts at 999 and keeps that value unless setError or a parcel read overwrites it.
     */
    private int error = 999;
    private String uuid = "";

    public ChatResult() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; swapping two reads on either
     * side would put the error code into type or the other way round.
     */
    private ChatResult(Parcel in) {
        this.type = in.readInt();
        this.error = in.readInt();
        this.uuid = in.readString();
    }

    public static final Creator<ChatResult> CREATOR = new Creator<ChatResult>() {
        @Override
        public ChatResult createFromParcel(Parcel in) {
            return new ChatResult(in);
        }

        @Override
        public ChatResult[] newArray(int size) {
            return new ChatResult[size];
        }
    };

    public int getError() {
        return error;
    }

    public int getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setError(int error) {
        this.error = error;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public int describeContents() {
        // Nothing written is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(error);
        dest.writeString(uuid);
    }

}
