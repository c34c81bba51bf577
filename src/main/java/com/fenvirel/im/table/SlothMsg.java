/*
 * SlothMsg holds one chat message as flat fields that can be stored as a row and passed between
 * components as a Parcelable. allotBody copies a received MessageChatBody into those fields.
 * getContent and getImgPath fill empty values from the attached body on demand, and setContent
 * hands stored content back to jsonToMessageChatBody. The gain* methods read these fields and the
 * shared SlothChat and ManagerConversation singletons to build notification contents and broadcast
 * Intents. The Parcel constructor and writeToParcel must keep exactly the same field order.
 */
package com.fenvirel.im.table;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvirel.im.chat.AbsSlothMsg;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.MessageChatBody;
import com.fenvirel.im.chat.MessageType;
import com.fenvirel.im.chat.NotificationContent;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.chatbodys.MsgImage;
import com.fenvirel.im.chat.chatbodys.MsgVideoCall;
import com.fenvirel.synchfun.R;

import java.util.Date;

import app.util2.CommonUtils;
import app.util2.EmojiHelper;
import app.util2.PrefsStore;

public class SlothMsg extends AbsSlothMsg implements Parcelable {
	/**
	 * Parcelable requires this creator. Each call to it goes through the private Parcel
	 * constructor, which reads the fields in the order writeToParcel wrote them.
	 */
	public static final Parcelable.Creator<SlothMsg> CREATOR = new Parcelable.Creator<SlothMsg>() {
		@Override
		public SlothMsg createFromParcel(Parcel source) {
			return new SlothMsg(source);
		}

		@Override
		public SlothMsg[] newArray(int size) {
			return new SlothMsg[size];
		}
	};

	/**
	 * id is the only boxed field besides the body and strings, so it alone among the numbers can
	 * be null. writeValue and readValue carry a null id through a Parcel unchanged.
	 */
	private Long id;
	/**
	 * allotBody sets this from body.getType(). gainSlothMsgBroadCast compares it with
	 * CHAT_CALL_SIGNAL to choose the broadcast action.
	 */
	private int msgBigType; // send msg type
	/**
	 * chat msg type
	 */
	private int msgChatType;
	/**
	 * 是否是群聊信息
	 */
	private int isTroop;
	/**
	 * 是否是自己发送的信息
	 */
	private int isSend;
	/**
	 * 显示消息状态
	 */
	private int msgStatus;
	/**
	 * 对方用户或者聊天组id
	 */
	private long conversationId;
	/**
	 * 消息的发送者
	 */
	private long talkerId;
	/**
	 * 消息的uuid
	 */
	private String msgUniqueId;
	/**
	 * 是否已经下载（显示图片消息用）
	 */
	private int isDownload;
	/**
	 * 文本消息的内容
	 */
	private String content;
	/**
	 * 远程图片的URL
	 */
	private String imgPath;
	private int isReSend;
	/**
	 * 消息的时间
	 */
	private long msgTime;

	/**
	 * t_topic的uuid
	 */
	private String topicUuid;
	/**
	 * 每个话题生成时，表t_topic里生成一条话题的新消息 (txt/用于前端显示。 图片/四个人拍的照片)
	 */
	private String topicNewMsg;
	/**
	 * 话题类型 1:好友可见 2:组内可见
	 */
	private int topicType;
	/**
	 * 话题总消息数
	 */
	private int topicMsgNums;
	/**
	 * 话题参与人数
	 */
	private int topicMembers;
	/**
	 * 话题用户新消息数
	 */
	private int topicNewMsgNum;
	/**
	 * 保留备用字段
	 */
	private int reserve1;
	/**
	 * For image messages, allotBody stores the width in reserve1, the height in reserve2 and the
	 * image type in reserve3.
	 */
	private int reserve2;
	private int reserve3;
	private String reserve4;

	/**
	 * 限时消息类型
	 */
	private int limitType;

	/**
	 * 限时消息阅读时间或禁言类型的时长
	 */
	private long limitTime;

	/**
	 * 对方用户名，用于直接显示
	 */
	private String talkerName;

	/**
	 * The Integer argument is unboxed into an int field, so passing null throws
	 * NullPointerException. The same holds for every Integer or Long setter here except setId.
	 */
	public void setCoin_type(Integer coin_type) {
		this.coin_type = coin_type;
	}

	public void setCoin(Integer coin) {
		this.coin = coin;
	}

	/**
	 * Both values are copied from the body in allotBody and written last in the Parcel with
	 * writeInt.
	 */
	private int coin_type;
	private int coin;

	public SlothMsg() {
	}

	public SlothMsg(Long id) {
		this.id = id;
	}

	/**
	 * Every numeric argument except id is unboxed into a primitive field, so a null for any of
	 * them throws NullPointerException. The argument order is not the field order: talkerName
	 * comes right after msgTime, and limitType and limitTime come before reserve3.
	 */
	public SlothMsg(Long id, Integer msgBigType, Integer msgChatType, Integer isTroop, Integer isSend,
					Integer msgStatus, Long conversationId, Long talkerId, String msgUniqueId, Integer isDownload,
					String content, String imgPath, Integer isReSend, Long msgTime, String talkerName, String topicUuid,
					String topicNewMsg, Integer topicType, Integer topicMsgNums, Integer topicMembers,
					Integer topicNewMsgNum, Integer reserve1, Integer reserve2, Integer limitType, Long limitTime,
					Integer reserve3, String reserve4, Integer coin_type, Integer coin) {
		this.id = id;
		this.msgBigType = msgBigType;
		this.msgChatType = msgChatType;
		this.isTroop = isTroop;
		this.isSend = isSend;
		this.msgStatus = msgStatus;
		this.conversationId = conversationId;
		this.talkerId = talkerId;
		this.msgUniqueId = msgUniqueId;
		this.isDownload = isDownload;
		this.content = content;
		this.imgPath = imgPath;
		this.isReSend = isReSend;
		this.msgTime = msgTime;
		this.talkerName = talkerName;

		this.topicUuid = topicUuid;
		this.topicNewMsg = topicNewMsg;
		this.topicType = topicType;
		this.topicMsgNums = topicMsgNums;
		this.topicMembers = topicMembers;
		this.topicNewMsgNum = topicNewMsgNum;
		this.reserve1 = reserve1;
		this.reserve2 = reserve2;

		this.limitType = limitType;
		this.limitTime = limitTime;
		this.reserve3 = reserve3;
		this.reserve4 = reserve4;

		this.coin_type = coin_type;
		this.coin = coin;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * The getters box primitive fields, so apart from getId they never return null.
	 */
	public Integer getMsgBigType() {
		return msgBigType;
	}

	public void setMsgBigType(Integer msgBigType) {
		this.msgBigType = msgBigType;
	}

	public Integer getMsgChatType() {
		return msgChatType;
	}

	public void setMsgChatType(Integer msgChatType) {
		this.msgChatType = msgChatType;
	}

	public Integer getIsTroop() {
		return isTroop;
	}

	public void setIsTroop(Integer isTroop) {
		this.isTroop = isTroop;
	}

	public Integer getIsSend() {
		return isSend;
	}

	public void setIsSend(Integer isSend) {
		this.isSend = isSend;
	}

	public Integer getMsgStatus() {
		return msgStatus;
	}

	public void setMsgStatus(Integer msgStatus) {
		this.msgStatus = msgStatus;
	}

	public Long getConversationId() {
		return conversationId;
	}

	public void setConversationId(Long conversationId) {
		this.conversationId = conversationId;
	}

	public Long getTalkerId() {
		return talkerId;
	}

	public void setTalkerId(Long talkerId) {
		this.talkerId = talkerId;
	}

	@Override
	public String getMsgUniqueId() {
		return msgUniqueId;
	}

	@Override
	public void setMsgUniqueId(String msgUniqueId) {
		this.msgUniqueId = msgUniqueId;
	}

	public Integer getIsDownload() {
		return isDownload;
	}

	public void setIsDownload(Integer isDownload) {
		this.isDownload = isDownload;
	}

	public Integer getIsReSend() {
		return isReSend;
	}

	public void setIsReSend(Integer isReSend) {
		this.isReSend = isReSend;
	}

	public Long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(Long msgTime) {
		this.msgTime = msgTime;
	}

	public String getTalkerName() {
		return talkerName;
	}

	public void setTalkerName(String talkerName) {
		this.talkerName = talkerName;
	}

	public String getTopicUuid() {
		return topicUuid;
	}

	public void setTopicUuid(String topicUuid) {
		this.topicUuid = topicUuid;
	}

	public String getTopicNewMsg() {
		return topicNewMsg;
	}

	public void setTopicNewMsg(String topicNewMsg) {
		this.topicNewMsg = topicNewMsg;
	}

	public Integer getTopicType() {
		return topicType;
	}

	public void setTopicType(Integer topicType) {
		this.topicType = topicType;
	}

	public Integer getTopicMsgNums() {
		return topicMsgNums;
	}

	public void setTopicMsgNums(Integer topicMsgNums) {
		this.topicMsgNums = topicMsgNums;
	}

	public Integer getTopicMembers() {
		return topicMembers;
	}

	public void setTopicMembers(Integer topicMembers) {
		this.topicMembers = topicMembers;
	}

	public Integer getTopicNewMsgNum() {
		return topicNewMsgNum;
	}

	public void setTopicNewMsgNum(Integer topicNewMsgNum) {
		this.topicNewMsgNum = topicNewMsgNum;
	}

	public int getReserve1() {
		return reserve1;
	}

	public void setReserve1(Integer reserve1) {
		this.reserve1 = reserve1;
	}

	public int getReserve2() {
		return reserve2;
	}

	public void setReserve2(Integer reserve2) {
		this.reserve2 = reserve2;
	}

	public Integer getLimitType() {
		return limitType;
	}

	public void setLimitType(Integer limitType) {
		this.limitType = limitType;
	}

	public Long getLimitTime() {
		return limitTime;
	}

	public void setLimitTime(Long limitTime) {
		this.limitTime = limitTime;
	}

	public Integer getReserve3() {
		return reserve3;
	}

	public void setReserve3(Integer reserve3) {
		this.reserve3 = reserve3;
	}

	public String getReserve4() {
		return reserve4;
	}

	public void setReserve4(String reserve4) {
		this.reserve4 = reserve4;
	}

	/**
	 * Whenever a body is attached, this replaces content with gainBodyJsonString(), discarding
	 * what was there. With no body it leaves content as is.
	 */
	public void handlerContentBeforeDb() {
		if (body != null) {
			content = gainBodyJsonString();
		}
	}

	/**
	 * This only acts for image messages with a body, and it then expects the body to be a
	 * MsgImage. A different body type would throw ClassCastException.
	 */
	public void handlerImgPathBeforeDb() {
		if (body != null && getMsgChatType() == MessageType.MSG_IMAGE) {
			imgPath = ((MsgImage) body).getRemote_url();
		}
	}

	/**
	 * For text and image messages, an empty content is filled once from the body and then cached.
	 * Text takes the body content and image takes the local URL. Every other type rebuilds content
	 * from the body on each call, so it follows later body changes.
	 */
	public String getContent() {
		switch (msgChatType) {
		case MessageType.MSG_TEXT:
			if (content == null || content.length() <= 0) {
				if (body != null) {
					content = body.getContent();
				}
			}
			return content;
		case MessageType.MSG_IMAGE:
			if (content == null || content.length() <= 0) {
				if (body != null) {
					content = ((MsgImage) body).getLocal_url();
				}
			}
			return content;
		default: {
			handlerContentBeforeDb();
			return content;
		}
		}
	}

	/**
	 * Non-empty content is also passed to jsonToMessageChatBody together with this message. Null
	 * or empty content only sets the field.
	 */
	public void setContent(String content) {
		this.content = content;
		if (content != null && content.length() > 0) {
			jsonToMessageChatBody(this, this.content);
		}
	}

	/**
	 * Only an empty or null path triggers the body lookup. For non-image messages, or when no body
	 * is attached, the stored value comes back unchanged.
	 */
	public String getImgPath() {
		if (imgPath == null || imgPath.isEmpty()) {
			handlerImgPathBeforeDb();
		}
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	/**
	 * Unlike setContent, this skips jsonToMessageChatBody and writes the text straight into the
	 * attached body, if there is one.
	 */
	public void allotContent(String content) {
		this.content = content;
		if (body != null) {
			body.setContent(content);
		}
	}

	/**
	 * This attaches the body without copying any of its values into the fields, unlike allotBody.
	 * The row's own columns stay as loaded.
	 */
	public void allotBodyFromDb(MessageChatBody body) {
		this.body = body;
	}

	/**
	 * The body must be non-null, because it is dereferenced at once. The unique id, conversation
	 * id, types, topic, limit and coin values are all overwritten from the body. msgTime is then
	 * set to the current clock time, replacing any earlier value.
	 */
	@Override
	public void allotBody(MessageChatBody body) {
		this.body = body;
		this.msgUniqueId = body.getUuid();
		this.conversationId = body.getReceiver_id();

		this.isTroop = body.getIs_troop();
		// Only group messages (isTroop == 1) take the talker from the body's sender. For other
		// messages talkerId keeps whatever it held before.
		if (this.isTroop == 1) {
			setTalkerId(body.getSender_id());
		}
		this.msgChatType = body.getMessage_type();
		this.msgBigType = body.getType(); // 设置大类型
		this.topicType = body.getTopic_type();
		this.topicUuid = body.getTopic_uuid();
		this.limitTime = body.getLimit_time();
		this.limitType = body.getLimit_type();
		this.coin_type = body.getCoin_type();
		this.coin = body.getCoin();
		// Only text and image types copy content. Image messages also fill imgPath and reserve1 to
		// reserve3, while the remaining types leave content and imgPath untouched.
		switch (body.getMessage_type()) {
		case MessageType.MSG_TEXT:
			this.content = body.getContent();
			break;
		case MessageType.MSG_IMAGE:
			MsgImage msgImage = (MsgImage) body;
			this.imgPath = msgImage.getRemote_url();
			this.content = msgImage.getLocal_url();
			this.reserve1 = msgImage.getWidth();
			this.reserve2 = msgImage.getHeight();
			this.reserve3 = msgImage.getImage_type();
			break;
		default:
			break;
		}
		// 使用当前时间为插入数据库时间
		msgTime = System.currentTimeMillis();
	}

	/* parcelable */

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads must mirror writeToParcel one for one. Values read with readValue are cast to Integer
	 * or Long and unboxed into the int and long fields, which are never written as null.
	 */
	private SlothMsg(Parcel in) {
		id = (Long) in.readValue(Long.class.getClassLoader());
		msgBigType = (Integer) in.readValue(Integer.class
				.getClassLoader());
		msgChatType = (Integer) in.readValue(Integer.class
				.getClassLoader());
		isTroop = (Integer) in.readValue(Integer.class
				.getClassLoader());
		isSend = (Integer) in.readValue(Integer.class.getClassLoader());
		msgStatus = (Integer) in.readValue(Integer.class
				.getClassLoader());
		conversationId = (Long) in.readValue(Long.class
				.getClassLoader());
		talkerId = (Long) in.readValue(Long.class.getClassLoader());
		msgUniqueId = in.readString();
		isDownload = (Integer) in.readValue(Integer.class
				.getClassLoader());
		content = in.readString();
		imgPath = in.readString();
		isReSend = (Integer) in.readValue(Integer.class
				.getClassLoader());
		msgTime = (Long) in.readValue(Long.class
				.getClassLoader());
		topicUuid = in.readString();
		topicNewMsg = in.readString();
		topicType = (Integer) in.readValue(Integer.class.getClassLoader());
		topicMsgNums = (Integer) in.readValue(Integer.class.getClassLoader());
		topicMembers = (Integer) in.readValue(Integer.class.getClassLoader());
		topicNewMsgNum = (Integer) in.readValue(Integer.class.getClassLoader());
		reserve1 = (Integer) in.readValue(Integer.class.getClassLoader());
		reserve2 = (Integer) in.readValue(Integer.class.getClassLoader());
		reserve3 = (Integer) in.readValue(Integer.class.getClassLoader());
		reserve4 = in.readString();
		limitType = (Integer) in.readValue(Integer.class
				.getClassLoader());
		limitTime = (Long) in.readValue(Long.class
				.getClassLoader());
		talkerName = in.readString();
		// readParcelable returns null if a null body was written. The msgUniqueId read next
		// replaces the one read earlier; both were written from the same field.
		body = in.readParcelable(MessageChatBody.class.getClassLoader());
		msgUniqueId = in.readString();
		handleTime = in.readLong();
		coin_type = in.readInt();
		coin = in.readInt();

	}

	/**
	 * Changing the order or type of any write here requires the same change in the Parcel
	 * constructor, or every later field will be read from the wrong position.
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

		// A null body is allowed here, and it is read back as null.
		dest.writeParcelable(body, 0);
		dest.writeString(msgUniqueId);
		// handleTime is not declared in this class. It travels as a plain long, written after the
		// second msgUniqueId.
		dest.writeLong(handleTime);
		dest.writeInt(coin_type);
		dest.writeInt(coin);

	}

	/* util */

	/**
	 * 获取SlothMsg通知
	 */
	public NotificationContent gainNewSlothMsgNotification() {
		// The notification id is always 0 and its tag is the conversation id. Tapping it fires the
		// broadcast action from SlothChat with the conversation id as "receiverId".
		Intent intent = new Intent(SlothChat.getInstance()
				.getSlothMsgNotifiBroAction());
		intent.putExtra("receiverId", getConversationId());
		NotificationContent notificaitonContent = new NotificationContent();
		notificaitonContent.setId(0).setTag(getConversationId())
				.setTime(getMsgTime()).setSmallIcon(R.mipmap.ic_notification)
				.setIntent(intent);
		switch (getMsgChatType()) {
		// Remind and recall messages use the body text directly, so they need a body attached.
		case MessageType.MSG_REMIND:
			notificaitonContent.setContent(body.getContent());
			break;
		// Only received messages (isSend == 0) with limit type 3 are replaced by the reading
		// placeholder. Sent ones still show their text with emoji stripped.
		case MessageType.MSG_TEXT:
			// 阅读限时的收到消息不显示正文
			if (getIsSend() == 0
					&& getLimitType() == 3) {
				notificaitonContent.setContent(SlothChat.getInstance()
						.getAppContext()
						.getString(R.string.message_chat_reading));
			} else {
				notificaitonContent.setContent((String) EmojiHelper
						.stripEmojiText(getContent()));
			}
			break;
		case MessageType.MSG_IMAGE:
			notificaitonContent.setContent(SlothChat.getInstance()
					.getAppContext()
					.getString(R.string.conv_notifi_picture));
			break;
		case MessageType.MSG_VIDEO:
			notificaitonContent.setContent(SlothChat.getInstance()
					.getAppContext()
					.getString(R.string.conv_notifi_video));
			break;
		case MessageType.MSG_VOICE:
			notificaitonContent.setContent(SlothChat.getInstance()
					.getAppContext()
					.getString(R.string.conv_notifi_audio));
			break;
		case MessageType.MSG_LOCATION:
			notificaitonContent.setContent(SlothChat.getInstance()
					.getAppContext()
					.getString(R.string.conv_notifi_shooting));
			break;
		case MessageType.MSG_LINK:
			notificaitonContent.setContent(SlothChat.getInstance()
					.getAppContext()
					.getString(R.string.conv_notifi_sketch));
			break;
		case MessageType.MSG_FILE:
			notificaitonContent.setContent(SlothChat.getInstance()
					.getAppContext()
					.getString(R.string.conv_notifi_broadcast));
			break;
		case MessageType.MSG_CARD:
			notificaitonContent.setContent(SlothChat.getInstance()
					.getAppContext()
					.getString(R.string.conv_notifi_punishlockreceivecomplete));
			break;
		// gainBody() must return a MsgVideoCall here. Business type 11 selects
		// video_call_notification_2, and any other value selects video_call_notification.
		case MessageType.MSG_VIDEO_CALL:
			// 视频呼叫业务类型为11时使用另一条提示
			if (((MsgVideoCall) gainBody()).getBusiness_type() == 11) {
				notificaitonContent.setContent(SlothChat
						.getInstance()
						.getAppContext()
						.getString(
								R.string.video_call_notification_2));
			} else {
				notificaitonContent.setContent(SlothChat
						.getInstance()
						.getAppContext()
						.getString(
								R.string.video_call_notification));
			}
			break;
		case MessageType.MSG_VOICE_CALL:
			notificaitonContent.setContent(SlothChat
					.getInstance()
					.getAppContext()
					.getString(R.string.message_chat_mail));
			break;
		case MessageType.MSG_RECALL:
			notificaitonContent.setContent(body.getContent());
			break;
		// Types not listed set no content at all.
		default:
			break;
		}

		// 话题消息加上前缀
		if (getTopicType() == 1
				|| getTopicType() == 2) {
			notificaitonContent
					.setContent(SlothChat
							.getInstance()
							.getAppContext()
							.getString(
									R.string.message_chat_topic_notifi_content_prefix)
							+ notificaitonContent.getContent());
		}

		// The title is set only when ManagerConversation knows this conversation id. Otherwise the
		// notification has no title.
		Conversation conv = ManagerConversation.getInstance().getConversation(
				getConversationId());
		if (conv != null) {
			notificaitonContent.setTitle(conv.getConvName());
		}
		return notificaitonContent;
	}

	/**
	 * 获取SlothMsg呼叫信令的通知
	 */
	public NotificationContent gainCallSignalSlothMsgNotification() {
		Intent intent = new Intent(SlothChat.getInstance()
				.getSlothMsgNotifiBroAction());
		intent.putExtra("receiverId", getConversationId());
		NotificationContent notificaitonContent = new NotificationContent();
		notificaitonContent.setId(0).setTag(getConversationId())
				.setTime(getMsgTime()).setSmallIcon(R.mipmap.ic_notification)
				.setIntent(intent);
		switch (getMsgChatType()) {
		case MessageType.MSG_REMIND:
			notificaitonContent.setContent(body.getContent());
			break;
		case MessageType.MSG_TEXT:
			// 阅读限时的收到消息不显示正文
			if (getIsSend() == 0
					&& getLimitType() == 3) {
				notificaitonContent.setContent(SlothChat.getInstance()
						.getAppContext()
						.getString(R.string.message_chat_reading));
			} else {
				notificaitonContent.setContent((String) EmojiHelper
						.stripEmojiText(getContent()));
			}
			break;
		case MessageType.MSG_IMAGE:
			notificaitonContent.setContent(SlothChat.getInstance()
					.getAppContext()
					.getString(R.string.conv_notifi_picture));
			break;
		case MessageType.MSG_VIDEO:
			notificaitonContent.setContent(SlothChat.getInstance()
					.getAppContext()
					.getString(R.string.conv_notifi_video));
			break;
		case MessageType.MSG_VOICE:
			notificaitonContent.setContent(SlothChat.getInstance()
					.getAppContext()
					.getString(R.string.conv_notifi_audio));
			break;
		case MessageType.MSG_LOCATION:
			notificaitonContent.setContent(SlothChat.getInstance()
					.getAppContext()
					.getString(R.string.conv_notifi_shooting));
			break;
		case MessageType.MSG_LINK:
			notificaitonContent.setContent(SlothChat.getInstance()
					.getAppContext()
					.getString(R.string.conv_notifi_sketch));
			break;
		case MessageType.MSG_FILE:
			notificaitonContent.setContent(SlothChat.getInstance()
					.getAppContext()
					.getString(R.string.conv_notifi_broadcast));
			break;
		case MessageType.MSG_CARD:
			notificaitonContent.setContent(SlothChat.getInstance()
					.getAppContext()
					.getString(R.string.conv_notifi_punishlockreceivecomplete));
			break;
		case MessageType.MSG_VIDEO_CALL:
			// 视频呼叫业务类型为11时使用另一条提示
			if (((MsgVideoCall) gainBody()).getBusiness_type() == 11) {
				notificaitonContent.setContent(SlothChat
						.getInstance()
						.getAppContext()
						.getString(
								R.string.video_call_notification_2));
			} else {
				notificaitonContent.setContent(SlothChat
						.getInstance()
						.getAppContext()
						.getString(
								R.string.video_call_notification));
			}
			break;
		case MessageType.MSG_VOICE_CALL:
			notificaitonContent.setContent(SlothChat
					.getInstance()
					.getAppContext()
					.getString(R.string.message_chat_mail));
			break;
		case MessageType.MSG_RECALL:
			notificaitonContent.setContent(body.getContent());
			break;
		default:
			break;
		}

		// 话题消息加上前缀
		if (getTopicType() == 1
				|| getTopicType() == 2) {
			notificaitonContent
					.setContent(SlothChat
							.getInstance()
							.getAppContext()
							.getString(
									R.string.message_chat_topic_notifi_content_prefix)
							+ notificaitonContent.getContent());
		}

		Conversation conv = ManagerConversation.getInstance().getConversation(
				getConversationId());
		if (conv != null) {
			notificaitonContent.setTitle(conv.getConvName());
		}
		return notificaitonContent;
	}

	/**
	 * 收到消息的广播
	 */
	public Intent gainSlothMsgBroadCast() {
		// Messages whose big type is CHAT_CALL_SIGNAL go to the call-signal receive action with
		// BROADCAST_TYPE_CALL_SIGNAL_MSG. All others go to the normal receive action with
		// BROADCAST_TYPE_SLOTH_MSG.
		Intent intent = new Intent();
		if (getMsgBigType() == MessageType.CHAT_CALL_SIGNAL) {
			intent.setAction(SlothChat.getInstance()
					.getChatCallSignalRecvBroAction());
			intent.putExtra("from", SlothChat.BROADCAST_TYPE_CALL_SIGNAL_MSG);
		} else {
			intent.setAction(SlothChat.getInstance().getSlothMsgRecvBroAction());
			intent.putExtra("from", SlothChat.BROADCAST_TYPE_SLOTH_MSG);
		}
		intent.putExtra("msgid", getMsgUniqueId());
		intent.putExtra("topicid", getTopicUuid());
		return intent;
	}

	/**
	 * 接收到发送方回执确认消息的广播
	 */
	public Intent gainSlothMsgFeedBackBroadCast() {
		// This always uses the normal receive action, even for call-signal messages. Receivers
		// tell it apart by the "from" extra, BROADCAST_TYPE_SLOTH_FEEDBACK.
		Intent intent = new Intent(SlothChat.getInstance()
				.getSlothMsgRecvBroAction());
		intent.putExtra("from", SlothChat.BROADCAST_TYPE_SLOTH_FEEDBACK);
		intent.putExtra("msgid", getMsgUniqueId());
		intent.putExtra("topicid", getTopicUuid());
		return intent;
	}

	/**
	 * 接收到对方收回对话的广播
	 */
	public Intent gainSlothMsgRecallBroadCast(String msgId, String topicId, int topicType) {
		// The message id, topic id and topic type come from the arguments rather than this
		// message's fields. Only the "id" extra is taken from this message, its conversation id.
		Intent intent = new Intent(SlothChat.getInstance()
				.getSlothMsgRecallBroAction());
		intent.putExtra("from", SlothChat.BROADCAST_TYPE_SLOTH_MSG_RECALL);
		intent.putExtra("type", 9021);
		intent.putExtra("msgid", msgId);
		intent.putExtra("topicid", topicId);
		intent.putExtra("topictype", topicType);
		intent.putExtra("id", getConversationId());
		return intent;
	}

	/**
	 * This reads "notification_id_key" as an int through CommonUtils.parseIntOr with 0 as the
	 * fallback.
	 */
	private int currentNotiId() {
		int current = CommonUtils.parseIntOr(
				PrefsStore.getString("notification_id_key"), 0);
		return current;
	}

	/**
	 * This reads the same key as a long. When that value is positive and CommonUtils.isSameDay
	 * finds it on today's date, the result is 1 plus currentNotiId's reading of the key. Otherwise
	 * the current time is stored first and the result is 1. Either way, the key ends up holding
	 * the returned number.
	 */
	private int nextNotiId() {
		int current = 1;
		long time = CommonUtils.parseLongOr(
				PrefsStore.getString("notification_id_key"), 0L);
		if (time > 0 && CommonUtils.isSameDay(new Date(time), new Date())) {
			current = current + currentNotiId();
		} else {
			PrefsStore.putString("notification_id_key",
					String.valueOf(System.currentTimeMillis()));
		}
		PrefsStore.putString("notification_id_key",
				String.valueOf(current));
		return current;
	}

	/**
	 * The getters return plain ints, while the matching setters accept Integer.
	 */
	public int getCoin_type() {
		return coin_type;
	}

	public int getCoin() {
		return coin;
	}
}
