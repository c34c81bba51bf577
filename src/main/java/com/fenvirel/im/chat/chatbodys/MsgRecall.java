/*
 * Body of a recall message that points at an earlier message through recall_uuid. When the message
 * is stored, InsertToDb checks it and lowers the reply count of the recalled message's topic. It
 * then deletes the recalled message, rewrites the incoming message into a reminder through
 * transferToRemindSloth, refreshes the conversation, broadcasts the recall and inserts the
 * rewritten message. Instances also cross process boundaries as a Parcel, and the private
 * constructor and writeToParcel must keep one field order.
 */
package com.fenvirel.im.chat.chatbodys;

import app.util2.Logger;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.BaseUser;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.MessageChatBody;
import com.fenvirel.im.chat.MessageType;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.TroopBaseUserCache;
import com.fenvirel.im.exception.DatabaseException;
import com.fenvirel.im.service.CoreService;
import com.fenvirel.im.service.MsgSaveThread;
import com.fenvirel.im.table.Contact;
import com.fenvirel.im.table.Conversation;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.synchfun.R;

import app.util2.CommonUtils;

/**
 * 删除消息
 * 
 *
 */
public class MsgRecall extends MessageChatBody implements Parcelable {
	
	 /**
	  * Set to MSG_RECALL by the initializer. The copy constructor leaves it at that value, and the
	  * Parcel constructor overwrites it with the value read.
	  */
	 private int message_type = MessageType.MSG_RECALL;

	 /** 被删除消息的uuid **/
	 private String recall_uuid = "content";
	 
	 private long recall_time;	//被删除消息的发送时间
	 
	 	
	public int getMessage_type() {
		return message_type;
	}

	public void setMessage_type(int message_type) {
		this.message_type = message_type;
	}

	public int getIs_troop() {
		return is_troop;
	}

	public void setIs_troop(int is_troop) {
		this.is_troop = is_troop;
	}
	
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	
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
	
	
	public MsgRecall() {
	}
	
	/**
	 * Copies the base fields through super plus the two recall fields. message_type keeps its
	 * initializer value.
	 */
	public MsgRecall(MsgRecall body) {
		super(body);
		recall_uuid = body.getRecall_uuid();
		recall_time = body.getRecall_time();
	}
	
	/**
	 * Returns silently when msg is null, its conversation id is zero or negative, its unique id is
	 * null or empty, or recall_uuid is empty text.
	 */
	@Override
	public void InsertToDb(SlothMsg msg) throws DatabaseException{
		if(msg == null || msg.getConversationId() <= 0 || msg.getMsgUniqueId() == null || msg.getMsgUniqueId().isEmpty()){
			//参数不对
			return;
		}
		if(!CommonUtils.isNotEmptyText(recall_uuid)){
			//参数不对
			return;
		}
		ManagerConversation.getInstance();
		// Drops the recall unless its conversation is already in the static map or can be loaded
		// by id.
		if(!ManagerConversation.conversations.containsKey(msg.getConversationId()) 
				&& ManagerConversation.getInstance().getConversation(msg.getConversationId()) == null){
			Logger.log("sloth, 接收到新recall_uuid消息，但是找不到匹配的对象（好友或群）");
			return;
		}
		// Stays 0 and "" when the recalled message is not in the database. These values still
		// reach the broadcasts.
		int topic_type = 0;
		String topic_uuid = "";
		SlothMsg recall_sloth = ImDbOpera.getInstance().getSlothMsgByUuid(recall_uuid);
		if(recall_sloth != null) {
			topic_type = recall_sloth.getTopicType();
		}

		// Only a recalled message with topic type 2 and a non-empty topic uuid counts against its
		// topic. The count drops by one and is held at zero: 3 becomes 2, and 0 stays 0 rather
		// than -1.
		if(recall_sloth != null && recall_sloth.getTopicType().intValue() == 2 && CommonUtils.isNotEmptyText(recall_sloth.getTopicUuid())){
			SlothMsg topic = ImDbOpera.getInstance().getSlothMsgByUuid(recall_sloth.getTopicUuid());
			if(topic != null){
				int number = topic.getTopicMsgNums()-1;
				if(number<0){
					number=0;
				}
				Logger.log("sloth---------------------number: "+number);
				topic.setTopicMsgNums(number);
				ImDbOpera.getInstance().updateSlothMsg(topic);
				// Filled only when the topic row exists and has been updated. It tells broadcast
				// receivers which topic changed.
				topic_uuid = topic.getMsgUniqueId();
			}
		}
		
		//删除确认
		ImDbOpera.getInstance().deleteSlothMsgByUuid(recall_uuid);
		
		//替换为提醒消息
		transferToRemindSloth(msg, false);
		
		// Runs after msg has been rewritten into a reminder. Only incoming group messages with a
		// positive talker id get a name, and only when the cache returns a user.
		if(msg.getIsSend() == 0 
				&& msg.getIsTroop() == 1 
				&& msg.getTalkerId() > 0){
			//来自他人的群消息，需要设置TalkerName
			BaseUser baseUser = TroopBaseUserCache.getBaseUser(msg.getTalkerId(), 0);
			if(baseUser != null){
				msg.setTalkerName(baseUser.gainName());
			}
		}

		//更新会话 更新Conversation
		Conversation conv = ImDbOpera.getInstance().loadOneConv(msg.getConversationId());
		// The third argument is true only when the service's current conversation id equals this
		// message's conversation.
		Conversation newConv = ManagerConversation.getInstance().updateConversationInfo(conv, msg, CoreService.currentConvId == msg.getConversationId() ? true : false);
		if(newConv != null){
			ImDbOpera.getInstance().updateConv(newConv);
		}

		// An incoming recall is broadcast at once and again 2000 ms later on receiveDbHandler. A
		// sent recall is broadcast once, and only while the service instance exists.
		if(msg.getIsSend() == 0) {
			//先发送一次广播，延迟2秒再次发送。
			if (CoreService.instance != null) {
				CoreService.instance.sendOrderedBroadcast(msg.gainSlothMsgRecallBroadCast(recall_uuid,topic_uuid, topic_type), null);
			}
			// Final copies let the delayed Runnable capture the topic values.
			final String topicUuid = topic_uuid;
			final int topicType = topic_type;
			MsgSaveThread.receiveDbHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Checks the instance again because the service may be gone by the time the
					// delayed task runs.
					if (CoreService.instance != null)
						CoreService.instance.sendOrderedBroadcast(msg.gainSlothMsgRecallBroadCast(recall_uuid,topicUuid, topicType), null);
				}
			},2000);
		}else if(CoreService.instance != null){
			CoreService.instance.sendOrderedBroadcast(msg.gainSlothMsgRecallBroadCast(recall_uuid,topic_uuid, topic_type), null);
		}
		// The stored row is the reminder, not the recall. It is inserted after the broadcasts have
		// been sent or scheduled.
		ImDbOpera.getInstance().insertSlothMsg(msg);
	}
	
	
	/**
	 * 转化提醒
	 * @param msg
	 */
	public SlothMsg transferToRemindSloth(SlothMsg msg, boolean use_sender) {
		// Turns msg into a reminder in place and returns the same object. The reminder body takes
		// its ids, uuid and group flag from this recall and its topic fields from msg.
		MessageChatBody body = new MsgRemind();
		Long msgTime = msg.getMsgTime();
		long time = msgTime;
		body.sender_id = getSender_id();
		body.receiver_id = getReceiver_id();

		// The content depends on who sent it. The current user gets the self-recall string, a
		// known contact gets its display name plus the recalled string, and anyone else gets the
		// placeholder string plus the recalled string.
		if (body.sender_id == SlothChat.getInstance().getUserId()) {
			body.content = SlothChat.getInstance().getAppContext()
					.getString(R.string.stringRecallSelf);
		} else {
			// this.sender_id is the same value just copied into body.sender_id.
			Contact contact = ImDbOpera.getInstance().getContact(this.sender_id);
			if (contact != null) {
				body.content = contact.gainDisplayName()+ SlothChat.getInstance().getAppContext().getString(R.string.stringRecalled);
			} else {
				body.content = SlothChat.getInstance().getAppContext().getString(R.string.stringSomeone)+
						SlothChat.getInstance().getAppContext().getString(R.string.stringRecalled);
			}
		}
		// The reminder keeps this recall's own uuid, not recall_uuid, which names the deleted
		// message.
		body.uuid = getUuid();
		body.is_troop = getIs_troop();
		body.topic_type = msg.getTopicType();
		body.topic_uuid = msg.getTopicUuid();
		msg.body = body;
		msg.allotBody(body);
		// Puts back the time read before allotBody, but only when it is positive.
		if(time > 0){
			msg.setMsgTime(msgTime);
		}
		msg.setMsgBigType(body.getType());

		// When use_sender is false, the conversation is chosen from the body. A group body with
		// receiver 500 gets conversation 500, and a one-to-one body from sender 42 gets
		// conversation 42. InsertToDb always passes false.
		if(!use_sender){
			if(body.getIs_troop() == 1){
				msg.setIsTroop(body.getIs_troop());
				msg.setConversationId(body.getReceiver_id());
			}else{
				msg.setConversationId(body.getSender_id());
			}
		}
		msg.setMsgChatType(MessageType.MSG_REMIND);
		return msg;
	}
	
	@Override
	public boolean gainASync(){
		return false;
	}
	
	@Override
	public boolean gainSendToDb() {
		return false;
	}
	
	/**
	 * Hands out this instance itself rather than a copy.
	 */
	@Override
	public MessageChatBody gainWsSendBody() {
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<MsgRecall> CREATOR = new Creator<MsgRecall>() {
		public MsgRecall[] newArray(int size) {
			return new MsgRecall[size];
		}

		public MsgRecall createFromParcel(Parcel in) {
			return new MsgRecall(in);
		}
	};

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. A change on one side only
	 * shifts every later field.
	 */
	private MsgRecall(Parcel in) {
		message_type = in.readInt();			//message_body类型
		recall_uuid = in.readString();	//被删除消息的uuid
		type = in.readInt();								//消息类型
		is_troop = in.readInt();					//是否群消息
		sender_id = in.readLong();			//发送者id
		receiver_id = in.readLong();		//接收者id
		content = in.readString();				//消息文本
		uuid = in.readString();					//消息唯一标识符
		recall_time = in.readLong();
		topic_type = in.readInt();
		topic_uuid = in.readString();
		limit_type = in.readInt();
		limit_time = in.readLong();
		nickname = in.readString();
		headicon = in.readString();
		user_type=in.readInt();
		anchor_type=in.readInt();
		coin_type=in.readInt();
		coin=in.readInt();

	}

	/**
	 * The order must match the Parcel constructor: recall_uuid follows message_type, and
	 * recall_time follows uuid.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(message_type);
		dest.writeString(recall_uuid);
		dest.writeInt(type);
		dest.writeInt(is_troop);
		dest.writeLong(sender_id);
		dest.writeLong(receiver_id);
		dest.writeString(content);
		dest.writeString(uuid);
		dest.writeLong(recall_time);
		dest.writeInt(topic_type);
		dest.writeString(topic_uuid);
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
