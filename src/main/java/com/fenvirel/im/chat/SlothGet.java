/*
 * Holds one outgoing message, which is a body plus send, resend, unread and offline flags, and
 * lets it cross process boundaries as a Parcelable. Setting a body copies its type and uuid into
 * this object's own fields, so those stay in step only when the body comes through setBody or the
 * body constructor. The body can be produced as plain JSON or as an AES-encrypted JSON string for
 * sending. Writing to and reading from a Parcel handle the fields in one fixed order, and the
 * callback lives in memory only.
 */
package com.fenvirel.im.chat;

import app.util2.Logger;

import app.crypto.AesCipher;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;

/**
 * 保存要发送的消息
 */
public class SlothGet implements Parcelable {

    /**
     * 大类型
     */
    int msgBigType = 1;// 默认添加消息大类型
    /**
     * 消息类型 MessageGetType.class
     */
    int msgGetType;
    /**
     * 消息体
     */
    MessageGetBody body;
    /**
     * 消息是否发送
     */
    int isSend;
    /**
     * 消息是否重发
     */
    int isReSend;
    /**
     * 对应的Uuid
     */
    String uuid;
    /**
     * 表示消息未读，默认为未读状态
     */
    transient int unread = 1;
    /**
     * 是否是离线消息
     */
    transient int offline = 0;

    /**
     * 消息接口的回调
     */
    transient IGetCallBack iGetCallBack = null;


    public SlothGet() {
        isSend = 1;
        isReSend = 0;
    }

    /**
     * The body must be non-null, because setBody reads its type at once.
     */
    public SlothGet(MessageGetBody body) {
        this.isSend = 1;
        this.isReSend = 0;
        setBody(body);
    }

    /**
     * Only getType 1 keeps isSend at 1; any other value, such as 0 or 2, clears it to 0.
     */
    public SlothGet(int getType) {
        this.isSend = 1;
        this.isReSend = 0;
        if (1 == getType) { // 登录设备信息获取
        } else {          // 离线消息获取
            isSend = 0;
        }
    }

    public MessageGetBody getBody() {
        return body;
    }

    /**
     * Copies the body's type and uuid into fields of their own so they also travel in the parcel;
     * a null body throws NullPointerException on the getType call.
     */
    public void setBody(MessageGetBody body) {
        this.body = body;
        this.msgGetType = body.getType();
        this.uuid = body.uuid;
    }

    public String getBodyJsonString() {
        return JSON.toJSONString(body);
    }

    /**
     * 获取AES加密字符串
     *
     * @return AES 字符串 or null
     */
    public String getBodyAesString() {
        // The whole body is serialized with fastjson before encryption, so the ciphertext covers
        // every field that appears in its JSON.
        String msgOrigin = JSON.toJSONString(body);
        try {
            return AesCipher.encrypt(msgOrigin, ChatConfig.CHAT_AES_KEY);
        } catch (Exception e) {
            Logger.log("AES256 encode error!");
            return null;
        }
    }

    /**
     * 获取key值
     *
     * @return key or null
     */
    public String getKey() {
        if (null == body) {
            return null;
        }
        // Reads the uuid from the body rather than from the uuid field, so a value given to
        // setUuid is not returned here.
        return body.getUuid();
    }


    public int getIsSend() {
        return this.isSend;
    }

    public void setIsSend(int isSend) {
        this.isSend = isSend;
    }

    public int getIsReSend() {
        return this.isReSend;
    }

    public void setIsReSend(int isReSend) {
        this.isReSend = isReSend;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getUnread() {
        return this.unread;
    }

    public void setUnread(int unRead) {
        this.unread = unRead;
    }

    public int getOffline() {
        return this.offline;
    }

    public void setOffline(int offline) {
        this.offline = offline;
    }


    public String getUuid() {
        return this.uuid;
    }

    public IGetCallBack getiGetCallBack() {
        return iGetCallBack;
    }

    public void setiGetCallBack(IGetCallBack iGetCallBack) {
        this.iGetCallBack = iGetCallBack;
    }

    /****************************************
     * Parcelable方法
     ****************************************/
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor exactly, since reordering or adding a field
        // on one side only shifts every later read. unread and offline are written even though
        // they are marked transient, while the callback is not written at all.
        dest.writeInt(msgBigType);
        dest.writeInt(msgGetType);
        dest.writeParcelable(body, 0);
        dest.writeInt(isSend);
        dest.writeInt(isReSend);
        dest.writeString(uuid);
        dest.writeInt(unread);
        dest.writeInt(offline);
    }

    private SlothGet(Parcel data) {
        msgBigType = data.readInt();
        msgGetType = data.readInt();
        // The class loader lets the Parcel rebuild the MessageGetBody type.
        body = data.readParcelable(MessageGetBody.class.getClassLoader());
        isSend = data.readInt();
        isReSend = data.readInt();
        uuid = data.readString();
        unread = data.readInt();
        offline = data.readInt();
    }

    public static final Creator<SlothGet> CREATOR = new Creator<SlothGet>() {
        public SlothGet createFromParcel(Parcel source) {
            return new SlothGet(source);
        }

        public SlothGet[] newArray(int size) {
            return new SlothGet[size];
        }
    };
}
