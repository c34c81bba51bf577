/*
 * A location chat message that holds an address and a latitude and longitude as doubles, on top of
 * the MessageChatBody fields. It is built from an address and coordinates, copied from another
 * MsgLocation, or flattened into and rebuilt from an Android Parcel through CREATOR. writeToParcel
 * and the private Parcel constructor share one positional layout.
 */
package com.fenvirel.im.chat.chatbodys;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.MessageChatBody;

import com.fenvirel.im.chat.MessageType;
public class MsgLocation extends MessageChatBody implements Parcelable {

    private double latitude;
    private double longitude;
    private String address;
    /**
     * This class declares no getter or setter for message_type. Only this initializer and the
     * Parcel constructor assign it.
     */
    private int message_type = MessageType.MSG_LOCATION;

    /**
     * Sets only the address and the coordinates. The inherited ids, type, is_troop and content are
     * not assigned here.
     */
    public MsgLocation(String address, double latitude, double longitude) {
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * super(msg_location) copies the inherited fields and the getters supply the location ones.
     * message_type is not copied and stays at MessageType.MSG_LOCATION.
     */
    public MsgLocation(MsgLocation msg_location) {
        super(msg_location);
        this.address = msg_location.getAddress();
        this.latitude = msg_location.getLatitude();
        this.longitude = msg_location.getLongitude();
    }

    public MsgLocation() {

    }

    /**
     * Mirrors writeToParcel: message_type, address, the two doubles, then the shared chat, limit,
     * profile and coin fields in the same sequence.
     */
    private MsgLocation(Parcel in) {
        message_type = in.readInt();
        address = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        type = in.readInt();
        is_troop = in.readInt();
        sender_id = in.readLong();
        receiver_id = in.readLong();
        content = in.readString();
        uuid = in.readString();
        limit_type = in.readInt();
        limit_time = in.readLong();
        nickname = in.readString();
        headicon = in.readString();
        user_type = in.readInt();
        anchor_type = in.readInt();
        coin_type = in.readInt();
        coin = in.readInt();
    }

    public static final Creator<MsgLocation> CREATOR = new Creator<MsgLocation>() {
        @Override
        public MsgLocation createFromParcel(Parcel in) {
            return new MsgLocation(in);
        }

        @Override
        public MsgLocation[] newArray(int size) {
            return new MsgLocation[size];
        }
    };

    public String getAddress() {
        return address;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public int getIs_troop() {
        return is_troop;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public MessageChatBody gainWsSendBody() {
        return this;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public void setIs_troop(int is_troop) {
        this.is_troop = is_troop;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Latitude is written before longitude, and the Parcel constructor reads them in that
        // order. Swapping either side would exchange the two coordinates.
        dest.writeInt(message_type);
        dest.writeString(address);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(type);
        dest.writeInt(is_troop);
        dest.writeLong(sender_id);
        dest.writeLong(receiver_id);
        dest.writeString(content);
        dest.writeString(uuid);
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
