/*
 * Abstract base shared by message bodies. Each body carries a message type, a random uuid and a
 * version id, plus transient flags that tell later steps whether to notify, broadcast, refresh the
 * cache or store the version. checkNotNullAttri checks required properties by calling their
 * getters through reflection. Both InsertToDb overloads raise the stored version code to
 * version_id, but only when the flag asks for it and the value is newer. gainNotificationContent
 * builds a notification whose id and intent extra are the message type.
 */
package com.fenvirel.im.chat;

import android.content.Intent;
import android.os.Parcelable;

import com.fenvirel.im.chat.recvbodys.GetDataList;
import com.fenvirel.im.exception.DatabaseException;
import com.fenvirel.synchfun.R;

import java.util.ArrayList;
import java.util.UUID;

/**
 * <b>Summary: ChatMessageBody基类，所有需要从数据库中获取的ChatMessageBody都需要继承该类</b><br>
 */

public abstract class MessageGetBody extends MessageBody implements IGetBeans, Parcelable {

    /**
     * Marks an int that has not been set. error starts at this value, and checkNotNullAttri treats
     * an Integer getter result equal to it as missing.
     */
    public static final transient int GETBODY_INTEGER_DEFAULT = -10000;

    /**
     * Value of error meaning success, as opposed to the unset marker above.
     */
    public static final transient int GETBODY_ERROR_SUCCEED = 0;

    /**
     * Held only through its getter and setter; checkNotNullAttri(ArrayList, Object) takes its list
     * as an argument and does not read this field.
     */
    public transient ArrayList<String> notNullAttri;
    public transient int error = GETBODY_INTEGER_DEFAULT;

    /**
     * Unlike the fields around it, type is not transient, so Java serialization keeps it along
     * with uuid.
     */
    public int type;

    /**
     * 消息类型MessageType.GET/MessageType.CMD 该类型不会被存入数据库
     */
    public transient int getMsgType;
	
	/* 
	 * 插入数据库的类型
	 * 
	 */
    public transient int insertType;

	/*
	 * 对于一条消息，在SlothGet中可能包含多个消息结果  每个消息结果需要记录版本号
	 */
    public transient int version_id = 0;

    //是否是增量消息
    public transient boolean isIncrementMsg = false;

    //是否需要提示
    public transient boolean isNeedNotification = false;

    //是否需要发送广播
    public transient boolean isNeedSendBrodCast = false;

    //是否需要更新cache
    public transient boolean isNeedUpdateCache = false;

    //是否需要更新版本号
    public transient boolean isNeedUpdateVersion = false;


    /**
     * A fresh random id is made for every instance unless setUuid replaces it, including instances
     * rebuilt from a Parcel such as PushChannelBean.
     */
    public String uuid = UUID.randomUUID().toString();

    /**
     * 返回构建提醒内容的广播
     */
    public Intent gainBroadCastIntent() {
        // Returns null here, so callers get no intent unless a subclass overrides this.
        return null;
    }

    public NotificationContent gainNotificationContent() {
        // The action comes from the SlothChat singleton, and the message type goes in as the
        // "type" extra.
        final Intent intent = new Intent(SlothChat.getInstance().getAsyncSlothGetNotifinBroAction());
        intent.putExtra("type", this.getType());
        NotificationContent nc = new NotificationContent();
        // Title and content are fixed strings. The id equals getType(), so notifications for the
        // same type share one id. The time is taken when this method runs.
        return nc.setTitle("Title")
                .setContent("this is a content")
                .setId(this.getType())
                .setSmallIcon(R.mipmap.k)
                .setTime(System.currentTimeMillis())
                .setIntent(intent);
    }

    /**
     * 对message的属性进行校正
     */
    public void validateAttri() {

    }

    public boolean checkNotNullAttri() {
        // Default check that always passes and does not consult notNullAttri.
        return true;
    }

    /**
     * The parameter hides the field of the same name, and only the argument is checked. A null
     * list, an empty list, or one holding only null names returns true.
     */
    public boolean checkNotNullAttri(ArrayList<String> notNullAttri,Object o){
        boolean is = true;

        if (notNullAttri != null){
            for (int i = 0;i < notNullAttri.size(); i++) {
                String attriName = notNullAttri.get(i);
                if (attriName != null) {
                    try{
                        // The getter name is "get" plus the name with its first letter
                        // upper-cased, so "nickName" becomes getNickName. An empty name makes
                        // substring throw, which the catch turns into false.
                        String method = "get"+attriName.substring(0,1).toUpperCase() + attriName.substring(1);
                        // Only public no-argument getters are found. An int getter comes back
                        // boxed as Integer, which is why the Integer branch compares against the
                        // marker. A null o, a missing getter, or an exception inside the getter
                        // all land in the catch and give false.
                        Object result = o.getClass().getMethod(method).invoke(o);
                        if(result == null){
                            is = false;
                            break;
                        }else if(result instanceof Integer){
                            // For example, an int property still at -10000 counts as unset, while
                            // 0 counts as set.
                            if((int)result == MessageGetBody.GETBODY_INTEGER_DEFAULT){
                                is = false;
                                break;
                            }
                        }else if(result instanceof String){
                            // 空字符串视为未赋值
                            if (((String) result).isEmpty()){
                                is = false;
                                break;
                            }
                        }

                    }catch (Exception e){
                        is = false;
                        break;
                    }
                }
            }
        }

        return is;
    }

    /**
     * The SlothGet argument is not read; the only work is the version update below.
     */
    @Override
    public void InsertToDb(SlothGet get) throws DatabaseException {
        //压入版本号（如果有）

        if (isNeedUpdateVersion()){
            // With a stored code of 12, version_id 15 updates it to 15, while 10 or 0 leave it
            // alone, so this path never lowers the stored code.
            if (getVersion_id() > 0){
                int versionCode = ImDbOpera.getInstance().getVersionCode();
                if (getVersion_id() > versionCode){
                    ImDbOpera.getInstance().updateVersionCode(getVersion_id());
                }
            }
        }
    }


    /**
     * Same version rule as the one-argument overload; neither SlothGet argument is read.
     */
    @Override
    public void InsertToDb(SlothGet beIncreGet,SlothGet lastAllMsgInsertGet) throws DatabaseException {
        //压入版本号（如果有）

        if (isNeedUpdateVersion()){
            if (getVersion_id() > 0){
                int versionCode = ImDbOpera.getInstance().getVersionCode();
                if (getVersion_id() > versionCode){
                    ImDbOpera.getInstance().updateVersionCode(getVersion_id());
                }
            }
        }
    }

    public int getError() {
        return error;
    }

    public int getGetMsgType() {
        return getMsgType;
    }

    public int getInsertType() {
        return insertType;
    }

    public ArrayList<String> getNotNullAttri() {
        return notNullAttri;
    }

    public int getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    public int getVersion_id() {
        return version_id;
    }

    public boolean isIncrementMsg() {
        return isIncrementMsg;
    }


    /**
     * 判断该消息是否需要进行提示，默认为false
     * @return 是/否
     */
    public boolean isNeedNotification() {
        return isNeedNotification;
    }

    /**
     * 判断是否需要发送广播，默认为false
     * @return 是/否
     */
    public boolean isNeedSendBrodCast() {
        return isNeedSendBrodCast;
    }

    /**
     * 判断是否需要将某聊天的消息更新至cache中
     * @return 是/否
     */
    public boolean isNeedUpdateCache() {
        return isNeedUpdateCache;
    }

    /**
     * 判断是否需要更新version表
     * @return 是/否
     */
    public boolean isNeedUpdateVersion() {
        return isNeedUpdateVersion;
    }

    /**
     * 获取构建的Datalist
     * @return 数据列表
     */
    public GetDataList gainGetDataList() {
        // Returns null here, so callers get no data list unless a subclass overrides this.
        return null;
    }


    public void setError(int error) {
        this.error = error;
    }

    public void setGetMsgType(int getMsgType) {
        this.getMsgType = getMsgType;
    }

    public void setInsertType(int insertType) {
        this.insertType = insertType;
    }

    public void setIsIncrementMsg(boolean isIncrementMsg) {
        this.isIncrementMsg = isIncrementMsg;
    }

    /**
     * 是否需要进行提示
     * @param isNeedNotification 是/否
     */
    public void setIsNeedNotification(boolean isNeedNotification) {
        this.isNeedNotification = isNeedNotification;
    }

    /**
     * 是否需要发送广播
     * @param isNeedSendBrodCast 是/否
     */
    public void setIsNeedSendBrodCast(boolean isNeedSendBrodCast) {
        this.isNeedSendBrodCast = isNeedSendBrodCast;
    }

    /**
     * 是否需要将Message更新至消息cache
     * @param isNeedUpdateCache 是/否
     */
    public void setIsNeedUpdateCache(boolean isNeedUpdateCache) {
        this.isNeedUpdateCache = isNeedUpdateCache;
    }

    /**
     * 是否需要更新对应版本号至version表
     * @param isNeedUpdateVersion 是/否
     */
    public void setIsNeedUpdateVersion(boolean isNeedUpdateVersion) {
        this.isNeedUpdateVersion = isNeedUpdateVersion;
    }

    public void setNotNullAttri(ArrayList<String> notNullAttri) {
        this.notNullAttri = notNullAttri;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUuid(String uuid){
        this.uuid = uuid;
    }

    public void setVersion_id(int version_id) {
        this.version_id = version_id;
    }




}
