/*
 * Turns chat-room message JSON into RoomSlothMsg records. Both entry points read message_type and
 * dispatch to one builder per supported type: recall, text, image, voice, link and video. Each
 * builder parses the JSON into its body class, starts from fromBaseSloth, attaches the body, and
 * copies the type, room id and message type onto the record. fromJsonObject also logs the JSON and
 * applies the "time" field when present; fromJsonStr does neither. Both return null for a missing
 * or unknown message_type and for any exception.
 */
package com.fenvirel.im.chat.chatroombodys;

import app.util2.Logger;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.im.chat.MessageType;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.table.RoomSlothMsg;

public class JsonStrToRoomSloth {

	public static RoomSlothMsg fromJsonObject(JSONObject json) {
		try {
			// getInteger gives null when the key is absent. A value that cannot be read as an
			// integer throws and ends in the outer catch.
			Integer b_type = json.getInteger("message_type");
			if(b_type == null){
				return null;
			}
			// Turned back into a string because every builder parses from a string.
			String jsonStr = JSON.toJSONString(json);
			Logger.log("sloth-----------离线消息内容----chatJsonStr: " + jsonStr);
			RoomSlothMsg slothMsg = null;
			// Types not listed here, such as remind, leave slothMsg null.
			switch (b_type) {
				case MessageType.MSG_RECALL:// 撤回消息
					slothMsg = fromRecallMsg(jsonStr);
					break;
				case MessageType.MSG_TEXT:
					slothMsg = fromTextMsg(jsonStr);
					break;
				case MessageType.MSG_IMAGE:
					slothMsg = fromImageMsg(jsonStr);
					break;
				case MessageType.MSG_VOICE:
					slothMsg = fromVoiceMsg(jsonStr);
					break;
				case MessageType.MSG_LINK:
					slothMsg = fromLinkMsg(jsonStr);
					break;
				case MessageType.MSG_VIDEO:
					slothMsg = fromVideoMsg(jsonStr);
					break;
			}
			if (slothMsg == null) {
				return null;
			}
			Logger.log("sloth-----------离线消息内容----chatJsonStr: " + slothMsg.getTalkerHeadicon());
			try {
				// Time errors are caught separately, so a bad time value still keeps the message.
				// Without a time field, the record keeps whatever time it got while being built.
				Long time = json.getLong("time");
				if(time != null){
					slothMsg.setMsgTime(time);
				}
			} catch (Exception e) {}
			return slothMsg;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static RoomSlothMsg fromJsonStr(String jsonStr) {
		try {
			JSONObject obj = JSON.parseObject(jsonStr);
			Integer b_type = obj.getInteger("message_type");
			if(b_type == null){
				return null;
			}
			// Same dispatch as fromJsonObject, but exceptions are dropped without logging and no
			// time is applied.
			switch (b_type) {
				case MessageType.MSG_RECALL:// 撤回消息
					return fromRecallMsg(jsonStr);
				case MessageType.MSG_TEXT:
					return fromTextMsg(jsonStr);
				case MessageType.MSG_IMAGE:
					return fromImageMsg(jsonStr);
				case MessageType.MSG_VOICE:
					return fromVoiceMsg(jsonStr);
				case MessageType.MSG_LINK:
					return fromLinkMsg(jsonStr);
				case MessageType.MSG_VIDEO:
					return fromVideoMsg(jsonStr);
			}
		} catch (Exception e) {
		}
		return null;
	}

	private static RoomSlothMsg fromBaseSloth(MessageChatRoomBody body) {
		RoomSlothMsg slothMsg = new RoomSlothMsg();
		// 对方Id
		if (body.getUser() != null && body.getUser().getId() == SlothChat.getInstance().getUserId()) {
			slothMsg.setIsSend(1);
		} else {
			slothMsg.setIsSend(0);
		}
		slothMsg.setMsgStatus(1);
		return slothMsg;
	}

	private static RoomSlothMsg fromImageMsg(String jsonStr) {
		RoomMsgImage recallMsg = JSON.parseObject(jsonStr, RoomMsgImage.class);
		RoomSlothMsg slothMsg = fromBaseSloth(recallMsg);
		slothMsg.allotBody(recallMsg);
		slothMsg.setMsgBigType(recallMsg.getType());
		slothMsg.setConversationId(recallMsg.getRoom_id());
		// getMessage_type is resolved on the subclass, so for images it reads RoomMsgImage's own
		// field, which defaults to MSG_IMAGE.
		slothMsg.setMsgChatType(recallMsg.getMessage_type());
		return slothMsg;
	}

	private static RoomSlothMsg fromLinkMsg(String jsonStr) {
		RoomMsgLink recallMsg = JSON.parseObject(jsonStr, RoomMsgLink.class);
		RoomSlothMsg slothMsg = fromBaseSloth(recallMsg);
		slothMsg.allotBody(recallMsg);
		slothMsg.setMsgBigType(recallMsg.getType());
		slothMsg.setConversationId(recallMsg.getRoom_id());
		slothMsg.setMsgChatType(recallMsg.getMessage_type());
		return slothMsg;
	}

	private static RoomSlothMsg fromRecallMsg(String jsonStr) {
		RoomMsgRecall recallMsg = JSON.parseObject(jsonStr, RoomMsgRecall.class);
		RoomSlothMsg slothMsg = fromBaseSloth(recallMsg);
		slothMsg.allotBody(recallMsg);
		slothMsg.setMsgBigType(recallMsg.getType());
		slothMsg.setConversationId(recallMsg.getRoom_id());
		slothMsg.setMsgChatType(recallMsg.getMessage_type());
		return slothMsg;
	}

	private static RoomSlothMsg fromTextMsg(String jsonStr) {
		RoomMsgText textMsg = JSON.parseObject(jsonStr, RoomMsgText.class);
		RoomSlothMsg slothMsg = fromBaseSloth(textMsg);
		slothMsg.allotBody(textMsg);
		slothMsg.setMsgBigType(textMsg.getType());
		slothMsg.setConversationId(textMsg.getRoom_id());
		slothMsg.setMsgChatType(textMsg.getMessage_type());
		return slothMsg;
	}

	private static RoomSlothMsg fromVideoMsg(String jsonStr) {
		RoomMsgVideo videoMsg = JSON.parseObject(jsonStr, RoomMsgVideo.class);
		RoomSlothMsg slothMsg = fromBaseSloth(videoMsg);
		slothMsg.allotBody(videoMsg);
		slothMsg.setMsgBigType(videoMsg.getType());
		slothMsg.setConversationId(videoMsg.getRoom_id());
		slothMsg.setMsgChatType(videoMsg.getMessage_type());
		return slothMsg;
	}

	private static RoomSlothMsg fromVoiceMsg(String jsonStr) {
		RoomMsgVoice voiceMsg = JSON.parseObject(jsonStr, RoomMsgVoice.class);
		RoomSlothMsg slothMsg = fromBaseSloth(voiceMsg);
		slothMsg.allotBody(voiceMsg);
		slothMsg.setMsgBigType(voiceMsg.getType());
		slothMsg.setConversationId(voiceMsg.getRoom_id());
		slothMsg.setMsgChatType(voiceMsg.getMessage_type());
		return slothMsg;
	}
}
