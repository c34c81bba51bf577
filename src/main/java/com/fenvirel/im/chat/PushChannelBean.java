/*
 * Message body carrying a device's push registration: a token, a language code, a channel number
 * and an update time, with message type 9091 by default. It passes between Android components as a
 * Parcelable through writeToParcel and the Parcel constructor, which must read the fields back in
 * the order they were written.
 */
package com.fenvirel.im.chat;

import android.os.Parcel;
import android.os.Parcelable;

public class PushChannelBean extends MessageGetBody implements Parcelable {
    /**
     * No-argument construction keeps these defaults, including channel 4 and the current time as
     * update_time.
     */
    private String device_token = "xxxxxx";
    private String device_lang = "zh";
    private int device_channel = 4;
    private long update_time = System.currentTimeMillis();

    public PushChannelBean(String device_token, String device_lang, int device_channel) {
        this.device_token = device_token;
        this.device_lang = device_lang;
        this.device_channel = device_channel;
    }

    public PushChannelBean() {
    }

    /**
     * Only token, language and channel are restored. The field initializers set update_time to the
     * rebuild time and type to 9091, and the inherited uuid is freshly random.
     */
    private PushChannelBean(Parcel in) {
        device_token = in.readString();
        device_lang = in.readString();
        device_channel = in.readInt();
    }

    public static final Creator<PushChannelBean> CREATOR = new Creator<PushChannelBean>() {
        @Override
        public PushChannelBean createFromParcel(Parcel in) {
            return new PushChannelBean(in);
        }

        @Override
        public PushChannelBean[] newArray(int size) {
            return new PushChannelBean[size];
        }
    };

    public String getDevice_token() {
        return device_token;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public String getDevice_lang() {
        return device_lang;
    }

    public void setDevice_lang(String device_lang) {
        this.device_lang = device_lang;
    }

    public int getDevice_channel() {
        return device_channel;
    }

    public void setDevice_channel(int device_channel) {
        this.device_channel = device_channel;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }


    /**
     * This field hides the inherited type, so the overrides below read and write this one while
     * MessageGetBody.type keeps its own value.
     */
    public int type = 9091;
    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getType() {
        return this.type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor: two strings, then
        // an int.
        dest.writeString(device_token);
        dest.writeString(device_lang);
        dest.writeInt(device_channel);
    }
}
