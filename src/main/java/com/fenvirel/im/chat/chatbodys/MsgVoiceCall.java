/*
 * Carries one voice-call signal as a chat message body, with call state, routing, billing and the
 * inherited sender and receiver fields. The no-argument constructor fills area from the app
 * region, while the content constructor leaves it null. writeToParcel and the private Parcel
 * constructor share a field order that differs from MsgVideoCall's, so a parcel written by one
 * class cannot be read by the other. InsertToDb persists only cancel and no-response signals, and
 * gainWsSendBody returns this same object.
 */
package com.fenvirel.im.chat.chatbodys;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.base.AppConfig;
import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.im.chat.MessageChatBody;
import com.fenvirel.im.chat.MessageType;
import com.fenvirel.im.chat.VideoCallManager;
import com.fenvirel.im.exception.DatabaseException;
import com.fenvirel.im.table.SlothMsg;

/**
 * VoiceCall
 */
public class MsgVoiceCall extends MessageChatBody implements Parcelable {
    private int message_type = MessageType.MSG_VOICE_CALL;
    private long length; // long时长
    private int signal_type; // 用户Id状态
    private long timestamp; // 时间戳
    /**
     * -1 means unanswered, set apart from 1 (agree) and 0 (refuse).
     */
    private int is_agree = -1; //1同意，0拒绝
    private int sig = ChatConfig.SYNCH_SIG_VERSION; //协议版本
    /**
     * Empty string by default, so a body parcels "" rather than null until setRelay is called.
     */
    private String relay = ""; // 路由的server
    private int frelay = 0; //是否中转
    private String area;
    /**
     * Starts at 0 and is carried through the Parcel, but nothing else shown here reads it.
     */
    private int sleep = 0;
    private int business_type = 0; // 组件内部业务
    private String chargeRule;

    /**
     * initArea runs only on this path, so bodies made here carry the region.
     */
    public MsgVoiceCall() {
        initArea();
    }

    /**
     * area stays null on this path because initArea is not called.
     */
    public MsgVoiceCall(String content) {
        this.content = content;
    }

    /**
     * The read order mirrors writeToParcel exactly. Here sig, relay and the other routing fields
     * come after the user fields, unlike MsgVideoCall, so any change must be made on both sides of
     * this class.
     */
    private MsgVoiceCall(Parcel in) {
        message_type = in.readInt();
        length = in.readLong();
        type = in.readInt();
        is_troop = in.readInt();
        sender_id = in.readLong();
        receiver_id = in.readLong();
        content = in.readString();
        uuid = in.readString();
        signal_type = in.readInt();
        timestamp = in.readLong();
        is_agree = in.readInt();
        nickname = in.readString();
        headicon = in.readString();
        user_type = in.readInt();
        anchor_type = in.readInt();
        sig = in.readInt();
        relay = in.readString();
        frelay = in.readInt();
        area = in.readString();
        sleep = in.readInt();
        coin_type = in.readInt();
        coin = in.readInt();
        business_type = in.readInt();
        charge = in.readInt();
        userInfo = in.readString();
        chargeRule = in.readString();
        historyId = in.readString();
    }

    /**
     * Unlike the video-call body, sets only area and has no device field.
     */
    private void initArea() {
        setArea(AppConfig.getRegion());
    }

    /**
     * Same filter as the video-call body: cancel and no-response signals go to
     * VideoCallManager.saveSignalMsg, and any other signal type is dropped without a write.
     */
    @Override
    public void InsertToDb(SlothMsg msg) throws DatabaseException {
        if (this.getSignal_type() == MessageType.SIGNAL_TYPE_CANCEL || this.signal_type == MessageType.SIGNAL_TYPE_NORESPONSE) {
            VideoCallManager.saveSignalMsg(msg);
        } else {
            return;
        }
    }

    /**
     * Rebuilds instances for Android from a Parcel through the private constructor.
     */
    public static final Creator<MsgVoiceCall> CREATOR = new Creator<MsgVoiceCall>() {
        @Override
        public MsgVoiceCall createFromParcel(Parcel in) {
            return new MsgVoiceCall(in);
        }

        @Override
        public MsgVoiceCall[] newArray(int size) {
            return new MsgVoiceCall[size];
        }
    };

    @Override
    public int getMessage_type() {
        return message_type;
    }

    public long getLength() {
        return length;
    }

    public int getSignal_type() {
        return signal_type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getIs_agree() {
        return is_agree;
    }


    public void setLength(long length) {
        this.length = length;
    }

    @Override
    public void setMessage_type(int message_type) {
        this.message_type = message_type;
    }

    public void setSignal_type(int signal_type) {
        this.signal_type = signal_type;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setIs_agree(int is_agree) {
        this.is_agree = is_agree;
    }

    public int getSig() {
        return sig;
    }

    public void setSig(int sig) {
        this.sig = sig;
    }

    public String getRelay() {
        return relay;
    }

    public void setRelay(String relay) {
        this.relay = relay;
    }

    public int getFrelay() {
        return frelay;
    }

    public void setFrelay(int frelay) {
        this.frelay = frelay;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {

        this.area = area;
    }

    public int getBusiness_type() {
        return business_type;
    }

    public void setBusiness_type(int business_type) {
        this.business_type = business_type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * message_type is written first and historyId last; flags is ignored. Keep this list and the
     * Parcel constructor identical in order and value type.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(message_type);
        dest.writeLong(length);
        dest.writeInt(type);
        dest.writeInt(is_troop);
        dest.writeLong(sender_id);
        dest.writeLong(receiver_id);
        dest.writeString(content);
        dest.writeString(uuid);
        dest.writeInt(signal_type);
        dest.writeLong(timestamp);
        dest.writeInt(is_agree);
        dest.writeString(nickname);
        dest.writeString(headicon);
        dest.writeInt(user_type);
        dest.writeInt(anchor_type);
        dest.writeInt(sig);
        dest.writeString(relay);
        dest.writeInt(frelay);
        dest.writeString(area);
        dest.writeInt(sleep);
        dest.writeInt(coin_type);
        dest.writeInt(coin);
        dest.writeInt(business_type);
        dest.writeInt(charge);
        dest.writeString(userInfo);
        dest.writeString(chargeRule);
        dest.writeString(historyId);
    }


    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public String getUserInfo() {
        return userInfo;
    }

    /**
     * Declared after their accessors but parcelled like the other fields, starting at null and 0.
     */
    private String userInfo;
    private int charge;

    public String getChargeRule() {
        return chargeRule;
    }

    public void setChargeRule(String chargeRule) {
        this.chargeRule = chargeRule;
    }

    public int getSleep() {
        return sleep;
    }

    public void setSleep(int sleep) {
        this.sleep = sleep;
    }

    public int getCharge() {
        return charge;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }

    private String historyId;

    public String getHistoryId() {
        return historyId;
    }

    public void setHistoryId(String historyId) {
        this.historyId = historyId;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public void setIs_troop(int is_troop) {
        this.is_troop = is_troop;
    }

    @Override
    public int getIs_troop() {
        return is_troop;
    }

    /**
     * Hands out the live instance, so changes after sending are visible to the holder of the send
     * body.
     */
    @Override
    public MessageChatBody gainWsSendBody() {
        return this;
    }

}
