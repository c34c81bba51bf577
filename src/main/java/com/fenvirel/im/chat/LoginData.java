/*
 * Holds the login fields sent to the chat server, with a fixed message type of 9025 and defaults
 * for the device fields. It can travel between processes as a Parcelable, and the private Parcel
 * constructor reads the fields back in the order writeToParcel writes them. The parcel carries
 * only the user id, session, device token, device language and device channel.
 */
package com.fenvirel.im.chat;

import android.os.Parcel;
import android.os.Parcelable;

public class LoginData extends MessageGetBody implements Parcelable {
    public static final Creator<LoginData> CREATOR = new Creator<LoginData>() {
        @Override
        public LoginData createFromParcel(Parcel source) {
            return new LoginData(source);
        }

        @Override
        public LoginData[] newArray(int size) {
            return new LoginData[size];
        }
    };
    private long client_user_id;
    private String session;
    private int end_type;
    private String device_token;
    private String device_lang;
    private int device_channel;
    /**
     * Public and not part of the parcel, so an object rebuilt from a Parcel always reports 9025.
     */
    public int type = 9025;

    /**
     * The no-argument constructor fills in placeholder user and session values; callers are
     * expected to set real ones through the setters.
     */
    public LoginData() {
        client_user_id = 5012;
        session = "xxxxxx";
        end_type = 2;
        device_token = "";
        device_lang = "zh";
        device_channel = 0;
    }

    public LoginData(long _client_user_id, String session) {
        end_type = 2;
        device_token = "";
        device_lang = "zh";
        device_channel = 0;
        this.client_user_id = _client_user_id;
        this.session = session;
    }

    /**
     * The defaults are set first and then overwritten by the parcel reads. end_type is never read,
     * so it stays 2 after unparcelling.
     */
    private LoginData(Parcel in) {
        this.client_user_id = 5012;
        this.session = "xxxxxx";
        this.end_type = 2;
        this.device_token = "";
        this.device_lang = "zh";
        this.device_channel = 0;
        // The reads must keep the exact order of writeToParcel (long, string, string, string,
        // int), or every later field is read from the wrong position.
        this.client_user_id = in.readLong();
        this.session = in.readString();
        this.device_token = in.readString();
        this.device_lang = in.readString();
        this.device_channel = in.readInt();
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    public long getClient_user_id() {
        return client_user_id;
    }

    public void setClient_user_id(long client_user_id) {
        this.client_user_id = client_user_id;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public int getEnd_type() {
        return end_type;
    }

    public void setEnd_type(int end_type) {
        this.end_type = end_type;
    }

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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(client_user_id);
        dest.writeString(session);
        dest.writeString(device_token);
        dest.writeString(device_lang);
        dest.writeInt(device_channel);
    }
}
