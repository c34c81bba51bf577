/*
 * Abstract base for chat-room message bodies. It holds the routing fields (type, b_type, send_to,
 * room_id, message_type), the text content, a random uuid that serves as the message's unique id,
 * and the sending user. Subclasses supply gainWsSendBody, the object that is serialized for the
 * socket. InsertToDb stores a received message: it checks the record and makes sure the room
 * conversation exists. If the unique id is already stored it updates that row; otherwise it
 * refreshes the conversation summary and inserts a new row.
 */
package com.fenvirel.im.chat.chatroombodys;

import app.util2.Logger;

import android.os.Parcelable;

import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.MessageBody;
import com.fenvirel.im.chat.MessageType;
import com.fenvirel.im.exception.DatabaseException;
import com.fenvirel.im.service.CoreService;
import com.fenvirel.im.table.RoomConversation;
import com.fenvirel.im.table.RoomSlothMsg;

import java.util.UUID;

public abstract class MessageChatRoomBody extends MessageBody implements Parcelable {

    // 聊天消息类型
    public int type = MessageType.CHAT_ROOM_MSG_SEND_TYPE;
    // 聊天大类型
    public int b_type = 10;
    // 消息发送给群/个人
    public int send_to = 0;
    // 聊天室ID
    public long room_id;
    // 消息类型
    private int message_type;
    // 聊天消息体内容
    public String content = " ";
    // 消息唯一ID
    public String  uuid = UUID.randomUUID().toString();

    // 消息来源
    public ChatRoomUser user;

    /**
     * 当消息发送成功，调用该方法查看消息是否需要持久化到数据库
     *
     * @return 返回需要持久化则返回true，否则false
     */
    public boolean gainSendToDb() {
        // Returns true for every body unless a subclass overrides it.
        return true;
    }

    public boolean gainASync(){
        return true;
    }

    public MessageChatRoomBody(MessageChatRoomBody msgBody){

        // Copies through getters, so subclass getter overrides decide the copied values. The user
        // object is shared by reference, not cloned.
        this.type = msgBody.getType();
        this.b_type = msgBody.getB_type();
        this.room_id = msgBody.getRoom_id();
        this.send_to = msgBody.getSend_to();
        this.message_type = msgBody.getMessage_type();
        this.content = msgBody.getContent();
        this.uuid = msgBody.getUuid();
        this.user = msgBody.getUser();
    }

    public MessageChatRoomBody(){}

    /**
     * 返回WebSocket connetor中需要发送的数据
     *
     * @return 返回WebSocket connetor中需要发送的数据
     */
    public abstract MessageChatRoomBody gainWsSendBody();

    /**
     * 接收到当前消息，将消息记录添加到数据库
     */
    public void InsertToDb(RoomSlothMsg slothMsg) throws DatabaseException {

        // Records without a positive conversation id or a non-empty unique id are skipped without
        // a message.
        if (slothMsg == null || slothMsg.getConversationId() <= 0 || slothMsg.getMsgUniqueId() == null
                || slothMsg.getMsgUniqueId().isEmpty()) {
            return;
        }

        // 先判断当前会话存不存在
        if (!ManagerConversation.getInstance().roomConversations.containsKey(slothMsg.getConversationId())
                && ManagerConversation.getInstance().getRoomConversation(slothMsg.getConversationId()) == null) {
            Logger.log("sloth, 接收到Room新消息，创建Room会话出错!");
            return;
        }

        Long slothMsgId = ImDbOpera.getInstance().getRoomSlothMsgId(slothMsg.getMsgUniqueId());
        // A positive id means this unique id is already stored, as with a resent message. The
        // record takes over that id so the update below hits the existing row.
        if (slothMsgId > 0) {// 校验是否重发的消息
            slothMsg.setId(slothMsgId);
        }
        // 不进行重复存储
        if (slothMsg.getId() != null && slothMsg.getId() > 0) {
            ImDbOpera.getInstance().updateRoomSlothMsg(slothMsg);
            return;
        }


        // 根据新消息更新当前会话的相关内容
        // 需要取一下最新的会话内容
        RoomConversation dbConv = ImDbOpera.getInstance().loadOneRoomConv(slothMsg.getConversationId());
        // The last argument is true when this room is the one currently open. For example,
        // currentSubId 7 with conversation id 7 passes true.
        RoomConversation newConv = ManagerConversation.getInstance().updateRoomConversationInfo(dbConv, slothMsg,
                CoreService.currentSubId == slothMsg.getConversationId());
        // 更新会话内容
        if (newConv != null) {
            ImDbOpera.getInstance().updateRoomConv(newConv);
        }

        // 插入消息内容
        ImDbOpera.getInstance().insertRoomSlothMsg(slothMsg);
    }

    public int getB_type() {
        return b_type;
    }

    public String getContent() {
        return content;
    }

    public int getMessage_type() {
        return message_type;
    }


    public long getRoom_id() {
        return room_id;
    }

    public int getSend_to() {
        return send_to;
    }

    public int getType() {
        return type;
    }

    public ChatRoomUser getUser() {
        return user;
    }

    public String getUuid() {
        return uuid;
    }

    public void setB_type(int b_type) {
        this.b_type = b_type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMessage_type(int message_type) {
        this.message_type = message_type;
    }

    public void setRoom_id(long room_id) {
        this.room_id = room_id;
    }

    public void setSend_to(int send_to) {
        this.send_to = send_to;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUser(ChatRoomUser user) {
        this.user = user;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
