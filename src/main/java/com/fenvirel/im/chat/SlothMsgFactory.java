/*
 * Builds outgoing chat message objects (voice, card, text, link, recall, file, video, image and
 * call signals) by filling a typed body, attaching it to a new SlothMsg with allotBody, and then
 * setting the send and status flags. createSendSlothMsg converts a RoomSlothMsg by reading its
 * chat type and delegating to the matching builder. Most builders take the sender id from
 * getUserId, which falls back to 0, while some call SlothChat directly and so let its exceptions
 * through. One video builder is asynchronous: it waits for a thumbnail to be saved and then hands
 * the finished message to an OnVideoMsgCreated callback.
 */
package com.fenvirel.im.chat;

import app.util2.Logger;

import app.crypto.VideoThumbnailUtils;

import android.graphics.BitmapFactory;

import com.fenvirel.im.chat.chatbodys.MsgCard;
import com.fenvirel.im.chat.chatbodys.MsgFile;
import com.fenvirel.im.chat.chatbodys.MsgImage;
import com.fenvirel.im.chat.chatbodys.MsgLink;
import com.fenvirel.im.chat.chatbodys.MsgRecall;
import com.fenvirel.im.chat.chatbodys.MsgText;
import com.fenvirel.im.chat.chatbodys.MsgVideo;
import com.fenvirel.im.chat.chatbodys.MsgVideoCall;
import com.fenvirel.im.chat.chatbodys.MsgVoice;
import com.fenvirel.im.chat.chatbodys.MsgVoiceCall;
import com.fenvirel.im.chat.chatroombodys.RoomMsgLink;
import com.fenvirel.im.chat.chatroombodys.RoomMsgVideo;
import com.fenvirel.im.chat.chatroombodys.RoomMsgVoice;
import com.fenvirel.im.table.RoomSlothMsg;
import com.fenvirel.im.table.SlothMsg;

import java.io.File;

public class SlothMsgFactory {

	/**
	 * Receives the video message once thumbnail saving finishes; localThumbnailPath is null when
	 * no usable thumbnail file was produced.
	 */
	public static interface OnVideoMsgCreated {
		public void onSucceed(SlothMsg msg, String localThumbnailPath);
	}

	/**
	 * 创建发送的声音的消息对象。
	 * 
	 * @param receiverId
	 * @param localUrl
	 * @param len
	 * @param is_troop
	 */
	public static SlothMsg createSendVoiceSlothMsg(boolean isTopic,String topicUuid,long receiverId, String localUrl,
			int len, int is_troop) {
		// Voice message that so far has only a local recording path; isDownload 1 and msgStatus 0
		// are set after the body is attached.
		SlothMsg msg = new SlothMsg();
		MsgVoice msgVoice = new MsgVoice();
		msgVoice.setSender_id(getUserId());
		msgVoice.setReceiver_id(receiverId);
		msgVoice.setLocal_url(localUrl);
		msgVoice.setIs_troop(is_troop);
		msgVoice.setLength(len);
		// When isTopic is true, the body gets topic_type 2 and the given uuid; otherwise both keep
		// the body's defaults, and topicUuid is ignored. The same pattern repeats in the other
		// topic-aware builders.
		if(isTopic){
			msgVoice.setTopic_type(2);
			msgVoice.setTopic_uuid(topicUuid);			
		}
		msg.allotBody(msgVoice);
		msg.setIsDownload(1);
		msg.setMsgStatus(0);
		msg.setIsSend(1);
		return msg;
	}
	/**
	 * 创建发送的声音的消息对象。
	 * 
	 * @param receiverId
	 * @param local_url
	 * @param remote_url
	 * @param length
	 * @param is_troop
	 */
	public static SlothMsg createSendVoiceSlothMsg(boolean isTopic,String topicUuid,long receiverId, String local_url,
			String remote_url, int length, int is_troop) {
		// Same as the voice builder above but also stores a remote URL; createSendSlothMsg uses it
		// to forward a room voice message that may already be uploaded.
		SlothMsg msg = new SlothMsg();
		MsgVoice msgVoice = new MsgVoice();
		msgVoice.setSender_id(getUserId());
		msgVoice.setReceiver_id(receiverId);
		msgVoice.setRemote_url(remote_url);
		msgVoice.setLocal_url(local_url);
		msgVoice.setIs_troop(is_troop);
		msgVoice.setLength(length);
		if(isTopic){
			msgVoice.setTopic_type(2);
			msgVoice.setTopic_uuid(topicUuid);			
		}
		msg.allotBody(msgVoice);
		msg.setIsDownload(1);
		msg.setMsgStatus(0);
		msg.setIsSend(1);
		return msg;
	}

	/**
	 * 创建发送的 卡片信息对象。
	 */
	public static SlothMsg createSendCardSlothMsg(boolean isTopic,String topicUuid,long receiverId,
			String localHeadIconFile, int isTroop, String preName,
			int cardType, long cardUserId) {
		// The card stores the display name and a local head-icon path; unlike voice and file
		// messages, isDownload is left unset.
		SlothMsg msg = new SlothMsg();
		MsgCard msgCard = new MsgCard();
		msgCard.setIs_troop(isTroop);
		msgCard.setCard_name(preName);
		msgCard.setCard_headicon(localHeadIconFile);
		msgCard.setReceiver_id(receiverId);
		msgCard.setSender_id(getUserId());
		msgCard.setCard_type(cardType);
		msgCard.setCard_user_id(cardUserId);
		if(isTopic){
			msgCard.setTopic_type(2);
			msgCard.setTopic_uuid(topicUuid);			
		}
		msg.allotBody(msgCard);
		msg.setMsgStatus(0);
		msg.setIsSend(1);
		return msg;
	}

	/**
	 * 创建发送的文本消息对象。
	 * 
	 * @param receiverId
	 * @param content
	 */
	public static SlothMsg createSendTextSlothMsg(long receiverId,
			String content, int is_troop) {
		// Sender id comes from SlothChat directly rather than getUserId, so a failure there
		// propagates to the caller instead of becoming 0.
		SlothMsg msg = new SlothMsg();
		MsgText msgText = new MsgText();
		msgText.setSender_id(SlothChat.getInstance().getUserId());
		msgText.setReceiver_id(receiverId);
		msgText.setContent(content);
		msgText.setIs_troop(is_troop);
		msg.allotBody(msgText);
		msg.setIsSend(1);
		msg.setMsgStatus(0);
		return msg;
	}

	/**
	 * 创建发送的链接消息对象。
	 * 
	 * @param receiverId
	 * @param content
	 */
	public static SlothMsg createSendLinkMsg(long receiverId, String content,
			int is_troop, int link_type, String short_url, String link_url,
			String title, long link_id) {
		// Only isSend is set here; msgStatus keeps whatever default SlothMsg has.
		SlothMsg msg = new SlothMsg();
		MsgLink msgLink = new MsgLink();
		msgLink.setContent(content);
		msgLink.setReceiver_id(receiverId);
		msgLink.setSender_id(SlothChat.getInstance().getUserId());
		msgLink.setIs_troop(is_troop);
		msgLink.setLink_type(link_type);
		msgLink.setShort_url(short_url);
		msgLink.setLink_id(link_id);
		msgLink.setLink_url(link_url);
		msgLink.setTitle(title);
		msg.allotBody(msgLink);
		msg.setIsSend(1);
		return msg;
	}
	
	/**
	 * Topic fields are copied unconditionally, so callers pass the original message's topic_type
	 * and topic_uuid even for non-topic chats.
	 */
	public static SlothMsg createSendRecallMsg(long receiverId, String content, long recall_time,
			String recall_uuid, int isTroop, int topic_type, String topic_uuid) {
		SlothMsg msg = new SlothMsg();
		MsgRecall msgRecall = new MsgRecall();
		msgRecall.setContent(content);
		msgRecall.setReceiver_id(receiverId);
		msgRecall.setRecall_uuid(recall_uuid);
		msgRecall.setRecall_time(recall_time);
		msgRecall.setIs_troop(isTroop);
		msgRecall.setSender_id(SlothChat.getInstance().getUserId());
		msgRecall.setTopic_type(topic_type);
		msgRecall.setTopic_uuid(topic_uuid);
		msg.allotBody(msgRecall);
		msg.setIsSend(1);
		return msg;
	}
	/**
	 * 用房间的类型消息创建一个发送的 sloth聊天消息对象。
	 * 
	 * @param roomMsg
	 * @param receiveId
	 * @param is_troop
	 */
	public static SlothMsg createSendSlothMsg(RoomSlothMsg roomMsg,
			long receiveId, int is_troop) {
		// Stays null for chat types not listed below and when a room body is null, so callers must
		// handle a null result.
		SlothMsg msg = null;
		switch (roomMsg.getMsgChatType()) {
		case MessageType.MSG_TEXT:
			msg = SlothMsgFactory.createSendTextSlothMsg(receiveId,
					roomMsg.getContent(), is_troop);
			break;
		case MessageType.MSG_IMAGE:

			// Arguments map by position: imgPath becomes remoteUrl, content becomes localUrl, and
			// reserve1 and reserve2 become width and height.
			msg = SlothMsgFactory.createSendImageSlothMsg(receiveId,
					roomMsg.getImgPath(), roomMsg.getContent(), is_troop,
					roomMsg.getReserve1(), roomMsg.getReserve2());

			break;
		case MessageType.MSG_VOICE:
			RoomMsgVoice roomMsgVoice= (RoomMsgVoice) roomMsg.gainBody();
			if(roomMsgVoice != null){
				// Forwarded voice is never placed in a topic: isTopic is false and the uuid is
				// empty.
				msg = SlothMsgFactory.createSendVoiceSlothMsg(false,"",receiveId, roomMsgVoice.getLocal_url(), roomMsgVoice.getRemote_url(), roomMsgVoice.getLength(), is_troop);
			}


			break;
		case MessageType.MSG_VIDEO:
			RoomMsgVideo roomMsgVideo= (RoomMsgVideo) roomMsg.gainBody();
			if(roomMsgVideo != null){
				// Uses the synchronous video overload, so a message is returned immediately with
				// the room message's existing local thumbnail instead of generating a new one.
				msg = SlothMsgFactory.createSendVideoSlothMsg(receiveId, roomMsgVideo.getRemote_url(), roomMsgVideo.getContent(), roomMsgVideo.getLocal_url(),roomMsgVideo.getLocal_thumbnail_url(), is_troop,roomMsgVideo.getVideo_type(),roomMsgVideo.getWidth(),roomMsgVideo.getHeight());
			}

			break;
		case MessageType.MSG_LINK:
			RoomMsgLink roomMsgLink = (RoomMsgLink) roomMsg.gainBody();
			if(roomMsgLink != null){
				msg = createSendLinkMsg(receiveId,roomMsgLink.getContent(),is_troop,roomMsgLink.getLink_type(),roomMsgLink.getShort_url(),roomMsgLink.getLink_url(),roomMsgLink.getTitle(),roomMsgLink.getLink_id());
			}
			break;
		default:
			break;

		}
		return msg;
	}

	/**
	 * 创建发送的文件消息对象。
	 * 
	 * @param receiverId
	 * @param file
	 */
	public static SlothMsg createSendFileSlothMsg(boolean isTopic,String topicUuid,long receiverId, File file,
			int is_troop) {
		// file must be non-null. The absolute path, name and size all come from it, and
		// File.length() gives 0 for a missing file.
		SlothMsg msg = new SlothMsg();
		MsgFile msgFile = new MsgFile();
		msgFile.setSender_id(getUserId());
		msgFile.setReceiver_id(receiverId);
		msgFile.setLocal_url(file.getAbsolutePath());
		msgFile.setIs_troop(is_troop);
		msgFile.setFilename(file.getName());
		msgFile.setFile_size(file.length());
		if(isTopic){
			msgFile.setTopic_type(2);
			msgFile.setTopic_uuid(topicUuid);			
		}
		msg.allotBody(msgFile);
		msg.setIsDownload(1);
		msg.setMsgStatus(0);
		msg.setIsSend(1);
		return msg;
	}

	/**
	 * 创建发送的小视频消息对象。remoteUrl 和 content 不写入消息体。
	 * 
	 * @param receiverId
	 * @param localUrl
	 * @param localThumbnailUrl
	 *            预览图本地地址
	 * @param is_troop
	 * @param videoType
	 *            视频类型
	 * @param width
	 *            视频宽
	 * @param height
	 *            视频高
	 */
	public static SlothMsg createSendVideoSlothMsg(long receiverId,
			String remoteUrl, String content, String localUrl,
			String localThumbnailUrl, int is_troop, int videoType,
			int width, int height) {
		// In this synchronous variant current_times is fixed at 1 and isDownload is 5, while the
		// callback variant sets isDownload to 0.
		MsgVideo msgVideo = new MsgVideo();
		msgVideo.setSender_id(getUserId());
		msgVideo.setReceiver_id(receiverId);
		msgVideo.setLocal_url(localUrl);
		msgVideo.setIs_troop(is_troop);
		msgVideo.setVideo_type(videoType);
		msgVideo.setCurrent_times(1);
		msgVideo.setWidth(width);
		msgVideo.setHeight(height);
		SlothMsg msg = new SlothMsg();
		msg.allotBody(msgVideo);
		msg.setIsDownload(5);
		msg.setMsgStatus(0);
		msg.setIsSend(1);
		msgVideo.setLocal_thumbnail_url(localThumbnailUrl);
		return msg;
	}

	/**
	 * 创建发送的小视频消息对象。
	 * 
	 * @param receiverId
	 * @param localUrl
	 * @param is_troop
	 * @param videoType
	 *            视频类型
	 * @param currentTimes
	 *            当前传送次数
	 * @param width
	 *            视频宽
	 * @param height
	 *            视频高
	 */
	public static void createSendVideoSlothMsg(boolean isTopic,String topicUuid,long receiverId,
			String localUrl, int is_troop, int videoType, int currentTimes,
			int width,int height,
			final OnVideoMsgCreated callBack) {
		// Declared final so the thumbnail listener below can attach this body when it fires.
		final MsgVideo msgVideo = new MsgVideo();
		msgVideo.setSender_id(getUserId());
		msgVideo.setReceiver_id(receiverId);
		msgVideo.setLocal_url(localUrl);
		msgVideo.setIs_troop(is_troop);
		msgVideo.setVideo_type(videoType);
		// The stored count is one more than the value passed in; for example, currentTimes 0 gives
		// current_times 1.
		msgVideo.setCurrent_times(currentTimes + 1);
		msgVideo.setWidth(width);
		msgVideo.setHeight(height);
		if(isTopic){
			msgVideo.setTopic_type(2);
			msgVideo.setTopic_uuid(topicUuid);			
		}
		Logger.logFormat("sloth, 准备创建视频消息--视频本地地址：%s ", localUrl);
		// The callback is reached only through the thumbnail listener, so it runs only when
		// localUrl is non-null.
		if(localUrl != null){
			VideoThumbnailUtils.saveVideoThumbnail(localUrl,
					new VideoThumbnailUtils.OnThumbnailSavedListener() {

						@Override
						public void onSucceed(boolean issu, String path) {
							Logger.logFormat("sloth, 准备创建视频消息是否成功: %s--预览图本地地址：%s ", issu, path);
							// The SlothMsg is created inside the listener, so it exists only after
							// thumbnail saving reports back.
							SlothMsg msg = new SlothMsg();
							msg.allotBody(msgVideo);
							msg.setIsDownload(0);
							msg.setMsgStatus(0);
							msg.setIsSend(1);
							// The thumbnail path is attached only if saving succeeded and the file
							// is really on disk; in either branch the caller still receives the
							// message.
							if (issu && new File(path).exists()) {
								msgVideo.setLocal_thumbnail_url(path);
								callBack.onSucceed(msg, path);
							} else {
								callBack.onSucceed(msg,
										null);
							}
						}
					});
		}

	}

	/**
	 * 创建发送的图片消息对象。
	 * 
	 * @param receiver
	 * @param localUrl
	 */
	public static SlothMsg createSendImageSlothMsg(boolean isTopic,String topicUuid,long receiver, String localUrl,
			int is_troop,int imageType) {
		// Image dimensions are not passed in; they are read from the file's bounds below.
		SlothMsg msg = new SlothMsg();
		MsgImage msgImage = new MsgImage();
		msgImage.setSender_id(getUserId());
		msgImage.setReceiver_id(receiver);
		msgImage.setLocal_url(localUrl);
		msgImage.setIs_troop(is_troop);
		msgImage.setImage_type(imageType);
		if(isTopic){
			msgImage.setTopic_type(2);
			msgImage.setTopic_uuid(topicUuid);			
		}
		// Width and height are stored only when both bounds are positive. A missing or undecodable
		// file leaves them at the body defaults.
		BitmapFactory.Options imageBounds = VideoThumbnailUtils.getImageBounds(localUrl);
		if(imageBounds != null){
			if(imageBounds.outHeight>0 && imageBounds.outWidth > 0){
				msgImage.setHeight(imageBounds.outHeight);
				msgImage.setWidth(imageBounds.outWidth);
			}
		}
		
		msg.allotBody(msgImage);
		msg.setMsgStatus(0);
		msg.setIsSend(1);
		return msg;
	}

	/**
	 * 创建发送的图片消息对象。
	 * 
	 * @param receiverId
	 * @param remoteUrl
	 * @param localUrl
	 */
	public static SlothMsg createSendImageSlothMsg(long receiverId,
			String remoteUrl, String localUrl, int is_troop, int width,
			int height) {
		// Width and height are taken as given, with no check against the file.
		SlothMsg msg = new SlothMsg();
		MsgImage msgImage = new MsgImage();
		msgImage.setSender_id(SlothChat.getInstance().getUserId());
		msgImage.setReceiver_id(receiverId);
		msgImage.setRemote_url(remoteUrl);
		msgImage.setLocal_url(localUrl);
		msgImage.setIs_troop(is_troop);
		msgImage.setHeight(height);
		msgImage.setWidth(width);
		msg.allotBody(msgImage);
		msg.setMsgStatus(0);
		msg.setIsSend(1);
		return msg;
	}

	/**
	 * 创建接收失败的通话消息（视频或语音）
	 */
	public static SlothMsg createReceiveFailedCallMsg(long fromId,
			String content, int type) {
		// Any type other than MSG_VIDEO_CALL produces a voice call body. Here the local user is
		// the receiver and fromId is the sender.
		SlothMsg msg = new SlothMsg();
		if (type == MessageType.MSG_VIDEO_CALL) {
			MsgVideoCall msgCall = new MsgVideoCall();
			msgCall.setReceiver_id(SlothChat.getInstance().getUserId());
			msgCall.setSender_id(fromId);
			msgCall.setSignal_type(MessageType.SIGNAL_TYPE_NORESPONSE);
			msgCall.setMessage_type(MessageType.MSG_VIDEO_CALL);
			msgCall.setType(MessageType.CHAT_CALL_SIGNAL);
			msgCall.setTimestamp(System.currentTimeMillis());
			msgCall.setContent(content);
			msg.allotBody(msgCall);
		} else {
			MsgVoiceCall msgCall = new MsgVoiceCall();
			msgCall.setReceiver_id(SlothChat.getInstance().getUserId());
			msgCall.setSender_id(fromId);
			msgCall.setSignal_type(MessageType.SIGNAL_TYPE_NORESPONSE);
			msgCall.setMessage_type(MessageType.MSG_VOICE_CALL);
			msgCall.setType(MessageType.CHAT_CALL_SIGNAL);
			msgCall.setTimestamp(System.currentTimeMillis());
			msgCall.setContent(content);
			msg.allotBody(msgCall);

		}
		// The conversation is keyed by the caller's id, and isSend 0 marks this as the only
		// incoming-style message this factory creates.
		msg.setConversationId(fromId);
		msg.setIsSend(0);
		return msg;
	}

	/**
	 * 创建忙碌消息
	 */
	public static SlothMsg createSendBusyCallMsg(long friendId, String content,
			int type, int business_type) {
		// business_type is recorded only for video calls; the voice branch ignores it.
		SlothMsg msg = new SlothMsg();
		if (type == MessageType.MSG_VIDEO_CALL) {
			MsgVideoCall msgCall = new MsgVideoCall();
			msgCall.setBusiness_type(business_type);
			msgCall.setReceiver_id(friendId);
			msgCall.setSender_id(SlothChat.getInstance().getUserId());
			msgCall.setSignal_type(MessageType.SIGNAL_TYPE_NORESPONSE);
			msgCall.setMessage_type(MessageType.MSG_VIDEO_CALL);
			msgCall.setType(MessageType.CHAT_CALL_SIGNAL);
			msgCall.setTimestamp(System.currentTimeMillis());
			msgCall.setContent(content);
			msg.allotBody(msgCall);
		} else {
			MsgVoiceCall msgCall = new MsgVoiceCall();
			msgCall.setReceiver_id(friendId);
			msgCall.setSender_id(SlothChat.getInstance().getUserId());
			msgCall.setSignal_type(MessageType.SIGNAL_TYPE_NORESPONSE);
			msgCall.setMessage_type(MessageType.MSG_VOICE_CALL);
			msgCall.setType(MessageType.CHAT_CALL_SIGNAL);
			msgCall.setTimestamp(System.currentTimeMillis());
			msgCall.setContent(content);
			msg.allotBody(msgCall);

		}
		msg.setIsSend(1);
		return msg;
	}

	/**
	 * 获取发送方id，出现异常时返回 0。
	 */
	private static long getUserId() {
		// Wraps the SlothChat lookup so builders that use it get sender 0 instead of an exception
		// when the lookup fails.
		long id;
		try {
			id = SlothChat.getInstance().getUserId();
		} catch (Exception e) {
			id = 0;
		}
		return id;
	}

}
