/*
 * Base for chat-room message records that carry a MessageChatRoomBody. allotBody stores the body
 * and copies its uuid into msgUniqueId, which acts as the duplicate-check key. gainBodyAesString
 * turns the body's send form into JSON with fastjson and encrypts it with ChatConfig.CHAT_AES_KEY,
 * while gainBodyJsonString turns the whole body into JSON without encryption.
 * jsonToRoomMessageChatBody goes the other way: it rebuilds a typed body from a stored
 * RoomSlothMsg row and hands it back through allotBodyFromDb. checkFlag is a transient field that
 * lives only in memory.
 */
package com.fenvirel.im.chat.chatroombodys;

import app.util2.Logger;

import app.crypto.AesCipher;

import com.alibaba.fastjson.JSON;
import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.im.chat.MessageType;
import com.fenvirel.im.chat.SlothMsgFeedBack;
import com.fenvirel.im.table.RoomSlothMsg;
import com.fenvirel.im.table.SlothMsg;

public abstract class AbsChatRoomSlothMsg {

    // 消息体
    public MessageChatRoomBody body;
    // 用于分辨是否同一条消息
    private String msgUniqueId;

    // 用于控制重发的消息
    private transient int checkFlag = 0;

    /**
     * 初始化Body
     *
     *
     */
    public void allotBody(MessageChatRoomBody body) {
        this.body = body;
        // 查重字段赋值
        this.setMsgUniqueId(this.body.getUuid());
    }

    public void allotCheckFlag(int checkFlag) {
        this.checkFlag = checkFlag;
    }

    public MessageChatRoomBody gainBody() {
        return this.body;
    }

    /**
     * Returns the send body as JSON, encrypted with the chat key. Returns null when
     * gainWsSendBody() is null. If encryption throws, null is returned as well.
     */
    public String gainBodyAesString() {
        String msgJson = null;
        try {
            // A null body throws here and lands in the outer catch. The inner catch turns an
            // encryption failure into null, so every failure path returns null.
            if (this.gainBody().gainWsSendBody() != null) {
                msgJson = JSON.toJSONString(this.gainBody().gainWsSendBody());
                try {
                    msgJson = AesCipher.encrypt(msgJson, ChatConfig.CHAT_AES_KEY);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log("AES256 encode error!");
                    msgJson = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msgJson;
    }


    /**
     * Serializes the full body rather than the gainWsSendBody form, and does not encrypt it.
     */
    public String gainBodyJsonString() {
        return JSON.toJSONString(this.gainBody());
    }

    public int gainCheckFlag() {
        return this.checkFlag;
    }

    /**
     * Wraps the record passed in, not this object's body.
     */
    public SlothMsgFeedBack gainMsgFeedBack(SlothMsg msg) {
        return new SlothMsgFeedBack(msg);
    }

    public String getMsgUniqueId() {
        return msgUniqueId;
    }

    /**
     * 从json字符串转换为MessageChatBody
     * @param roomSlothMsg
     * @param jsonContent
     */
    public void jsonToRoomMessageChatBody(RoomSlothMsg roomSlothMsg, String jsonContent) {
        try {
            // Text and image bodies are rebuilt field by field from the row's columns. Remind,
            // voice, link and video bodies are parsed from jsonContent. Any other type, recall
            // included, returns without giving the row a body.
            int msgChatType = roomSlothMsg.getMsgChatType();
            MessageChatRoomBody messageBody;
            switch (msgChatType) {
                case MessageType.MSG_TEXT: {
                    // 文本消息
                    RoomMsgText msgText = new RoomMsgText();
                    // getReserve3 is unboxed with intValue, so a row whose reserve3 is null throws
                    // and ends in the catch below. Reserve3 becomes the user's isRegister flag.
                    msgText.setUser(new ChatRoomUser(roomSlothMsg.getTalkerId(), roomSlothMsg.getTalkerName(), roomSlothMsg.getTalkerHeadicon(),roomSlothMsg.getReserve3().intValue()));
                    msgText.setContent(roomSlothMsg.getContent());
                    msgText.setUuid(roomSlothMsg.getMsgUniqueId());
                    msgText.setRoom_id(roomSlothMsg.getConversationId());
                    messageBody = msgText;

                }
                break;
                case MessageType.MSG_REMIND: {
                    // 群公告
                    messageBody = JSON.parseObject(jsonContent, RoomMsgRemind.class);
                }
                break;
                case MessageType.MSG_IMAGE: {
                    RoomMsgImage ele = new RoomMsgImage();
                    ele.setUser(new ChatRoomUser(roomSlothMsg.getTalkerId(), roomSlothMsg.getTalkerName(), roomSlothMsg.getTalkerHeadicon(),roomSlothMsg.getReserve3().intValue()));
                    ele.setRoom_id(roomSlothMsg.getConversationId());
                    // For images, content holds the local path and imgPath holds the remote URL.
                    // Reserve1 and reserve2 carry the width and height.
                    ele.setLocal_url(roomSlothMsg.getContent());
                    ele.setRemote_url(roomSlothMsg.getImgPath());
                    ele.setUuid(roomSlothMsg.getMsgUniqueId());
                    ele.setWidth(roomSlothMsg.getReserve1());
                    ele.setHeight(roomSlothMsg.getReserve2());
                    messageBody = ele;
                }
                break;
                case MessageType.MSG_VOICE: {
                    // 语音消息
                    messageBody = JSON.parseObject(jsonContent, RoomMsgVoice.class);
                }
                break;
                case MessageType.MSG_LINK: {
                    // 链接消息
                    messageBody = JSON.parseObject(jsonContent, RoomMsgLink.class);
                }
                break;
                case MessageType.MSG_VIDEO: {
                    // 视频消息
                    messageBody = JSON.parseObject(jsonContent, RoomMsgVideo.class);
                }
                break;
                default: {
                    return;
                }
            }
            // Reached only for the six handled types. A failure in any branch skips this call and
            // is logged.
            roomSlothMsg.allotBodyFromDb(messageBody);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("sloth, 从库中获取content数据，转换MessageChatBody失败！");
        }
    }

    public void setMsgUniqueId(String msgUniqueId) {
        this.msgUniqueId = msgUniqueId;
    }

}
