/*
 * Carries one video-call signal as a chat message body, holding call state, routing, billing and
 * display fields on top of the inherited MessageChatBody fields. The no-argument constructor fills
 * area from the app region and dv from the device maker, while the content constructor leaves both
 * null. An instance crosses Android process or component boundaries through writeToParcel and the
 * private Parcel constructor, which must read the same fields in the same order. InsertToDb stores
 * only cancel and no-response signals. gainWsSendBody hands out this same object rather than a
 * copy.
 */
package com.fenvirel.im.chat.chatbodys;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.fenvirel.base.AppConfig;
import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.im.chat.MessageChatBody;
import com.fenvirel.im.chat.MessageType;
import com.fenvirel.im.chat.VideoCallManager;
import com.fenvirel.im.exception.DatabaseException;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.model.SimpleUser;
import com.fenvirel.social.model.SocialContact;

/**
 * VideoCall
 */
public class MsgVideoCall extends MessageChatBody implements Parcelable {
    private int message_type = MessageType.MSG_VIDEO_CALL;
    private long length; // 视频长度
    private int signal_type; // 用户的状态
    private long timestamp; // 时间戳
    /**
     * Starts at -1, which is neither 1 (agree) nor 0 (refuse), so a body that was never answered
     * can be told apart from a refusal.
     */
    private int is_agree = -1; //1同意，0拒绝
    private int business_type = 0; // 组件内部业务
    /**
     * Defaults to ChatConfig.SYNCH_SIG_VERSION on every constructor path, and the Parcel
     * constructor then overwrites it with the parcelled value.
     */
    private int sig = ChatConfig.SYNCH_SIG_VERSION; //协议版本
    /**
     * Defaults to an empty string rather than null, so writeToParcel writes "" unless setRelay is
     * called.
     */
    private String relay = ""; // 路由的server
    private int frelay = 0; //是否中转
    private String area;
    private String dv;
    private float ratio;
    private String chargeRule;
    private String historyId;

    /**
     * Only this constructor runs initArea, so bodies built here carry the region and device maker.
     */
    public MsgVideoCall() {
        initArea();
    }

    /**
     * Skips initArea, so area and dv stay null unless they are set later.
     */
    public MsgVideoCall(String content) {
        this.content = content;
    }

    /**
     * Reads each value in exactly the order writeToParcel writes it, including the inherited
     * fields. Adding, removing or reordering a field on one side without the other shifts every
     * later read onto the wrong bytes.
     */
    private MsgVideoCall(Parcel in) {
        message_type = in.readInt();
        length = in.readLong();
        business_type = in.readInt();
        sig = in.readInt();
        relay = in.readString();
        frelay = in.readInt();
        area = in.readString();
        dv = in.readString();
        type = in.readInt();
        is_troop = in.readInt();
        sender_id = in.readLong();
        receiver_id = in.readLong();
        content = in.readString();
        uuid = in.readString();
        signal_type = in.readInt();
        timestamp = in.readLong();
        is_agree = in.readInt();
        double_rtc = in.readInt();
        rtc_type = in.readInt();
        exchange = in.readInt();
        charge = in.readInt();
        multiRoomId = in.readLong();
        ratio = in.readFloat();
        userInfo = in.readString();
        chargeRule = in.readString();
        historyId = in.readString();
        wallId = in.readString();
        unfinishedModel = in.readString();
        nickname = in.readString();
        headicon = in.readString();
        user_type = in.readInt();
        anchor_type = in.readInt();
        coin_type = in.readInt();
        coin = in.readInt();
    }

    /**
     * dv is Build.MANUFACTURER passed through toLowerCase(), so two devices whose maker names
     * differ only in case get the same value.
     */
    private void initArea() {
        setArea(AppConfig.getRegion());
        setDv(android.os.Build.MANUFACTURER.toLowerCase());
    }

    /**
     * Only SIGNAL_TYPE_CANCEL and SIGNAL_TYPE_NORESPONSE bodies reach
     * VideoCallManager.saveSignalMsg. Every other signal type returns without writing anything, so
     * for example an answer signal never reaches the database through this method.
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
     * Android needs this static CREATOR to rebuild the object from a Parcel, and it simply
     * delegates to the private Parcel constructor.
     */
    public static final Creator<MsgVideoCall> CREATOR = new Creator<MsgVideoCall>() {
        @Override
        public MsgVideoCall createFromParcel(Parcel in) {
            return new MsgVideoCall(in);
        }

        @Override
        public MsgVideoCall[] newArray(int size) {
            return new MsgVideoCall[size];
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


    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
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

    public String getDv() {
        return dv;
    }

    public void setDv(String dv) {
        this.dv = dv;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the contract for the Parcel constructor: message_type first, coin
     * last. flags is ignored, and describeContents returning 0 declares that no file descriptors
     * are included.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(message_type);
        dest.writeLong(length);
        dest.writeInt(business_type);
        dest.writeInt(sig);
        dest.writeString(relay);
        dest.writeInt(frelay);
        dest.writeString(area);
        dest.writeString(dv);
        dest.writeInt(type);
        dest.writeInt(is_troop);
        dest.writeLong(sender_id);
        dest.writeLong(receiver_id);
        dest.writeString(content);
        dest.writeString(uuid);
        dest.writeInt(signal_type);
        dest.writeLong(timestamp);
        dest.writeInt(is_agree);
        dest.writeInt(double_rtc);
        dest.writeInt(rtc_type);
        dest.writeInt(exchange);
        dest.writeInt(charge);
        dest.writeLong(multiRoomId);
        dest.writeFloat(ratio);
        dest.writeString(userInfo);
        dest.writeString(chargeRule);
        dest.writeString(historyId);
        dest.writeString(wallId);
        dest.writeString(unfinishedModel);
        dest.writeString(nickname);
        dest.writeString(headicon);
        dest.writeInt(user_type);
        dest.writeInt(anchor_type);
        dest.writeInt(coin_type);
        dest.writeInt(coin);
    }


    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public String getUserInfo() {
        return userInfo;
    }

    /**
     * These fields are declared below the methods that use them but are ordinary instance fields,
     * so they start at 0 or null and are parcelled like the rest.
     */
    private String userInfo;
    private int charge;
    private int exchange;
    private int double_rtc;
    private int rtc_type;
    private long multiRoomId;
    private String wallId;

    public long getMultiRoomId() {
        return multiRoomId;
    }

    public void setMultiRoomId(long multiRoomId) {
        this.multiRoomId = multiRoomId;
    }

    public int getCharge() {
        return charge;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }

    public int getExchange() {
        return exchange;
    }

    public void setExchange(int exchange) {
        this.exchange = exchange;
    }

    public int getDouble_rtc() {
        return double_rtc;
    }

    public void setDouble_rtc(int double_rtc) {
        this.double_rtc = double_rtc;
    }

    public int getRtc_type() {
        return rtc_type;
    }

    public void setRtc_type(int rtc_type) {
        this.rtc_type = rtc_type;
    }

    public String getChargeRule() {
        return chargeRule;
    }

    public void setChargeRule(String chargeRule) {
        this.chargeRule = chargeRule;
    }

    public String getHistoryId() {
        return historyId;
    }

    public void setHistoryId(String historyId) {
        this.historyId = historyId;
    }

    public String getWallId() {
        return wallId;
    }

    public void setWallId(String wallId) {
        this.wallId = wallId;
    }

    private String unfinishedModel;

    public String getUnfinishedModel() {
        return unfinishedModel;
    }

    public void setUnfinishedModel(String unfinishedModel) {
        this.unfinishedModel = unfinishedModel;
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
     * Returns the live instance, so any change made after this call is also seen by whoever holds
     * the send body. MsgVoice returns a copy instead.
     */
    @Override
    public MessageChatBody gainWsSendBody() {
        return this;
    }

    /**
     * Builds a SimpleUser from the session's current user (head icon, id, nickname) and stores its
     * fastjson string in userInfo, replacing any earlier value.
     */
    public void setUserAuto() {
        SimpleUser simpleUser = new SimpleUser();
        SocialContact contact = SessionManager.getInstance().getCurrentUserOrRestore();
        simpleUser.setAvatarUrl(contact.getHeadIcon());
        simpleUser.setUserId(contact.getUserId());
        simpleUser.setUserName(contact.getNickname());
        this.setUserInfo(JSON.toJSONString(simpleUser));
    }
}
