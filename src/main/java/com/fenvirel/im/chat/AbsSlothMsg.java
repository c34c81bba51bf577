package com.fenvirel.im.chat;

import app.util2.Logger;

import app.crypto.AesCipher;

import com.alibaba.fastjson.JSON;
import com.fenvirel.im.chat.chatbodys.MsgCard;
import com.fenvirel.im.chat.chatbodys.MsgFile;
import com.fenvirel.im.chat.chatbodys.MsgImage;
import com.fenvirel.im.chat.chatbodys.MsgLink;
import com.fenvirel.im.chat.chatbodys.MsgLocation;
import com.fenvirel.im.chat.chatbodys.MsgRecall;
import com.fenvirel.im.chat.chatbodys.MsgRemind;
import com.fenvirel.im.chat.chatbodys.MsgText;
import com.fenvirel.im.chat.chatbodys.MsgVideo;
import com.fenvirel.im.chat.chatbodys.MsgVideoCall;
import com.fenvirel.im.chat.chatbodys.MsgVoice;
import com.fenvirel.im.chat.chatbodys.MsgVoiceCall;
import com.fenvirel.im.table.SlothMsg;

public abstract class AbsSlothMsg {

    /**
     * Defaults to the construction time in milliseconds, and allotHandleTime() overwrites it.
     */
    public long handleTime = System.currentTimeMillis();
    public MessageChatBody body;

    private String msgUniqueId;

    public void allotHandleTime(long handleTime) {
        this.handleTime = handleTime;
    }

    public long gainHandleTime() {
        return handleTime;
    }



    public void allotBody(MessageChatBody body){
        this.body = body;
        // This keeps msgUniqueId equal to the body's uuid. A null body throws a
        // NullPointerException here.
        this.setMsgUniqueId(body.getUuid());
    }

    public MessageChatBody gainBody(){
        return body;
    }

    public String gainBodyJsonString(){
        return JSON.toJSONString(gainBody());
    }

    /**
     * 获取消息体的AES加密字符串，加密失败时返回未加密的JSON
     */
    public String gainBodyAesString() {
        // Only gainWsSendBody() is serialized, not the whole body. If encryption fails, the
        // unencrypted JSON comes back. If there is no send body, or the body is null (its
        // exception is absorbed by the outer catch), the result is null.
        try {
            if (gainBody().gainWsSendBody() != null) {
                String v = JSON.toJSONString(gainBody().gainWsSendBody());
                try {
                    v = AesCipher.encrypt(v, ChatConfig.CHAT_AES_KEY);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log("AES256 encode error!");
                }
                return v;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return null;
    }

    /**
     * Transient, like the flag fields below, so Java serialization leaves it out.
     */
    transient IMsgCallBack iMsgCallBack=null;

    public void allotiMsgCallBack(IMsgCallBack iMsgCallBack){
        this.iMsgCallBack=iMsgCallBack;
    }

    public IMsgCallBack gainiMsgCallBack(){
        return this.iMsgCallBack;
    }

    /**
     * On every call this wraps the SlothMsg that is passed in, not this object, in a new
     * SlothMsgFeedBack.
     */
    public SlothMsgFeedBack gainMsgFeedBack(SlothMsg slothMsg) {
        return new SlothMsgFeedBack(slothMsg);
    }


    private transient int tempFlag=0;

    public void allotTempFlag(int tempFlag){
        this.tempFlag=tempFlag;
    }

    public int gainTempFlag(){
        return this.tempFlag;
    }

    private transient int themeColor;

    public void allotThemeColor(int themeColor){
        this.themeColor=themeColor;
    }

    public int gainThemeColor(){
        return this.themeColor;
    }

    private transient int burnType=0;
    private transient long burnTime=0;

    public void allotBurnType(int burnType){
        this.burnType=burnType;
    }

    public void allotBurnTime(long burnTime){
        this.burnTime=burnTime;
    }

    public int gainBurnType(){
        return this.burnType;
    }

    public long gainBurnTime(){
        return this.burnTime;
    }

    private transient boolean discard=false;

    public void allotDiscard(boolean discard){
        this.discard=discard;
    }

    public boolean gainDiscard(){
        return this.discard;
    }

    private transient int checkFlag=0;

    public void allotCheckFlag(int checkFlag){
        this.checkFlag=checkFlag;
    }

    public int gainCheckFlag(){
        return this.checkFlag;
    }

    private transient boolean needReceiveCoin=false;

    public void allotNeedReceiveCoin(boolean needReceiveCoin){
        this.needReceiveCoin=needReceiveCoin;
    }

    public boolean gainNeedReceiveCoin(){
        return this.needReceiveCoin;
    }

    /**
     * allotBody() also sets this from the body's uuid, so a later allotBody() overwrites a value
     * set here.
     */
    public void setMsgUniqueId(String msgUniqueId) {
        this.msgUniqueId = msgUniqueId;
    }

    public String getMsgUniqueId(){
        return this.msgUniqueId;
    }

    /**
     * Chooses the body class from slothMsg.getMsgChatType() and passes the result to
     * slothMsg.allotBodyFromDb(). Text and image bodies are built from the row's columns and
     * ignore msg. Every other listed type is parsed from the msg JSON. An unknown type returns
     * without touching the row. Any exception is logged and skips allotBodyFromDb, so the row
     * keeps whatever body it had.
     */
    public void jsonToMessageChatBody(SlothMsg slothMsg,String msg){
        try{
            MessageChatBody body = null;
            switch (slothMsg.getMsgChatType()){
                // 文本聊天
                case MessageType.MSG_TEXT:
                    body = new MsgText();
                    ((MsgText)body).setContent(slothMsg.getContent());
                    ((MsgText)body).setIs_troop(slothMsg.getIsTroop());
                    body.setReceiver_id(slothMsg.getConversationId());
                    body.setUuid(slothMsg.getMsgUniqueId());
                    // The sender is always set to the current user's id, whatever the row's
                    // conversation.
                    body.setSender_id(SlothChat.getInstance().getUserId());
                    body.setTopic_type(slothMsg.getTopicType());
                    body.setTopic_uuid(slothMsg.getTopicUuid());
                    body.setLimit_time(slothMsg.getLimitTime());
                    body.setLimit_type(slothMsg.getLimitType());
                    body.setCoin_type(slothMsg.getCoin_type());
                    body.setCoin(slothMsg.getCoin());
                    break;
                // 图片
                case MessageType.MSG_IMAGE:
                    MsgImage msgImage=new MsgImage();
                    body = msgImage;

                    msgImage.setIs_troop(slothMsg.getIsTroop());
                    body.setReceiver_id(slothMsg.getConversationId());
                    body.setSender_id(SlothChat.getInstance().getUserId());
                    msgImage.setLocal_url(slothMsg.getContent());
                    msgImage.setRemote_url(slothMsg.getImgPath());
                    body.setUuid(slothMsg.getMsgUniqueId());
                    body.setTopic_type(slothMsg.getTopicType());
                    body.setTopic_uuid(slothMsg.getTopicUuid());
                    body.setLimit_time(slothMsg.getLimitTime());
                    body.setLimit_type(slothMsg.getLimitType());
                    // Width, height and image type come from the row's reserve1, reserve2 and
                    // reserve3 columns.
                    msgImage.setWidth(slothMsg.getReserve1());
                    msgImage.setHeight(slothMsg.getReserve2());
                    msgImage.setImage_type(slothMsg.getReserve3());
                    body.setCoin_type(slothMsg.getCoin_type());
                    body.setCoin(slothMsg.getCoin());
                    break;
                // 音频
                case MessageType.MSG_VOICE:
                    // fastjson maps the stored JSON onto the concrete body class. A malformed
                    // string throws and lands in the catch at the end.
                    body = JSON.parseObject(msg, MsgVoice.class);
                    break;
                // 视频
                case MessageType.MSG_VIDEO:
                    body = JSON.parseObject(msg, MsgVideo.class);
                    break;
                // 位置
                case MessageType.MSG_LOCATION:
                    body = JSON.parseObject(msg, MsgLocation.class);
                    break;

                // 链接
                case MessageType.MSG_LINK:
                    body = JSON.parseObject(msg, MsgLink.class);
                    break;

                // 文件
                case MessageType.MSG_FILE:
                    body = JSON.parseObject(msg, MsgFile.class);
                    break;
                // 名片
                case MessageType.MSG_CARD:
                    body = JSON.parseObject(msg, MsgCard.class);
                    break;
                // 视频聊天
                case MessageType.MSG_VIDEO_CALL:
                    body = JSON.parseObject(msg, MsgVideoCall.class);
                    break;
                // 音频聊天
                case MessageType.MSG_VOICE_CALL:
                    body = JSON.parseObject(msg, MsgVoiceCall.class);
                    break;
                // 提醒
                case MessageType.MSG_REMIND:
                    body = JSON.parseObject(msg,MsgRemind.class);
                    break;
                // 撤回
                case MessageType.MSG_RECALL:
                    body = JSON.parseObject(msg,MsgRecall.class);
                    break;
                // An unlisted chat type leaves slothMsg unchanged.
                default:
                    return;
            }
            // This is reached only after one of the handled cases has produced a body.
            slothMsg.allotBodyFromDb(body);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("sloth, 从库中获取content数据，转换MessageChatBody失败！");
        }
    }


}
