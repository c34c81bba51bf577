/*
 * Handles the reply to a contact increment request. When the reply reports success, each content
 * item is turned back into the message body class its "type" names and queued on FeedbackQueue.
 * After each item a message is sent to MsgSaveThread. On the error codes 1012 and 1013 the stored
 * version code is rolled back or overwritten instead. version_id is exposed under two getter
 * names, and error, version_id, type, uuid and code cross a Parcel, while content does not.
 */
package com.fenvirel.im.chat.recvbodys.get;

import app.util2.Logger;

import app.im.queue.FeedbackQueue;

import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.MessageGetBody;
import com.fenvirel.im.chat.MessageType;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.exception.DatabaseException;
import com.fenvirel.im.service.MsgSaveThread;

import java.util.List;

/**
 * 消息参考：消息类型:  Get  消息参数：（body,   服务器ID,  code ,  错误码: error ,  内容: content）  功能：联系人增量更新消息
 */
public class GetContactIncreRecv extends MessageGetBody implements Parcelable {
    /**
     * Stays at -10000 until set, which fails the error == 0 test in InsertToDb.
     */
    private int error = -10000;
    private int type = 9038;
    /**
     * Backs both getVersion_id and getServer_version_id, so both setters change the same value.
     */
    private int version_id;
    public transient boolean isNeedUpdateVersion = true;
    public transient int insertType = 2;
    public  transient int getMsgType = 1;
    private int code;
    /**
     * Raw items, each expected to be a fastjson JSONObject carrying a "type" key.
     */
    private transient List<Object> content;


    public GetContactIncreRecv() {
    }

    public List<Object> getContent() {
        return content;
    }

    public void setContent(List<Object> content) {
        this.content = content;
    }

    @Override
    public void setInsertType(int insertType) {
        this.insertType = insertType;
    }

    @Override
    public void setGetMsgType(int getMsgType) {
        this.getMsgType = getMsgType;
    }

    @Override
    public int getInsertType() {
        return insertType;
    }

    @Override
    public int getGetMsgType() {
        return getMsgType;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getError() {
        return error;
    }

    @Override
    public void setError(int error) {
        this.error = error;
    }

    @Override
    public int getVersion_id() {
        return version_id;
    }

    @Override
    public void setVersion_id(int version_id) {
        this.version_id = version_id;
    }

    @Override
    public void setIsNeedUpdateVersion(boolean b) {
        isNeedUpdateVersion = b;
    }

    @Override
    public boolean isNeedUpdateVersion() {
        return this.isNeedUpdateVersion;
    }

    public int getServer_version_id() {
        return version_id;
    }

    public void setServer_version_id(int server_version_id) {
        this.version_id = server_version_id;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * 插入数据库
     */
    @Override
    public void InsertToDb(SlothGet mSg,SlothGet reConfirmMsg) throws DatabaseException {
        super.InsertToDb(mSg, reConfirmMsg);
        Logger.debug("sloth, " + " 增量消息---->>根据content内容去处理联系人增量消息: --"+ (error == 0 && version_id > 0 && content != null && !content.isEmpty()) + "---版本号： "+version_id);

        // Items are processed only when error is 0, version_id is above 0 and content holds at
        // least one item; otherwise the version handling below runs.
        if (error == 0 && version_id > 0 && content != null && !content.isEmpty()) {
            for (int i = 0, length = content.size(); i < length; i++) {
                try{
                    // The item is serialized back to text so it can be parsed again into the
                    // concrete class chosen below.
                    String conte = ((JSONObject)content.get(i)).toJSONString();
                    Logger.debug("sloth, " + " 增量消息---->>增量更新内容： " + content.get(i));
                    JSONObject contentObj = (JSONObject) content.get(i);

                    Object obj = contentObj.getObject("type", Object.class);
                    // 类型不是整数时跳过该条
                    if (!(obj instanceof Integer)) {
                        continue;
                    }
                    Integer type = contentObj.getInteger("type");
                    if (MessageType.MSG_TYPE_RECV_MAP.containsKey(type)) {
                        Logger.debug("sloth, " + " 增量消息---->>接受到Get类型增量消息，类型： " + type);
                        try {
                            // The class name is the map entry under key 0, a dot, and the entry
                            // under this item's type. An unknown class, a parse failure or a class
                            // that is not a MessageGetBody is caught below and only logged.
                            Object recv = JSON.parseObject(conte, Class.forName(MessageType.MSG_TYPE_RECV_MAP.get(0) + "." + MessageType.MSG_TYPE_RECV_MAP.get(type)));
                            if(recv != null){
                                MessageGetBody body = (MessageGetBody) recv;
                                body.setIsIncrementMsg(true);
                                // Only bodies that pass checkNotNullAttri are wrapped in a
                                // SlothGet and offered to FeedbackQueue; the rest are dropped
                                // silently.
                                if (body.checkNotNullAttri()) {
                                    SlothGet sg = new SlothGet(0);
                                    sg.setBody(body);
                                    FeedbackQueue.queue.offer(sg);
                                }
                            }else{
                                Logger.debug("sloth, " + "增量消息---->>找到该类型，解析SlothGet的具体Body类型消息出错！");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.debug("sloth, " + "增量消息---->>解析get增量消息出错！");
                        }

                    } else if (!type.equals("ping")) {
                        Logger.debug("sloth, " + "增量消息---->>接收到的增量消息类型错误！----未定义消息类型：" + type);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                    Logger.debug("sloth, " + "增量更新出错： " + content.get(i));
                }

                // Sent once for every item, even after a parse error was caught, unless the item
                // was skipped for a non-integer type.
                Message channelMsg = Message.obtain();
                channelMsg.what = 5;
                MsgSaveThread.receiveDbHandler.sendMessage(channelMsg);
            }
        }else{
            if (error==1012) {
                int versionRemote = ImDbOpera.getInstance().getVersionCode();
                // Example: with version_id 40, a stored version of 41 or 42 is rolled back to 40
                // and error becomes 1013. A stored 43, or any version_id of 0 or less, leaves both
                // unchanged.
                if ((versionRemote == (version_id+1) || versionRemote == (version_id+2)) && version_id > 0) {
                    ImDbOpera.getInstance().updateVersionCode(version_id);
                    error = 1013;
                }

            }else if (error==1013) {
                int versionRemote = ImDbOpera.getInstance().getVersionCode();
                // The stored version is replaced by version_id whenever they differ and version_id
                // is positive.
                if (versionRemote != version_id && version_id > 0) {
                    ImDbOpera.getInstance().updateVersionCode(version_id);
                }
            }


        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes error, version_id, type, uuid and code; the private Parcel constructor reads them
     * back in this exact order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(error);
        dest.writeInt(version_id);
        dest.writeInt(type);
        dest.writeString(uuid);
        dest.writeInt(code);
    }

    private GetContactIncreRecv(Parcel in) {
        error = in.readInt();
        version_id = in.readInt();
        type = in.readInt();
        uuid = in.readString();
        code = in.readInt();
    }

    public static final Creator<GetContactIncreRecv> CREATOR = new Creator<GetContactIncreRecv>() {
        @Override
        public GetContactIncreRecv createFromParcel(Parcel in) {
            return new GetContactIncreRecv(in);
        }

        @Override
        public GetContactIncreRecv[] newArray(int size) {
            return new GetContactIncreRecv[size];
        }
    };
}
