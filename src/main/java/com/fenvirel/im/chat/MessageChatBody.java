/*
 * Holds the fields every chat message body shares and stores a SlothMsg in the local database.
 * InsertToDb first makes sure a conversation exists, creating a stranger contact for an unknown
 * private peer. It then updates a message already stored with the same unique id, or else links
 * topic replies to their topic message, masks contact details in incoming text, refreshes the
 * conversation and inserts the row. Subclasses add their own fields and supply gainWsSendBody.
 */
package com.fenvirel.im.chat;

import app.util2.Logger;

import android.os.Parcelable;

import app.text.filter.PrivacyMasker;
import app.util2.CommonUtils;
import com.fenvirel.im.exception.DatabaseException;
import com.fenvirel.im.service.CoreService;
import com.fenvirel.im.table.Conversation;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.manager.SessionManager;

import java.util.UUID;

/**
 * 聊天消息Body的封装
 */
public abstract class MessageChatBody extends MessageBody implements
		IChatBeans, Parcelable {

	/**
	 * 消息发送者ID
	 */
	public long sender_id;
	/**
	 * 消息接收者ID
	 */
	public long receiver_id;
	/**
	 * 消息主类型
	 */
	public int type = MessageType.CHAT;
	/**
	 * 消息的文本内容,默认是一个空格
	 */
	public String content = " ";

	/**
	 * 是否群消息:1 是,0 不是
	 */
	public int is_troop = 0;

	/**
	 * 消息标识
	 */
	public String uuid = UUID.randomUUID().toString();

	/**
	 * 消息的附属类型
	 */
	private int message_type;

	/**
	 * 主题的类型 0-非主题消息, 1-主题消息, 2-主题关联消息
	 */
	public int topic_type = 0;

	/**
	 * 话题UUID
	 */
	public String topic_uuid = "";

	/**
	 * 消息限制类型,0：不限制
	 */
	public int limit_type = 0;

	/**
	 * 话题的禁止时间,0：不限制
	 */
	public long limit_time= 0;

	/**
	 * 自己的昵称
	 */
	public String nickname = "";

	/**
	 * 自己的头像
	 */
	public String headicon = "";

	/**
	 * 用户的类型
	 */
	public int user_type = 0;

	/**
	 * Copies the shared fields, including uuid, so the copy keeps the same message identity; type
	 * keeps its default and message_type stays 0 instead of being copied.
	 */
	public MessageChatBody(MessageChatBody body) {
		sender_id = body.getSender_id();
		receiver_id = body.getReceiver_id();
		content = body.getContent();
		uuid = body.getUuid();
		is_troop = body.getIs_troop();
		topic_type = body.getTopic_type();
		topic_uuid = body.getTopic_uuid();
		limit_type = body.getLimit_type();
		limit_time = body.getLimit_time();
		headicon = body.getHeadicon();
		nickname=body.getNickname();
		user_type = body.getUser_type();
		anchor_type = body.getAnchor_type();
		coin_type = body.getCoin_type();
		coin = body.getCoin();
	}

	public MessageChatBody() {
	}

	/**
	 * Does nothing for a null message, a conversation id of zero or less, or an empty unique id.
	 * It also returns without storing when no conversation can be found or made, or when a topic
	 * reply has no topic and limit type 1. DatabaseException from the later database calls
	 * propagates to the caller.
	 */
	@Override
	public void InsertToDb(SlothMsg msg) throws DatabaseException {
		if (msg == null || msg.getConversationId() <= 0
				|| msg.getMsgUniqueId() == null || msg.getMsgUniqueId().isEmpty())
			return;
		// The cache is checked first, so getConversation is only called for conversations not yet
		// cached.
		if (!ManagerConversation.getInstance().conversations.containsKey(msg.getConversationId()) 
				&&ManagerConversation.getInstance().getConversation(msg.getConversationId())==null) {
			Logger.log("sloth, 接收到新消息，但是找不到匹配的对象（好友或群）");
			try {
				// 只为私聊的陌生人补建会话，群消息直接丢弃
				if (msg.getIsTroop() != 0 || msg.getConversationId() <= 0) {
					return;
				}
				// A stranger contact is saved only when both nickname and headicon in the body are
				// non-empty; otherwise the message is dropped. The value 2 and the body's anchor
				// type are passed on as they are.
				if (ManagerContact.getInstance().getStranger(msg.getConversationId()) == null) {
					String nickname = msg.gainBody().getNickname();
					String headicon = msg.gainBody().getHeadicon();
					if (!CommonUtils.isNotEmptyText(nickname) || !CommonUtils.isNotEmptyText(headicon)) {
						return;
					}
					ManagerContact.getInstance().saveSpecialContact(msg.getConversationId(), nickname, headicon,
							2,msg.gainBody().getAnchor_type());
				}
				// Saving the stranger contact must have produced a conversation; if
				// getConversation still finds none, the message is not stored.
				if (ManagerConversation.getInstance().getConversation(msg.getConversationId()) == null) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}

		// The unique id lookup keeps repeated deliveries from being inserted twice: a message
		// already in the database takes its stored id and send flag and is updated in place.
		SlothMsg temp = ImDbOpera.getInstance().getSlothMsgByUuid(
				msg.getMsgUniqueId());
		if (temp != null) {
			msg.setId(temp.getId());
			msg.setIsSend(temp.getIsSend());
		}
		// A message that arrives with its own positive id is also treated as stored and only
		// updated.
		if (msg.getId() != null && msg.getId() > 0) {
			//如果存在，则直接更新
			ImDbOpera.getInstance().updateSlothMsg(msg);
			return;
		}

		// Only incoming troop messages with a known talker get a display name from the troop user
		// cache and topic linking; a cache miss leaves the name unset.
		if (msg.getTalkerId() > 0 && msg.getIsSend() == 0
				&& msg.getIsTroop() == 1) { 
			BaseUser user = TroopBaseUserCache.getBaseUser(msg.getTalkerId(), 0);
			if (user != null)
				msg.setTalkerName(user.gainName());

			// Topic type 2 marks a reply to the topic message found by topic uuid.
			if (msg.getTopicType() == 2) {
				SlothMsg topic = ImDbOpera.getInstance().getSlothMsgByUuid(
						msg.getTopicUuid());
				if (topic == null) {
					// When no topic is on record, a reply with limit type 1 is marked discarded
					// and not stored, and any other reply is kept as a plain message with topic
					// type 0.
					if (msg.getLimitType() == 1) {
						msg.allotDiscard(true);
						return;
					} else {
						msg.setTopicType(0);
					}
				} else {
					// The topic message is marked as a topic and its reply count goes up by one.
					// Its unread count is reset to 0 when the open conversation and topic are this
					// topic's, and raised by one otherwise. For example, counts 3 and 1 while
					// another chat is open become 4 and 2.
					topic.setTopicType(1);
					topic.setTopicMsgNums(topic.getTopicMsgNums() + 1);
					if (CoreService.currentConvId == topic
							.getConversationId()
							&& CoreService.topicUuid.equals(topic
									.getMsgUniqueId())) {
						topic.setTopicNewMsgNum(0);
					} else {
						topic.setTopicNewMsgNum(topic.getTopicNewMsgNum() + 1);
					}
					// The topic's digest becomes this reply's digest and its time is set to now
					// before it is saved.
					topic.setTopicNewMsg(ManagerConversation
							.getDigest(msg));
					topic.setMsgTime(System.currentTimeMillis());
					ImDbOpera.getInstance().updateSlothMsg(topic);
				}
			}
		} else if (msg.getIsSend() == 0
				&& msg.getIsTroop() == 0
				&& msg.getTopicType() == 2) {
			SlothMsg topic = ImDbOpera.getInstance().getSlothMsgByUuid(
					msg.getTopicUuid());
			if (topic == null) {
				msg.setTopicType(0);
			
			} 
		}
		
		Logger.log("sloth..收到新消息，执行入库逻辑，user_type........: "+msg.gainBody().getUser_type());
		// Contact details in incoming text are masked unless the sender's user_type is 2 or the
		// current session is a special user type; outgoing and non-text messages keep their
		// content.
		if (msg.getIsSend() == 0
				&& (msg.gainBody().getUser_type() != 2) && !SessionManager.getInstance().isSpecialUserType()
				&&msg.getMsgChatType() == MessageType.MSG_TEXT) {
			msg.allotContent(PrivacyMasker.maskContact(msg.getContent(), false));
		}
		// The conversation row is loaded fresh and updated with this message, with a flag telling
		// whether it is the conversation currently open; a null result leaves the row unchanged.
		Conversation conv = ImDbOpera.getInstance().loadOneConv(
				msg.getConversationId());
		Conversation tmpConversation = ManagerConversation.getInstance()
				.updateConversationInfo(conv, msg,
						CoreService.currentConvId == msg.getConversationId());
		if (tmpConversation != null)
			ImDbOpera.getInstance().updateConv(tmpConversation);
		// The insert runs inside this log call's argument, so removing or changing the log
		// statement would also stop the message from being stored.
		Logger.log("sloth----------执行入库逻辑，入库结果-------->>>>>>>>"+"ID: "+ImDbOpera.getInstance().insertSlothMsg(msg)+
				" UUID: "+msg.getMsgUniqueId());
		// Handle time is set only for incoming messages, and only after the insert, on the
		// in-memory message.
		if (msg.getIsSend() == 0) {
			msg.allotHandleTime(System.currentTimeMillis());
		}
	}

	/**
	 * Both flags are true for every chat body unless a subclass overrides them.
	 */
	public boolean gainASync() {
		return true;
	}

	public boolean gainSendToDb() {
		return true;
	}

	public long getSender_id() {
		return sender_id;
	}

	public void setSender_id(long sender_id) {
		this.sender_id = sender_id;
	}

	public long getReceiver_id() {
		return receiver_id;
	}

	public void setReceiver_id(long receiver_id) {
		this.receiver_id = receiver_id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getIs_troop() {
		return is_troop;
	}

	public void setIs_troop(int is_troop) {
		this.is_troop = is_troop;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getMessage_type() {
		return message_type;
	}

	public void setMessage_type(int message_type) {
		this.message_type = message_type;
	}

	public int getTopic_type() {
		return topic_type;
	}

	public void setTopic_type(int topic_type) {
		this.topic_type = topic_type;
	}

	public String getTopic_uuid() {
		return topic_uuid;
	}

	public void setTopic_uuid(String topic_uuid) {
		this.topic_uuid = topic_uuid;
	}

	public int getLimit_type() {
		return limit_type;
	}

	public void setLimit_type(int limit_type) {
		this.limit_type = limit_type;
	}

	public long getLimit_time() {
		return limit_time;
	}

	public void setLimit_time(long limit_time) {
		this.limit_time = limit_time;
	}
	public String getHeadicon() {
		return headicon;
	}

	public void setHeadicon(String headicon) {
		this.headicon = headicon;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public int getUser_type() {
		return user_type;
	}

	public void setUser_type(int user_type) {
		this.user_type = user_type;
	}
	/**
	 * The copy constructor copies these three fields, and InsertToDb passes anchor_type on when it
	 * creates a stranger contact.
	 */
	public int anchor_type = 0;

	public int coin_type = 0;

	public int coin = 0;
	public int getAnchor_type() {
		return anchor_type;
	}

	public void setAnchor_type(int anchor_type) {
		this.anchor_type = anchor_type;
	}

	public int getCoin_type() {
		return coin_type;
	}

	public void setCoin_type(int coin_type) {
		this.coin_type = coin_type;
	}

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}
	
	/**
	 * Abstract, so every concrete chat body must provide its own send body.
	 */
	public abstract MessageChatBody gainWsSendBody();
}
