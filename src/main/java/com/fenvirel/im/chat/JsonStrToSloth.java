/*
 * Converts one incoming chat message in JSON form into a SlothMsg row object, choosing a body
 * class from the numeric "message_type" field. fromJsonObject and fromJsonStr both switch on that
 * field and hand the full JSON text to a matching private parser. Each parser binds the text to
 * its body class and calls fromBaseSloth to fill the common fields. It then attaches the body and
 * sets the big type, troop flag, conversation id and chat type in the same order. The class is
 * stateless, so every call builds a fresh SlothMsg and no call order matters.
 */
package com.fenvirel.im.chat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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

public class JsonStrToSloth {

    /**
     * Fills the fields that every message type shares, so each per-type parser starts from the
     * same base before adding its own body. isSend is the only derived field; the topic, limit and
     * coin values are copied straight from the parsed body.
     */
    private static SlothMsg fromBaseSloth(MessageChatBody baseChatBody) {
        SlothMsg slothMsg = new SlothMsg();
        // isSend becomes 1 only when the sender and receiver ids compare equal; for example sender
        // 7 and receiver 7 give 1, while sender 7 and receiver 42 give 0.
        if (baseChatBody.getSender_id() == baseChatBody.getReceiver_id()) {
            slothMsg.setIsSend(1);
        } else {
            slothMsg.setIsSend(0);
        }
        // Every message built here starts with status 1, whatever its type.
        slothMsg.setMsgStatus(1);
        slothMsg.setTopicType(baseChatBody.getTopic_type());
        slothMsg.setTopicUuid(baseChatBody.getTopic_uuid());
        slothMsg.setLimitTime(baseChatBody.getLimit_time());
        slothMsg.setLimitType(baseChatBody.getLimit_type());
        slothMsg.setCoin_type(baseChatBody.getCoin_type());
        slothMsg.setCoin(baseChatBody.getCoin());
        return slothMsg;
    }

    /**
     * Parses the whole JSON text as a card body and builds the row in a fixed order: the shared
     * fields from fromBaseSloth, then the body through allotBody, then the type fields. Every
     * other per-type parser in this class follows the same steps with its own body class.
     */
    private static SlothMsg fromCardMsg(String jsonStr) {
        MsgCard msgCard = JSON.parseObject(jsonStr, MsgCard.class);
        SlothMsg slothMsg = fromBaseSloth(msgCard);
        slothMsg.allotBody(msgCard);
        slothMsg.setMsgBigType(msgCard.getType());
        // In a troop message the conversation is keyed by the receiver id, otherwise by the sender
        // id; with sender 7 and receiver 42 that gives 42 when is_troop is 1 and 7 when it is 0.
        // isTroop is only set in the troop branch, so any other value leaves it at SlothMsg's
        // default.
        if (msgCard.getIs_troop() == 1) {
            slothMsg.setIsTroop(msgCard.getIs_troop());
            slothMsg.setConversationId(msgCard.getReceiver_id());
        } else {
            slothMsg.setConversationId(msgCard.getSender_id());
        }
        slothMsg.setMsgChatType(msgCard.getMessage_type());
        return slothMsg;
    }

    /**
     * Same steps as the card parser, bound to the file body class.
     */
    private static SlothMsg fromFileMsg(String jsonStr) {
        MsgFile msgFile = JSON.parseObject(jsonStr, MsgFile.class);
        SlothMsg slothMsg = fromBaseSloth(msgFile);
        slothMsg.allotBody(msgFile);
        slothMsg.setMsgBigType(msgFile.getType());
        if (msgFile.getIs_troop() == 1) {
            slothMsg.setIsTroop(msgFile.getIs_troop());
            slothMsg.setConversationId(msgFile.getReceiver_id());
        } else {
            slothMsg.setConversationId(msgFile.getSender_id());
        }
        slothMsg.setMsgChatType(msgFile.getMessage_type());
        return slothMsg;
    }

    /**
     * Same steps as the card parser, bound to the image body class.
     */
    private static SlothMsg fromImageMsg(String jsonStr) {
        MsgImage msgImage = JSON.parseObject(jsonStr, MsgImage.class);
        SlothMsg slothMsg = fromBaseSloth(msgImage);
        slothMsg.allotBody(msgImage);
        slothMsg.setMsgBigType(msgImage.getType());
        if (msgImage.getIs_troop() == 1) {
            slothMsg.setIsTroop(msgImage.getIs_troop());
            slothMsg.setConversationId(msgImage.getReceiver_id());
        } else {
            slothMsg.setConversationId(msgImage.getSender_id());
        }
        slothMsg.setMsgChatType(msgImage.getMessage_type());
        return slothMsg;
    }

    /**
     * Entry point for a message that is already a parsed JSONObject. Unlike fromJsonStr, it also
     * copies the "time" field into the message time. It returns null when "message_type" is absent
     * or unknown, or when anything fails.
     */
    public static SlothMsg fromJsonObject(JSONObject jsonObject) {
        try {
            // getInteger gives null when the key is absent, and switching on a null Integer would
            // throw during unboxing, so the check returns early instead.
            Integer messageType = jsonObject.getInteger("message_type");
            if (messageType == null) {
                return null;
            }

            // The object is turned back into text so that the same string-based parsers serve both
            // entry points.
            String jsonStr = JSON.toJSONString(jsonObject);
            SlothMsg slothMsg;
            switch (messageType) {
                case MessageType.MSG_TEXT:
                    slothMsg = fromTextMsg(jsonStr);
                    break;
                case MessageType.MSG_IMAGE:
                    slothMsg = fromImageMsg(jsonStr);
                    break;
                case MessageType.MSG_VIDEO:
                    slothMsg = fromVideoMsg(jsonStr);
                    break;
                case MessageType.MSG_VOICE:
                    slothMsg = fromVoiceMsg(jsonStr);
                    break;
                case MessageType.MSG_LOCATION:
                    slothMsg = fromLocationMsg(jsonStr);
                    break;
                case MessageType.MSG_LINK:
                    slothMsg = fromLinkMsg(jsonStr);
                    break;
                case MessageType.MSG_FILE:
                    slothMsg = fromFileMsg(jsonStr);
                    break;
                case MessageType.MSG_CARD:
                    slothMsg = fromCardMsg(jsonStr);
                    break;
                // Video, game and cinema calls share one case and are all parsed with the
                // video-call body class; their original message_type still reaches the row through
                // setMsgChatType.
                case MessageType.MSG_VIDEO_CALL:
                case MessageType.MSG_GAME_CALL:
                case MessageType.MSG_CINEMA_CALL:
                    slothMsg = fromVideoCallMsg(jsonStr);
                    break;
                case MessageType.MSG_VOICE_CALL:
                    slothMsg = fromVoiceCallMsg(jsonStr);
                    break;

                case MessageType.MSG_RECALL:
                    slothMsg = fromRecallMsg(jsonStr);
                    break;

                case MessageType.MSG_REMIND:
                    slothMsg = fromReMindMsg(jsonStr);
                    break;
                // Any message_type without a case gives null, so callers must handle null as well
                // as a built message.
                default:
                    return null;
            }

            // The time step runs in its own try block, so a bad or missing time only prints a
            // stack trace and still returns the message built above.
            if (slothMsg != null) {
                try {
                    Long msgTime = jsonObject.getLong("time");
                    // a missing "time" throws here and leaves the message time unset
                    slothMsg.setMsgTime(msgTime.longValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return slothMsg;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a message straight from JSON text with the same type dispatch as fromJsonObject, but
     * it never sets the message time. The text is parsed twice, once here to read the type and
     * again inside the chosen parser.
     */
    public static SlothMsg fromJsonStr(String jsonStr) {
        try {
            // The generic parse only serves to read "message_type"; the original string, not this
            // object, goes to the parser.
            JSONObject jsonObject = JSON.parseObject(jsonStr);
            Integer messageType = jsonObject.getInteger("message_type");
            if (messageType == null) {
                return null;
            }
            SlothMsg slothMsg;
            switch (messageType) {
                case MessageType.MSG_TEXT:
                    slothMsg = fromTextMsg(jsonStr);
                    break;
                case MessageType.MSG_IMAGE:
                    slothMsg = fromImageMsg(jsonStr);
                    break;
                case MessageType.MSG_VIDEO:
                    slothMsg = fromVideoMsg(jsonStr);
                    break;
                case MessageType.MSG_VOICE:
                    slothMsg = fromVoiceMsg(jsonStr);
                    break;
                case MessageType.MSG_LOCATION:
                    slothMsg = fromLocationMsg(jsonStr);
                    break;
                case MessageType.MSG_LINK:
                    slothMsg = fromLinkMsg(jsonStr);
                    break;
                case MessageType.MSG_FILE:
                    slothMsg = fromFileMsg(jsonStr);
                    break;
                case MessageType.MSG_CARD:
                    slothMsg = fromCardMsg(jsonStr);
                    break;
                case MessageType.MSG_VIDEO_CALL:
                case MessageType.MSG_GAME_CALL:
                case MessageType.MSG_CINEMA_CALL:
                    slothMsg = fromVideoCallMsg(jsonStr);
                    break;
                case MessageType.MSG_VOICE_CALL:
                    slothMsg = fromVoiceCallMsg(jsonStr);
                    break;
                case MessageType.MSG_RECALL:
                    slothMsg = fromRecallMsg(jsonStr);
                    break;
                case MessageType.MSG_REMIND:
                    slothMsg = fromReMindMsg(jsonStr);
                    break;
                default:
                    return null;
            }
            return slothMsg;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same steps as the card parser, bound to the link body class.
     */
    private static SlothMsg fromLinkMsg(String jsonStr) {
        MsgLink msgLink = JSON.parseObject(jsonStr, MsgLink.class);
        SlothMsg slothMsg = fromBaseSloth(msgLink);
        slothMsg.allotBody(msgLink);
        slothMsg.setMsgBigType(msgLink.getType());
        if (msgLink.getIs_troop() == 1) {
            slothMsg.setIsTroop(msgLink.getIs_troop());
            slothMsg.setConversationId(msgLink.getReceiver_id());
        } else {
            slothMsg.setConversationId(msgLink.getSender_id());
        }
        slothMsg.setMsgChatType(msgLink.getMessage_type());
        return slothMsg;
    }

    /**
     * Same steps as the card parser, bound to the location body class.
     */
    private static SlothMsg fromLocationMsg(String jsonStr) {
        MsgLocation msgLocation = JSON.parseObject(jsonStr, MsgLocation.class);
        SlothMsg slothMsg = fromBaseSloth(msgLocation);
        slothMsg.allotBody(msgLocation);
        slothMsg.setMsgBigType(msgLocation.getType());
        if (msgLocation.getIs_troop() == 1) {
            slothMsg.setIsTroop(msgLocation.getIs_troop());
            slothMsg.setConversationId(msgLocation.getReceiver_id());
        } else {
            slothMsg.setConversationId(msgLocation.getSender_id());
        }
        slothMsg.setMsgChatType(msgLocation.getMessage_type());
        return slothMsg;
    }

    /**
     * Same steps as the card parser, bound to the remind body class.
     */
    private static SlothMsg fromReMindMsg(String jsonStr) {
        MsgRemind msgRemind = JSON.parseObject(jsonStr, MsgRemind.class);
        SlothMsg slothMsg = fromBaseSloth(msgRemind);
        slothMsg.allotBody(msgRemind);
        slothMsg.setMsgBigType(msgRemind.getType());
        if (msgRemind.getIs_troop() == 1) {
            slothMsg.setIsTroop(msgRemind.getIs_troop());
            slothMsg.setConversationId(msgRemind.getReceiver_id());
        } else {
            slothMsg.setConversationId(msgRemind.getSender_id());
        }
        slothMsg.setMsgChatType(msgRemind.getMessage_type());
        return slothMsg;
    }

    /**
     * Same steps as the card parser, bound to the recall body class.
     */
    private static SlothMsg fromRecallMsg(String jsonStr) {
        MsgRecall msgReCall = JSON.parseObject(jsonStr, MsgRecall.class);
        SlothMsg slothMsg = fromBaseSloth(msgReCall);
        slothMsg.allotBody(msgReCall);
        slothMsg.setMsgBigType(msgReCall.getType());
        if (msgReCall.getIs_troop() == 1) {
            slothMsg.setIsTroop(msgReCall.getIs_troop());
            slothMsg.setConversationId(msgReCall.getReceiver_id());
        } else {
            slothMsg.setConversationId(msgReCall.getSender_id());
        }
        slothMsg.setMsgChatType(msgReCall.getMessage_type());
        return slothMsg;
    }

  /**
   * Same steps as the card parser, bound to the text body class.
   */
  private static SlothMsg fromTextMsg(String jsonStr) {
    MsgText msgText = JSON.parseObject(jsonStr, MsgText.class);
    SlothMsg slothMsg = fromBaseSloth(msgText);
    slothMsg.allotBody(msgText);
    slothMsg.setMsgBigType(msgText.getType());
    if (msgText.getIs_troop() == 1) {
      slothMsg.setIsTroop(msgText.getIs_troop());
      slothMsg.setConversationId(msgText.getReceiver_id());
    } else {
      slothMsg.setConversationId(msgText.getSender_id());
    }
    slothMsg.setMsgChatType(msgText.getMessage_type());
    return slothMsg;
  }

  /**
   * Same steps as the card parser, bound to the video-call body class; this parser serves three
   * message types.
   */
  private static SlothMsg fromVideoCallMsg(String jsonStr) {
    MsgVideoCall msgVideoCall = JSON.parseObject(jsonStr, MsgVideoCall.class);
    SlothMsg slothMsg = fromBaseSloth(msgVideoCall);
    slothMsg.allotBody(msgVideoCall);
    slothMsg.setMsgBigType(msgVideoCall.getType());
    if (msgVideoCall.getIs_troop() == 1) {
      slothMsg.setIsTroop(msgVideoCall.getIs_troop());
      slothMsg.setConversationId(msgVideoCall.getReceiver_id());
    } else {
      slothMsg.setConversationId(msgVideoCall.getSender_id());
    }
    slothMsg.setMsgChatType(msgVideoCall.getMessage_type());
    return slothMsg;
  }

  /**
   * Same steps as the card parser, bound to the video body class.
   */
  private static SlothMsg fromVideoMsg(String jsonStr) {
    MsgVideo msgVideo = JSON.parseObject(jsonStr, MsgVideo.class);
    SlothMsg slothMsg = fromBaseSloth(msgVideo);
    slothMsg.allotBody(msgVideo);
    slothMsg.setMsgBigType(msgVideo.getType());
    if (msgVideo.getIs_troop() == 1) {
      slothMsg.setIsTroop(msgVideo.getIs_troop());
      slothMsg.setConversationId(msgVideo.getReceiver_id());
    } else {
      slothMsg.setConversationId(msgVideo.getSender_id());
    }
    slothMsg.setMsgChatType(msgVideo.getMessage_type());
    return slothMsg;
  }

  /**
   * Same steps as the card parser, bound to the voice-call body class.
   */
  private static SlothMsg fromVoiceCallMsg(String jsonStr) {
    MsgVoiceCall msgVoiceCall = JSON.parseObject(jsonStr, MsgVoiceCall.class);
    SlothMsg slothMsg = fromBaseSloth(msgVoiceCall);
    slothMsg.allotBody(msgVoiceCall);
    slothMsg.setMsgBigType(msgVoiceCall.getType());
    if (msgVoiceCall.getIs_troop() == 1) {
      slothMsg.setIsTroop(msgVoiceCall.getIs_troop());
      slothMsg.setConversationId(msgVoiceCall.getReceiver_id());
    } else {
      slothMsg.setConversationId(msgVoiceCall.getSender_id());
    }
    slothMsg.setMsgChatType(msgVoiceCall.getMessage_type());
    return slothMsg;
  }

  /**
   * Same steps as the card parser, bound to the voice body class.
   */
  private static SlothMsg fromVoiceMsg(String jsonStr) {
    MsgVoice msgVoice = JSON.parseObject(jsonStr, MsgVoice.class);
    SlothMsg slothMsg = fromBaseSloth(msgVoice);
    slothMsg.allotBody(msgVoice);
    slothMsg.setMsgBigType(msgVoice.getType());
    if (msgVoice.getIs_troop() == 1) {
      slothMsg.setIsTroop(msgVoice.getIs_troop());
      slothMsg.setConversationId(msgVoice.getReceiver_id());
    } else {
      slothMsg.setConversationId(msgVoice.getSender_id());
    }
    slothMsg.setMsgChatType(msgVoice.getMessage_type());
    return slothMsg;
  }
}
