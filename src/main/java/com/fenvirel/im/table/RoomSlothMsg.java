/*
 * Holds one chat room message as flat columns (ids, types, flags, text, image path, topic
 * counters, spare fields) plus the MessageChatRoomBody kept in the inherited body field. allotBody
 * copies a body's uuid, room, sender and type-specific data into the columns and stamps the time.
 * gainBody, getContent and getImgPath work the other way: they rebuild the body from content, or
 * fill empty columns from the body. The record is passed as a Parcelable whose constructor reads
 * fields in exactly the order writeToParcel writes them. It also builds the Intents and the
 * NotificationContent used to announce new, fed-back or recalled messages.
 */
package com.fenvirel.im.table;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.MessageChatBody;
import com.fenvirel.im.chat.MessageType;
import com.fenvirel.im.chat.NotificationContent;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.chatroombodys.AbsChatRoomSlothMsg;
import com.fenvirel.im.chat.chatroombodys.MessageChatRoomBody;
import com.fenvirel.im.chat.chatroombodys.RoomMsgImage;
import com.fenvirel.synchfun.R;

import app.util2.CommonUtils;
import app.util2.EmojiHelper;
import app.util2.PrefsStore;

/**
 * Mutable record: getContent and getImgPath can overwrite content and imgPath as a side effect, so
 * reading a message also prepares its columns.
 */
public class RoomSlothMsg extends AbsChatRoomSlothMsg implements Parcelable {
	/**
	 * Boxed so it can stay null until assigned; writeValue and readValue carry null through the
	 * Parcel, so it survives the round trip.
	 */
	private Long id;
	private int msgBigType; // 聊天消息大类型
	private int msgChatType; // 具体聊天消息类型
	private int isTroop; // 是否为组会话
	private int isSend; // 0: 收的 1:发的
	private int msgStatus; // 消息状态, 比如已读
	private long conversationId; // 会话ID 相当于roomid
	private long talkerId; // 消息来源人
	private String msgUniqueId; // 消息唯一ID 相当于消息uuid
	private int isDownload; // 是否下载
	/**
	 * Holds plain text for MSG_TEXT and the local url for MSG_IMAGE (see allotBody). For other
	 * types, getContent replaces it with the body's JSON. gainBody parses it back into a body.
	 */
	private String content; // 文本类消息的文本内容，非文本消息可以存储json字符串等 (json字符串)
	/**
	 * Set from RoomMsgImage.getRemote_url in allotBody; getImgPath refills it from the body when
	 * it is empty.
	 */
	private String imgPath; // 图片消息的远程地址
	private int isReSend; // 是否为重发的消息
	private long msgTime; // 消息时间戳

	private String topicUuid;// 关联的主题uuid
	private String topicNewMsg;// 关联的主题最新消息
	/**
	 * In gainNewSlothMsgNotification, values 1 and 2 put a fixed prefix string before the
	 * notification text.
	 */
	private int topicType = 0; // 0: 不关联 1: 话题会话相关消息 2:话题邀约
	private int topicMsgNums; // 关联的主题有多少消息
	private int topicMembers;// 关联的主题成员
	private int topicNewMsgNum;//关联的主题新消息

	/**
	 * reserve1 and reserve2 take the image width and height from RoomMsgImage in allotBody.
	 */
	private int reserve1;// 备用字段-图片的width
	private int reserve2;// 备用字段-图片的height
	private int reserve3;// 备用字段-talker 是否是注册用户
	private String reserve4;// 备用字段
	/**
	 * A received text message (isSend 0) with limitType 3 shows a fixed resource string in its
	 * notification instead of its text.
	 */
	private int limitType;// 消息限制类型
	private long limitTime;// 消息限制时间
	
	// 消息来源人缓存
	private String talkerName;
	/**
	 * talkerName and talkerHeadicon are filled in allotBody only when the body has a user;
	 * otherwise they keep their earlier values.
	 */
	private String talkerHeadicon;

	/**
	 * Android uses this to rebuild records and arrays from a Parcel; it delegates to the private
	 * Parcel constructor.
	 */
	public static final Parcelable.Creator<RoomSlothMsg> CREATOR = new Parcelable.Creator<RoomSlothMsg>() {
		@Override
		public RoomSlothMsg createFromParcel(Parcel source) {
			return new RoomSlothMsg(source);
		}

		@Override
		public RoomSlothMsg[] newArray(int size) {
			return new RoomSlothMsg[size];
		}
	};

	/**
	 * Leaves body null and every numeric field zero, except topicType, which is already 0 by its
	 * initializer.
	 */
	public RoomSlothMsg() {
	}

	public RoomSlothMsg(Long id) {
		this.id = id;
	}

	/**
	 * Integer and Long arguments are unboxed into primitive fields, so a null for any of them
	 * other than id throws NullPointerException. body stays null here.
	 */
	public RoomSlothMsg(Long id, Integer msgBigType, Integer msgChatType,
			Integer isTroop, Integer isSend, Integer msgStatus,
			Long conversationId, String msgUniqueId, Integer isDownload,String content,String imgPath,
			Integer isReSend, Long msgTime, Long talkerId, String talkerName, String talkerHeadicon, String topicUuid, String topicNewMsg, Integer topicType, Integer topicMsgNums,Integer topicMembers,Integer topicNewMsgNum, Integer limitType, Long limitTime, Integer reserve1, Integer reserve2, Integer reserve3, String reserve4) {
		this.id = id;
		this.msgBigType = msgBigType;
		this.msgChatType = msgChatType;
		this.isTroop = isTroop;
		this.isSend = isSend;
		this.msgStatus = msgStatus;
		this.conversationId = conversationId;
		this.msgUniqueId = msgUniqueId;
		this.isDownload = isDownload;
		this.content = content;
		this.imgPath = imgPath;
		this.isReSend = isReSend;
		this.msgTime = msgTime;
		this.talkerId = talkerId;
		this.talkerName = talkerName;
		this.talkerHeadicon = talkerHeadicon;
		this.topicUuid = topicUuid;
		this.topicNewMsg = topicNewMsg;
		this.topicType = topicType;
		this.topicMsgNums = topicMsgNums;
		this.topicMembers = topicMembers;
		this.topicNewMsgNum = topicNewMsgNum;
		this.limitType = limitType;
		this.limitTime = limitTime;
		this.reserve1 = reserve1;
		this.reserve2 = reserve2;
		this.reserve3 = reserve3;
		this.reserve4 = reserve4;
	}
	
	/**
	 * Must read in exactly the order writeToParcel writes; reordering one without the other shifts
	 * every later field. msgUniqueId is read twice, and the second read, taken from the value
	 * written last, is what remains.
	 */
	private RoomSlothMsg(Parcel p) {
		this.id = (Long) p.readValue(Long.class.getClassLoader());
		this.msgBigType = (Integer) p.readValue(Integer.class.getClassLoader());
		this.msgChatType = (Integer) p.readValue(Integer.class.getClassLoader());
		this.isTroop = (Integer) p.readValue(Integer.class.getClassLoader());
		this.isSend = (Integer) p.readValue(Integer.class.getClassLoader());
		this.msgStatus = (Integer) p.readValue(Integer.class.getClassLoader());
		this.conversationId = (Long) p.readValue(Long.class.getClassLoader());
		this.talkerId = (Long) p.readValue(Long.class.getClassLoader());
		this.msgUniqueId = p.readString();
		this.isDownload = (Integer) p.readValue(Integer.class.getClassLoader());
		this.content = p.readString();
		this.imgPath = p.readString();
		this.isReSend = (Integer) p.readValue(Integer.class.getClassLoader());
		this.msgTime = (Long) p.readValue(Long.class.getClassLoader());
		this.topicUuid = p.readString();
		this.topicNewMsg = p.readString();
		this.topicType = (Integer) p.readValue(Integer.class.getClassLoader());
		this.topicMsgNums = (Integer) p.readValue(Integer.class.getClassLoader());
		this.topicMembers = (Integer) p.readValue(Integer.class.getClassLoader());
		this.topicNewMsgNum = (Integer) p.readValue(Integer.class.getClassLoader());
		this.reserve1 = (Integer) p.readValue(Integer.class.getClassLoader());
		this.reserve2 = (Integer) p.readValue(Integer.class.getClassLoader());
		this.reserve3 = (Integer) p.readValue(Integer.class.getClassLoader());
		this.reserve4 = p.readString();
		this.limitType = (Integer) p.readValue(Integer.class.getClassLoader());
		this.limitTime = (Long) p.readValue(Long.class.getClassLoader());
		this.talkerName = p.readString();
		this.talkerHeadicon = p.readString();
		// readParcelable uses MessageChatBody's class loader, and the result is cast to
		// MessageChatRoomBody; a body written as null comes back as null.
		this.body = (MessageChatRoomBody) p.readParcelable(MessageChatBody.class.getClassLoader());
		this.msgUniqueId = p.readString();
	}

	private int currentNotiId() {
		return CommonUtils.parseIntOr(PrefsStore.getString("notification_id_key"), 0);
	}

	/**
	 * Overwrites the uuid, room id and both type columns from the body. Sender columns change only
	 * when body.getUser() is non-null. Only text and image types touch content and imgPath; other
	 * types leave them as they were.
	 */
	@Override
	public void allotBody(MessageChatRoomBody body) {// 赋值body,同时相关部分字段赋值
		this.body = body;
		this.msgUniqueId = body.getUuid();
		this.conversationId = body.getRoom_id();
		
		if (body.getUser() != null) {
			this.setTalkerId(body.getUser().getId());
			this.setTalkerName(body.getUser().getNickname());
			this.setTalkerHeadicon(body.getUser().getHeadicon());
			this.setReserve3(body.getUser().getIsRegister());
		}

		this.msgChatType = body.getMessage_type();
		this.msgBigType = body.getType();
		switch (body.getMessage_type()) {
		case MessageType.MSG_TEXT:
			this.content = body.getContent();
			break;
		case MessageType.MSG_IMAGE:
			// Assumes a body whose message_type is MSG_IMAGE is a RoomMsgImage; any other class
			// throws ClassCastException. Example: remote "r", local "l", 640x480 gives imgPath
			// "r", content "l", reserve1 640, reserve2 480.
			this.imgPath = ((RoomMsgImage) body).getRemote_url();
			this.content = ((RoomMsgImage) body).getLocal_url();
			this.reserve1 = ((RoomMsgImage) body).getWidth();
			this.reserve2 = ((RoomMsgImage) body).getHeight();
			break;
		}
		// Uses the device clock at assignment time and replaces any earlier msgTime.
		this.msgTime = System.currentTimeMillis();
	}

	/**
	 * Sets only body and leaves every column as loaded, unlike allotBody, which rewrites columns
	 * and msgTime.
	 */
	public void allotBodyFromDb(MessageChatRoomBody body) {
		this.body = body;
	}

	/**
	 * When body is null and content is non-empty, it hands this record and content to
	 * jsonToRoomMessageChatBody. When content is empty but imgPath is set, the same call still
	 * gets content. body is then returned as it stands, and it stays null if both strings are
	 * empty.
	 */
	@Override
	public MessageChatRoomBody gainBody() {// 得到Body(数据已经构建,直接用)
		if ((body == null) && (this.content != null) && (this.content.length() > 0)) {
			jsonToRoomMessageChatBody(this, this.content);
		} else if ((body == null) && (this.imgPath != null) && (this.imgPath.length() > 0)) {
			jsonToRoomMessageChatBody(this, this.content);
		}
		
		return body;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * The Intent carries the message broadcast action and the conversation id as receiverId. The
	 * notification uses id 0, the conversation id as tag and msgTime as time. Its text depends on
	 * msgChatType; a type not listed leaves the text unset.
	 */
	public NotificationContent gainNewSlothMsgNotification() {
		Intent intent = new Intent(SlothChat.getInstance().getSlothMsgNotifiBroAction());
		intent.putExtra("receiverId", this.getConversationId());
		NotificationContent content = new NotificationContent();
		content.setId(0).setTag(this.getConversationId()).setTime(this.getMsgTime()).setSmallIcon(R.mipmap.k).setIntent(intent);
		int slothMsgType = this.getMsgChatType();
		switch (slothMsgType) {
		case MessageType.MSG_TEXT: {
			if (this.getIsSend() == 0 && this.getLimitType() == 3) {
				content.setContent(SlothChat.getInstance().getAppContext().getString(R.string.Ri));
			}
			else {
				// Text messages show their content with emoji removed; getContent may first fill
				// it from the body.
				content.setContent((String) EmojiHelper.stripEmojiText(this.getContent()));
			}
		}
			break;
		case MessageType.MSG_IMAGE: {
			content.setContent(SlothChat.getInstance().getAppContext().getString(R.string.C8));
		}
			break;
		case MessageType.MSG_VIDEO: {
			content.setContent(SlothChat.getInstance().getAppContext().getString(R.string.G8));
		}
			break;
		case MessageType.MSG_VOICE: {
			content.setContent(SlothChat.getInstance().getAppContext().getString(R.string.I8));
		}
			break;
		case MessageType.MSG_LOCATION: {
			content.setContent(SlothChat.getInstance().getAppContext().getString(R.string.E8));
		}
			break;
		case MessageType.MSG_LINK:{
			content.setContent(SlothChat.getInstance().getAppContext().getString(R.string.D8));
		}
			break;
		case MessageType.MSG_FILE: {
			content.setContent(SlothChat.getInstance().getAppContext().getString(R.string.B8));
		}
			break;
		case MessageType.MSG_CARD: {
			content.setContent(SlothChat.getInstance().getAppContext().getString(R.string.A8));
		}
			break;
		case MessageType.MSG_VIDEO_CALL:{
			content.setContent(SlothChat.getInstance().getAppContext().getString(R.string.H8));
		}
			break;
		case MessageType.MSG_VOICE_CALL:{
			content.setContent(SlothChat.getInstance().getAppContext().getString(R.string.J8));
		}
			break;
		case MessageType.MSG_REMIND: {
			// MSG_REMIND and MSG_RECALL read the body field directly, not through gainBody, so a
			// null body throws NullPointerException here.
			content.setContent(body.getContent());
		}
			break;
		case MessageType.MSG_RECALL: {
			content.setContent(body.getContent());
		}
			break;
		}
		
		// Example: topicType 2 and text "hi" give the g9 string followed by "hi".
		if (getTopicType() == 1 || getTopicType() == 2) {//话题相关的
			content.setContent(SlothChat.getInstance().getAppContext().getString(R.string.g9) + content.getContent());
		}
		
		//设置title
		Conversation conversation = ManagerConversation.getInstance().getConversation(this.getConversationId());
		// The title is set only when ManagerConversation knows this conversation id; otherwise it
		// stays unset.
		if (conversation != null) {
			content.setTitle(conversation.getConvName());
		}
		
		return content;
	}
	
	/**
	 * Call-signal messages (big type CHAT_CALL_SIGNAL) go to the call-signal receive action; all
	 * others go to the normal receive action. Both carry msgid and topicid, and only the "from"
	 * extra tells them apart on the receiving side.
	 */
	public Intent gainSlothMsgBroadCast() {
		Intent intent = new Intent();
		if (this.getMsgBigType() == MessageType.CHAT_CALL_SIGNAL) {//视频通话信令
			intent.setAction(SlothChat.getInstance().getChatCallSignalRecvBroAction());
			intent.putExtra("from", SlothChat.BROADCAST_TYPE_CALL_SIGNAL_MSG);
		}
		else {//一般消息
			intent.setAction(SlothChat.getInstance().getSlothMsgRecvBroAction());
			intent.putExtra("from", SlothChat.BROADCAST_TYPE_SLOTH_MSG);
		}
		intent.putExtra("msgid", this.getMsgUniqueId());
		intent.putExtra("topicid", this.getTopicUuid());
		return intent;
	}

	/**
	 * Uses the same action as a normal received message; only the "from" extra
	 * BROADCAST_TYPE_SLOTH_FEEDBACK marks it as feedback.
	 */
	public Intent gainSlothMsgFeedBackBroadCast() {
		Intent intent = new Intent(SlothChat.getInstance().getSlothMsgRecvBroAction());
		intent.putExtra("from", SlothChat.BROADCAST_TYPE_SLOTH_FEEDBACK);
		intent.putExtra("msgid", this.getMsgUniqueId());
		intent.putExtra("topicid", this.getTopicUuid());
		return intent;
	}

	/**
	 * msgid is the recalled message's id passed in, not this record's id. "id" is this record's
	 * conversation id, and "type" is always 7021.
	 */
	public Intent gainSlothMsgRecallBroadCast(String recallSlothMsgId) {
		Intent intent = new Intent(SlothChat.getInstance().getRoomSlothMsgRecallBroAction());
		intent.putExtra("from", SlothChat.BROADCAST_TYPE_SLOTH_MSG_RECALL);
		intent.putExtra("type", 7021);
		intent.putExtra("msgid", recallSlothMsgId);
		intent.putExtra("id", this.getConversationId());
		return intent;
	}

	/**
	 * For text and image types, it fills an empty content from the body (text, or local url) and
	 * returns it. For any other type with a body, it re-serializes the body to JSON on every call
	 * and overwrites content. With no body, it returns content unchanged.
	 */
	public String getContent() {
		switch (msgChatType) {
		case MessageType.MSG_TEXT:
			if (content == null || content.length() <= 0) {
				if (body != null) {
					content = body.getContent();
				}
			}
			return this.content;
		case MessageType.MSG_IMAGE:
			if (content == null || content.length() <= 0) {
				if (body != null) {
					// Same RoomMsgImage cast as in allotBody; it fails if an image-type body is
					// another class.
					content = ((RoomMsgImage) body).getLocal_url();
				}
			}
			return content;
		}
		
		handlerContentBeforeDb();
		return this.content;
	}

	/**
	 * The getters for primitive fields box them, so they never return null.
	 */
	public Long getConversationId() {
		return conversationId;
	}

	public Long getId() {
		return id;
	}

	/**
	 * Only an empty imgPath triggers the refill, and only image messages with a body get one;
	 * otherwise null or "" is returned as stored.
	 */
	public String getImgPath() {
		if (this.imgPath == null || this.imgPath.isEmpty()) {
			handlerImgPathBeforeDb();
		}
		return imgPath;
	}

	public Integer getIsDownload() {
		return isDownload;
	}

	public Integer getIsReSend() {
		return isReSend;
	}

	public Integer getIsSend() {
		return isSend;
	}

	public Integer getIsTroop() {
		return isTroop;
	}

	public Long getLimitTime() {
		return limitTime;
	}

	public Integer getLimitType() {
		return limitType;
	}

	public Integer getMsgBigType() {
		return msgBigType;
	}

	public Integer getMsgChatType() {
		return msgChatType;
	}

	public Integer getMsgStatus() {
		return msgStatus;
	}

	public Long getMsgTime() {
		return msgTime;
	}

	@Override
	public String getMsgUniqueId() {
		return msgUniqueId;
	}

	public int getReserve1() {
		return reserve1;
	}

	public int getReserve2() {
		return reserve2;
	}

	public Integer getReserve3() {
		return reserve3;
	}

	public String getReserve4() {
		return reserve4;
	}
	
	public String getTalkerHeadicon() {
		return talkerHeadicon;
	}

	public Long getTalkerId() {
		return talkerId;
	}

	public String getTalkerName() {
		return talkerName;
	}

	public Integer getTopicMembers() {
		return topicMembers;
	}

	public Integer getTopicMsgNums() {
		return topicMsgNums;
	}

	public String getTopicNewMsg() {
		return topicNewMsg;
	}

	public Integer getTopicNewMsgNum() {
		return topicNewMsgNum;
	}

	public Integer getTopicType() {
		return topicType;
	}

	public String getTopicUuid() {
		return topicUuid;
	}
	
	/**
	 * Replaces content with the body's JSON whenever a body exists, whatever the type. Calling it
	 * on a text message therefore swaps the plain text for JSON.
	 */
	public void handlerContentBeforeDb() {
		if (body != null) {
			content = gainBodyJsonString();
		}
	}
	
	/**
	 * Only MSG_IMAGE is handled. It copies the remote url even if imgPath already holds a value.
	 */
	public void handlerImgPathBeforeDb() {
		if (body != null) {
			switch (getMsgChatType()) {
			case MessageType.MSG_IMAGE:
				imgPath = ((RoomMsgImage) body).getRemote_url();
				break;
			}
		}
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	/**
	 * Like the other setters that take Integer or Long for a primitive field, a null argument
	 * throws NullPointerException on unboxing; setId is the exception, since id is a Long field.
	 */
	public void setConversationId(Long conversationId) {
		this.conversationId = conversationId;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public void setIsDownload(Integer isDownload) {
		this.isDownload = isDownload;
	}

	public void setIsReSend(Integer isReSend) {
		this.isReSend = isReSend;
	}

	public void setIsSend(Integer isSend) {
		this.isSend = isSend;
	}

	public void setIsTroop(Integer isTroop) {
		this.isTroop = isTroop;
	}

	public void setLimitTime(Long limitTime) {
		this.limitTime = limitTime;
	}

	public void setLimitType(Integer limitType) {
		this.limitType = limitType;
	}

	public void setMsgBigType(Integer msgBigType) {
		this.msgBigType = msgBigType;
	}

	public void setMsgChatType(Integer msgChatType) {
		this.msgChatType = msgChatType;
	}

	public void setMsgStatus(Integer msgStatus) {
		this.msgStatus = msgStatus;
	}

	public void setMsgTime(Long msgTime) {
		this.msgTime = msgTime;
	}

	@Override
	public void setMsgUniqueId(String msgUniqueId) {
		this.msgUniqueId = msgUniqueId;
	}

	public void setReserve1(Integer reserve1) {
		this.reserve1 = reserve1;
	}

	public void setReserve2(Integer reserve2) {
		this.reserve2 = reserve2;
	}

	public void setReserve3(Integer reserve3) {
		this.reserve3 = reserve3;
	}

	public void setReserve4(String reserve4) {
		this.reserve4 = reserve4;
	}

	public void setTalkerHeadicon(String talkerHeadicon) {
		this.talkerHeadicon = talkerHeadicon;
	}

	public void setTalkerId(Long talkerId) {
		this.talkerId = talkerId;
	}

	public void setTalkerName(String talkerName) {
		this.talkerName = talkerName;
	}

	public void setTopicMembers(Integer topicMembers) {
		this.topicMembers = topicMembers;
	}

	public void setTopicMsgNums(Integer topicMsgNums) {
		this.topicMsgNums = topicMsgNums;
	}

	public void setTopicNewMsg(String topicNewMsg) {
		this.topicNewMsg = topicNewMsg;
	}

	public void setTopicNewMsgNum(Integer topicNewMsgNum) {
		this.topicNewMsgNum = topicNewMsgNum;
	}

	public void setTopicType(Integer topicType) {
		this.topicType = topicType;
	}

	public void setTopicUuid(String topicUuid) {
		this.topicUuid = topicUuid;
	}

	/**
	 * Defines the Parcel layout that the private constructor reads back. Primitive fields go
	 * through writeValue, so each carries a type tag.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(id);
		dest.writeValue(msgBigType);
		dest.writeValue(msgChatType);
		dest.writeValue(isTroop);
		dest.writeValue(isSend);
		dest.writeValue(msgStatus);
		dest.writeValue(conversationId);
		dest.writeValue(talkerId);
		dest.writeString(msgUniqueId);
		dest.writeValue(isDownload);
		dest.writeString(content);
		dest.writeString(imgPath);
		dest.writeValue(isReSend);
		dest.writeValue(msgTime);
		dest.writeString(topicUuid);
		dest.writeString(topicNewMsg);
		dest.writeValue(topicType);
		dest.writeValue(topicMsgNums);
		dest.writeValue(topicMembers);
		dest.writeValue(topicNewMsgNum);
		dest.writeValue(reserve1);
		dest.writeValue(reserve2);
		dest.writeValue(reserve3);
		dest.writeString(reserve4);
		dest.writeValue(limitType);
		dest.writeValue(limitTime);
		dest.writeString(talkerName);
		dest.writeString(talkerHeadicon);
		// The body is written with flags 0 and may be null. msgUniqueId follows it a second time,
		// so the reader finishes with that trailing copy.
		dest.writeParcelable(body, 0);
		dest.writeString(msgUniqueId);
	}
}
