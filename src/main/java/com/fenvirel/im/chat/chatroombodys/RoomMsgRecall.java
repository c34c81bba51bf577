/*
 * Handles a chat-room recall message, which names the uuid of an earlier message to withdraw.
 * InsertToDb receives the stored message that carries this body. It deletes the recalled message
 * by uuid and turns the incoming message into a remind notice through transferToRemindSloth. It
 * then refreshes the room conversation, broadcasts the recalled uuid and stores the rewritten
 * message. An optional OnMsgReCallBack can be attached, and the body parcels ten values in a fixed
 * order shared by writeToParcel and the private Parcel constructor.
 */
package com.fenvirel.im.chat.chatroombodys;

import app.util2.Logger;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.MessageType;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.exception.DatabaseException;
import com.fenvirel.im.service.CoreService;
import com.fenvirel.im.service.MsgSaveThread;
import com.fenvirel.im.table.RoomConversation;
import com.fenvirel.im.table.RoomSlothMsg;
import com.fenvirel.synchfun.R;

import app.util2.CommonUtils;

public class RoomMsgRecall extends MessageChatRoomBody implements Parcelable {

    private int message_type = MessageType.MSG_RECALL;
    private String recall_uuid = "content";
    private long recall_time;

    /**
     * Marked transient and left out of writeToParcel, so the callback is lost when the body is
     * serialized or parceled. The copy constructor does not carry it over either.
     */
    public transient OnMsgReCallBack onMsgReCallBack;

    public interface OnMsgReCallBack {

        public void onReCallBack(boolean sSuccess);

    }

    public void allotOnMsgReCallBack(OnMsgReCallBack onMsgReCallBack) {
        this.onMsgReCallBack = onMsgReCallBack;
    }

    public OnMsgReCallBack gainOnMsgReCallBack() {
        return onMsgReCallBack;
    }

    public RoomMsgRecall() {
    }

    public RoomMsgRecall(long room_id) {
        this.room_id = room_id;
    }

    /**
     * Copies recall_uuid and recall_time after super(msgRecall) copies the shared fields.
     * message_type resets to MSG_RECALL and onMsgReCallBack stays null.
     */
    public RoomMsgRecall(RoomMsgRecall msgRecall) {
        super(msgRecall);
        this.recall_uuid = msgRecall.getRecall_uuid();
        this.recall_time = msgRecall.getRecall_time();
    }

    @Override
    public int getMessage_type() {
        return this.message_type;
    }

    @Override
    public void setMessage_type(int message_type) {
        this.message_type = message_type;
    }

    @Override
    public String getContent() {
        return this.content;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public long getRoom_id() {
        return room_id;
    }

    @Override
    public void setRoom_id(long room_id) {
        this.room_id = room_id;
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
    public int getSend_to() {
        return send_to;
    }

    @Override
    public void setSend_to(int send_to) {
        this.send_to = send_to;
    }

    @Override
    public int getB_type() {
        return b_type;
    }

    @Override
    public void setB_type(int b_type) {
        this.b_type = b_type;
    }

    @Override
    public String getUuid() {
        return super.getUuid();
    }

    @Override
    public void setUuid(String uuid) {
        super.setUuid(uuid);
    }

    @Override
    public MessageChatRoomBody gainWsSendBody() {
        return this;
    }

    /**
     * Must read in writeToParcel's order, with user sitting between recall_time and room_id.
     */
    private RoomMsgRecall(Parcel in) {
        message_type = in.readInt();
        recall_uuid = in.readString();
        type = in.readInt();
        content = in.readString();
        uuid = in.readString();
        recall_time = in.readLong();
        user = in.readParcelable(ChatRoomUser.class.getClassLoader());
        room_id = in.readLong();
        b_type = in.readInt();
        send_to = in.readInt();
    }

    @Override
    public boolean gainASync() {
        return false;
    }

    @Override
    public boolean gainSendToDb() {
        return false;
    }

    @Override
    public void InsertToDb(RoomSlothMsg message) throws DatabaseException {
        // Returns without any change when the message is null, has no positive conversation id, or
        // has a null or empty unique id, so nothing is deleted or broadcast for it.
        if (message == null || message.getConversationId() <= 0 || message.getMsgUniqueId() == null || message.getMsgUniqueId().isEmpty()) {
            return;
        }
        if (CommonUtils.isNotEmptyText(recall_uuid)) {

            // The in-memory roomConversations map is checked first. Only on a miss is
            // getRoomConversation asked, and if that also yields null the recall is dropped before
            // anything is deleted.
            if (!ManagerConversation.getInstance().roomConversations.containsKey(message.getConversationId())) {
                if (ManagerConversation.getInstance().getRoomConversation(message.getConversationId()) == null) {
                    Logger.log("sloth, 接收到新recall_uuid消息，但是找不到匹配的对象（好友或群）");
                    return;
                }
            }
            //删除之前的消息体
            ImDbOpera.getInstance().deleteRoomSlothMsgByUuid(recall_uuid);
            //将撤回消息转换为提醒消息
            transferToRemindSloth(message, false);
            //更新会话
            RoomConversation sConversation = ImDbOpera.getInstance().loadOneRoomConv(message.getConversationId());
            // The update is silent when the message's conversation is the one held in
            // CoreService.currentConvId. For example, with currentConvId 42 and conversation id
            // 42, slient is true.
            boolean slient = (CoreService.currentConvId == message.getConversationId() ? true : false);
            RoomConversation sRC = ManagerConversation.getInstance()
                    .updateRoomConversationInfo(sConversation, message, slient);
            if (sRC != null) {
                ImDbOpera.getInstance().updateRoomConv(sRC);
            }
            //发送广播，广播中传递的是被撤回消息的uuid
            if (message.getIsSend() == 0) {
                Context context = CoreService.instance;
                if (context != null) {
                    context.sendOrderedBroadcast(message.gainSlothMsgRecallBroadCast(recall_uuid), null);
                }
                MsgSaveThread.receiveDbHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Context delayedContext = CoreService.instance;
                        if (delayedContext != null) {
                            delayedContext.sendOrderedBroadcast(message.gainSlothMsgRecallBroadCast(recall_uuid), null);
                        }
                    }
                }, 2000);
            } else {
                Context context = CoreService.instance;
                if (context != null) {
                    context.sendOrderedBroadcast(message.gainSlothMsgRecallBroadCast(recall_uuid), null);
                }
            }
            // Inserted last, after transferToRemindSloth has replaced its body, so the stored row
            // is the remind notice rather than the recall.
            ImDbOpera.getInstance().insertRoomSlothMsg(message);
        }
    }

    /**
     * 将撤回消息体转换为提醒消息体
     */
    public RoomSlothMsg transferToRemindSloth(RoomSlothMsg msg, boolean sCanSee) {
        RoomMsgRemind remindBody = new RoomMsgRemind();
        long temp = msg.getMsgTime();
        remindBody.setRoom_id(msg.getConversationId());
        if(msg.getTalkerId()==SlothChat.getInstance().getUserId()) {
            remindBody.setContent(SlothChat.getInstance().getAppContext().getString(R.string.msg_recalled_by_self));
        }else{
            remindBody.setContent(msg.getTalkerName() + SlothChat.getInstance().getAppContext().getString(R.string.msg_recalled_suffix));
        }
        remindBody.setUuid(getUuid());
        msg.body = remindBody;
        msg.allotBody(remindBody);
        // The time read before the body swap is written back only when positive, so a zero or
        // negative original time is not restored.
        if (temp > 0) {
            msg.setMsgTime(temp);
        }
        msg.setMsgBigType(remindBody.getType());
        msg.setMsgChatType(MessageType.MSG_REMIND);
        return msg;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(message_type);
        dest.writeString(recall_uuid);
        dest.writeInt(type);
        dest.writeString(content);
        dest.writeString(uuid);
        dest.writeLong(recall_time);
        dest.writeParcelable(user, 0);
        dest.writeLong(room_id);
        dest.writeInt(b_type);
        dest.writeInt(send_to);
    }

    public static final Creator<RoomMsgRecall> CREATOR = new Creator<RoomMsgRecall>() {
        @Override
        public RoomMsgRecall createFromParcel(Parcel in) {
            return new RoomMsgRecall(in);
        }

        @Override
        public RoomMsgRecall[] newArray(int size) {
            return new RoomMsgRecall[size];
        }
    };

    public String getRecall_uuid() {
        return recall_uuid;
    }

    public void setRecall_uuid(String recall_uuid) {
        this.recall_uuid = recall_uuid;
    }

    public long getRecall_time() {
        return recall_time;
    }

    public void setRecall_time(long recall_time) {
        this.recall_time = recall_time;
    }
}
