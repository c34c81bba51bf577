/*
 * Builds and answers peer-to-peer order signals carried as MsgVideoCall messages through
 * SlothChatManager, and calls the backend to confirm chat orders or buy synch time. The requester
 * calls sendChatOrderStartSignal or sendSynchReCallSignal, which store a callback in a static
 * field. The peer's handleChatOrderRequest shows a confirm dialog and replies with an ack signal.
 * The requester's handleChatOrderResponse then records the order, opens the share call or chat,
 * and fires the stored callback. The static fields chatOrderResult, validTime and
 * synchRecallResult carry state between the sending half and the response half, so each new
 * request replaces the previous callback.
 */
package com.fenvirel.screenwall.order;

import android.content.DialogInterface;

import app.order.dialog.ChatOrderDialog;
import app.order.dialog.RenewConfirmDialog;

import app.crypto.AesCipher;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.AppConfig;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.MessageChatBody;
import com.fenvirel.im.chat.SlothChatManager;
import com.fenvirel.im.chat.chatbodys.MsgRemind;
import com.fenvirel.im.chat.chatbodys.MsgVideoCall;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.model.SimpleUser;
import com.fenvirel.screenshare.ScreenShareController;
import com.fenvirel.screenwall.model.SSAnchorInfoModel;
import com.fenvirel.screenwall.model.SSWallRuleModel;
import com.fenvirel.social.model.SocialContact;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.screenshare.ScreenWallChargeManager;
import app.util2.ActivityNavigator;
import app.util2.AnchorInfoCache;
import app.util2.BitmapUtil;
import app.util2.ChatOrderCache;
import app.util2.ChatTypeResolver;
import app.util2.CommonUtils;
import app.util2.ToastUtils;

/**
 * Every member is static, so pending callbacks are global to the process rather than tied to an
 * instance.
 */
public class ChatOrderManager {

    /**
     * Asks the peer to renew. It sends signal type 104 with business type 32 and is_agree 1, the
     * caller's profile from getOrderUserInfo as JSON, and ruleInfo unchanged. The reply arrives in
     * the business-type-32 branch of handleChatOrderResponse, which applies no time window to it.
     */
    public static void sendSynchReCallSignal(long receiverUid, String ruleInfo, SynchRecallResult recallResult) {
        try {
            // Stored before the message is built, so the callback is in place even if building or
            // sending throws.
            synchRecallResult = recallResult;
            MsgVideoCall msgVideoCall = new MsgVideoCall();
            msgVideoCall.setReceiver_id(receiverUid);
            msgVideoCall.setSender_id(SessionManager.getInstance().getUserId());
            msgVideoCall.setSignal_type(104);
            msgVideoCall.setMessage_type(7017);
            msgVideoCall.setType(9071);
            msgVideoCall.setBusiness_type(32);
            msgVideoCall.setIs_agree(1);
            // The receiver parses this JSON back into OrderUserInfo and drops the request without
            // reply if that yields null.
            msgVideoCall.setUserInfo(JSON.toJSONString(getOrderUserInfo()));
            msgVideoCall.setChargeRule(ruleInfo);
            SlothMsg slothMsg = new SlothMsg();
            slothMsg.allotBody(msgVideoCall);
            SlothChatManager.getInstance().sendSlothMsg(slothMsg);
        } catch (Exception e) {
            // Failures are printed and swallowed, so the caller gets no sign that the signal was
            // not sent.
            e.printStackTrace();
        }

    }

    /**
     * Replies to a business-type-32 request with signal type 105 and no charge rule. The dialog
     * handlers pass 1 for accept and 0 for reject. The requester treats only is_agree == 1 as
     * agreement.
     */
    public static void sendSynchReCallAckSignal(long receiverUid, int confirm) {
        try {
            MsgVideoCall msgVideoCall = new MsgVideoCall();
            msgVideoCall.setReceiver_id(receiverUid);
            msgVideoCall.setSender_id(SessionManager.getInstance().getUserId());
            msgVideoCall.setSignal_type(105);
            msgVideoCall.setMessage_type(7017);
            msgVideoCall.setType(9071);
            msgVideoCall.setBusiness_type(32);
            msgVideoCall.setIs_agree(confirm);
            msgVideoCall.setUserInfo(JSON.toJSONString(getOrderUserInfo()));
            SlothMsg slothMsg = new SlothMsg();
            slothMsg.allotBody(msgVideoCall);
            SlothChatManager.getInstance().sendSlothMsg(slothMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reply to a business-type-30 or 31 request. The original business type and rule string are
     * echoed back, so the requester's handleChatOrderResponse picks the matching branch and
     * re-parses the same ChatOrderInfo from the charge rule.
     */
    public static void sendChatOrderAckSignal(long receiverUid, int businessType, int confirm, String rule) {
        try {
            MsgVideoCall msgVideoCall = new MsgVideoCall();
            msgVideoCall.setReceiver_id(receiverUid);
            msgVideoCall.setSender_id(SessionManager.getInstance().getUserId());
            msgVideoCall.setSignal_type(105);
            msgVideoCall.setMessage_type(7017);
            msgVideoCall.setType(9071);
            msgVideoCall.setBusiness_type(businessType);
            msgVideoCall.setIs_agree(confirm);
            msgVideoCall.setUserInfo(JSON.toJSONString(getOrderUserInfo()));
            msgVideoCall.setChargeRule(rule);
            SlothMsg slothMsg = new SlothMsg();
            slothMsg.allotBody(msgVideoCall);
            SlothChatManager.getInstance().sendSlothMsg(slothMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Sends a chat-order request, signal type 104. isCalled true maps to business type 30 and
     * false to 31, and the receiver turns that back into its own isCalled flag. ruleInfo must be
     * ChatOrderInfo JSON, because the receiver parses it as that.
     */
    public static void sendChatOrderStartSignal(long receiverUid, boolean isCalled, String ruleInfo, ChatOrderResult chatOrderResult) {
        try {
            MsgVideoCall msgVideoCall = new MsgVideoCall();
            msgVideoCall.setReceiver_id(receiverUid);
            msgVideoCall.setSender_id(SessionManager.getInstance().getUserId());
            msgVideoCall.setSignal_type(104);
            msgVideoCall.setMessage_type(7017);
            msgVideoCall.setType(9071);
            msgVideoCall.setBusiness_type(isCalled ? 30 : 31);
            msgVideoCall.setIs_agree(1);
            msgVideoCall.setUserInfo(JSON.toJSONString(getOrderUserInfo()));
            msgVideoCall.setChargeRule(ruleInfo);
            SlothMsg slothMsg = new SlothMsg();
            slothMsg.allotBody(msgVideoCall);
            SlothChatManager.getInstance().sendSlothMsg(slothMsg);
            // Set only after sending succeeds; if an earlier step throws, the previous callback
            // and validTime stay in place.
            ChatOrderManager.chatOrderResult = chatOrderResult;
            // Starts the window checked in handleChatOrderResponse. For example, a reply at
            // validTime + 17999 ms still reaches the callback, while one at + 18000 ms does not.
            validTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public static void setChatOrderResult(OnChatOrderRequest orderResult) {
        chatOrderRequest = orderResult;
    }

    /**
     * Receiver side of a request signal. Business types 30 and 31 show ChatOrderDialog. On accept,
     * the order is first confirmed with the backend, and the positive ack is sent only after that
     * succeeds; a failed confirmation sends no ack at all. Business type 32 shows
     * RenewConfirmDialog instead, and sends its ack before buying time through requireChance2.
     * Other business types are ignored.
     */
    public static void handleChatOrderRequest(MsgVideoCall msg) {
        try {
            if (msg.getBusiness_type() == 30 || msg.getBusiness_type() == 31) {
                boolean isCalled = msg.getBusiness_type() == 30;
                ChatOrderInfo orderInfo = JSON.parseObject(msg.getChargeRule(), ChatOrderInfo.class);
                OrderUserInfo userInfo = JSON.parseObject(msg.getUserInfo(), OrderUserInfo.class);
                // A payload that parses to null ends the request quietly: no dialog and no ack.
                if (orderInfo == null || userInfo == null) return;
                // The lambda captures the parsed objects and the original message, because the
                // later ack needs the message's business type and raw rule string.
                BitmapUtil.runOnWorker(() -> {
                    ChatOrderDialog chatOrderDialog = new ChatOrderDialog(SessionManager.getInstance().getActivity(), 1);
                    chatOrderDialog.bindOrder(isCalled, orderInfo, userInfo);
                    chatOrderDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Passes type 1 and the order id from the rule to modify_chat_order;
                            // the outcome arrives only through this callback.
                            confirmChatOrder(1, orderInfo.getId(), new ApiRequest.RequestCallback2() {
                                @Override
                                public void requestFailed(ApiRequest request, int error, String msgInfo) {
                                    // The three listed error codes share one localized message;
                                    // any other failure shows the server's text.
                                    if (error == 8101 || error == 8012 || error == 8013) {
                                        BitmapUtil.showToastResId(R.string.chat_order_confirm_error);
                                    } else {
                                        BitmapUtil.showToast(msgInfo);
                                    }
                                }

                                @Override
                                public void requestFinished(ApiRequest request) {
                                    BitmapUtil.runOnWorker(() -> {
                                        // Echoes the request's business type and rule, so the
                                        // requester enters the same branch of
                                        // handleChatOrderResponse.
                                        sendChatOrderAckSignal(userInfo.getUser_id(), msg.getBusiness_type(), 1, msg.getChargeRule());
                                        ToastUtils.showToastResId(R.string.chat_order_accepted);
                                        addRemindMsg(orderInfo, userInfo);
                                        ChatOrderCache.startOrder(orderInfo.getId());
                                        // Any exception from starting the call or opening the chat
                                        // is ignored, since the ack and the reminder have already
                                        // gone out by then.
                                        try {
                                            // For order type 1, the receiver starts the share call
                                            // only under business type 31; under 30 the requester
                                            // starts it in handleChatOrderResponse, so exactly one
                                            // side starts it. Other order types open the chat with
                                            // the requester unless that conversation is already
                                            // showing.
                                            if (orderInfo.getType() == 1) {
                                                if (!isCalled) {
                                                    SimpleUser sendUser = new SimpleUser();
                                                    sendUser.setUserName(userInfo.getNickname());
                                                    sendUser.setAvatarUrl(userInfo.getAvatar());
                                                    sendUser.setUserId(userInfo.getUser_id());
                                                    ScreenShareController.getInstance().startCallDefault(sendUser, true, true, 0);
                                                }
                                            } else {
                                                if (SlothChatManager.getNowConversationId() != userInfo.getUser_id()) {
                                                    ActivityNavigator.openChat(SessionManager.getInstance().getActivity(), userInfo.getUser_id());
                                                }
                                            }
                                        } catch (Exception e) {

                                        }
                                    });
                                }
                            });
                        }
                    });
                    chatOrderDialog.setNegativeListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Rejecting sends a 0 ack without contacting the backend.
                            sendChatOrderAckSignal(userInfo.getUser_id(), msg.getBusiness_type(), 0, msg.getChargeRule());
                        }
                    });
                    // Touching outside cannot close the dialog, so it cannot be dismissed that way
                    // without a button reply.
                    chatOrderDialog.setCanceledOnTouchOutside(false);
                    chatOrderDialog.show();
                });
            } else if (msg.getBusiness_type() == 32) {
                // Business type 32 carries an SSWallRuleModel in the charge rule instead of a
                // ChatOrderInfo.
                SSWallRuleModel ruleModel = JSON.parseObject(msg.getChargeRule(), SSWallRuleModel.class);
                OrderUserInfo userInfo = JSON.parseObject(msg.getUserInfo(), OrderUserInfo.class);
                if (ruleModel == null || userInfo == null) return;
                BitmapUtil.runOnWorker(() -> {
                    RenewConfirmDialog confirmDialog = new RenewConfirmDialog(SessionManager.getInstance().getActivity(), 1);
                    confirmDialog.bindOrder(ruleModel, userInfo);
                    confirmDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The accept ack is sent before requireChance2 runs, so the requester
                            // learns of agreement even if the purchase fails afterwards.
                            sendSynchReCallAckSignal(userInfo.getUser_id(), 1);
                            requireChance2(userInfo.getUser_id(), userInfo, ruleModel);
                        }
                    });
                    confirmDialog.setNegativeListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sendSynchReCallAckSignal(userInfo.getUser_id(), 0);
                        }
                    });
                    confirmDialog.setCanceledOnTouchOutside(false);
                    confirmDialog.show();
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requester side of an ack signal. Both payloads are parsed up front, and everything else runs
     * inside one runOnWorker task. An accepted 30 or 31 reply needs both the charge rule and the
     * user JSON to parse, because they are used directly.
     */
    public static void handleChatOrderResponse(MsgVideoCall msg) {
        // Only is_agree == 1 counts as agreement; 0 or any other value is a refusal.
        boolean isConfirmed = msg.getIs_agree() == 1;
        ChatOrderInfo orderInfo = JSON.parseObject(msg.getChargeRule(), ChatOrderInfo.class);
        OrderUserInfo userInfo = JSON.parseObject(msg.getUserInfo(), OrderUserInfo.class);
        BitmapUtil.runOnWorker(() -> {
            // Business type 30: on agreement the requester records the order and starts the share
            // call itself for order type 1, mirroring the receiver, which starts it only for
            // business type 31.
            if (msg.getBusiness_type() == 30) {
                if (isConfirmed) {
                    addRemindMsg(orderInfo, userInfo);
                    ChatOrderCache.startOrder(orderInfo.getId());
                    try {
                        if (orderInfo.getType() == 1) {
                            SimpleUser sendUser = new SimpleUser();
                            sendUser.setUserName(userInfo.getNickname());
                            sendUser.setAvatarUrl(userInfo.getAvatar());
                            sendUser.setUserId(userInfo.getUser_id());
                            ScreenShareController.getInstance().startCallDefault(sendUser, true, true, 0);
                        } else {
                            if (SlothChatManager.getNowConversationId() != userInfo.getUser_id()) {
                                ActivityNavigator.openChat(SessionManager.getInstance().getActivity(), userInfo.getUser_id());
                            }
                        }
                    } catch (Exception e) {

                    }
                }
                // the caller is only notified if the answer arrives within 18 seconds of the request
                if (chatOrderResult != null && System.currentTimeMillis() - validTime < 18000) {
                    chatOrderResult.onChatOrder(isConfirmed);
                }
                // The toast appears even when the reply came too late for the callback.
                ToastUtils.showToastResId(isConfirmed ? R.string.chat_order_agreed : R.string.chat_order_declined);
            } else if (msg.getBusiness_type() == 31) {
                // Business type 31: the requester never starts the call here. For order types
                // other than 1 it opens the chat, unless that chat is already showing.
                if (isConfirmed) {
                    addRemindMsg(orderInfo, userInfo);
                    ChatOrderCache.startOrder(orderInfo.getId());
                    try {
                        if (orderInfo.getType() != 1) {
                            if (SlothChatManager.getNowConversationId() != userInfo.getUser_id()) {
                                ActivityNavigator.openChat(SessionManager.getInstance().getActivity(), userInfo.getUser_id());
                            }
                        }
                    } catch (Exception e) {

                    }
                }
                if (chatOrderResult != null && System.currentTimeMillis() - validTime < 18000) {
                    chatOrderResult.onChatOrder(isConfirmed);
                }
                ToastUtils.showToastResId(isConfirmed ? R.string.chat_order_agreed : R.string.chat_order_declined);
            } else if (msg.getBusiness_type() == 32) {
                // Renewal replies reach the stored callback with no time check. The callback field
                // is not cleared afterwards, so a later reply reaches it again.
                if (synchRecallResult != null) {
                    synchRecallResult.onResult(isConfirmed);
                }
                ToastUtils.showToastResId(isConfirmed ? R.string.synch_recall_agreed : R.string.chat_order_declined);
            }
        });
    }

    /**
     * Builds a local reminder message for the conversation with userInfo's user. The text is the
     * localized chat-type label, the order-number label, the order id, a newline, and the current
     * time as month-day without leading zeros plus 24-hour time. The message is written to the IM
     * database and then added to ManagerConversation.
     */
    public static void addRemindMsg(ChatOrderInfo orderInfo, OrderUserInfo userInfo) {
        String tipMsg = VideoHomeApplication.getInstance().getString(ChatTypeResolver.getTypeStringRes(orderInfo.getType())) + VideoHomeApplication.getInstance().getString(R.string.chat_order_number_label) + orderInfo.getOrder_id() + "\n" + new SimpleDateFormat("M-d HH:mm", Locale.CHINA).format(new Date(System.currentTimeMillis()));
        long userId = userInfo.getUser_id();
        MessageChatBody messageChatBody = new MsgRemind();
        messageChatBody.setReceiver_id(userId);
        messageChatBody.setContent(tipMsg);
        SlothMsg slothMsg = new SlothMsg();
        slothMsg.allotBody(messageChatBody);
        BitmapUtil.runOnWorker(() -> {
            // Both steps run in order inside the same task, so the stored message exists before
            // the conversation list shows it.
            ImDbOpera.getInstance().insertSlothMsg(slothMsg);
            ManagerConversation.getInstance().addSlothMsg(slothMsg);
        });
    }

    /**
     * Callback from the latest sendChatOrderStartSignal; read for business-type-30 and 31 replies.
     */
    public static ChatOrderResult chatOrderResult;
    /**
     * Milliseconds timestamp set together with chatOrderResult. Type-30 and 31 replies reach the
     * callback only while fewer than 18000 ms have passed since then.
     */
    public static long validTime;
    /**
     * Listener stored by setChatOrderResult.
     */
    public static OnChatOrderRequest chatOrderRequest;
    /**
     * Callback from the latest sendSynchReCallSignal; read for business-type-32 replies.
     */
    public static SynchRecallResult synchRecallResult;


    /**
     * Builds the profile sent as userInfo by all four send methods. When cached anchor info
     * exists, it supplies id, avatar, name, gender, age and anchor type, and vip comes from the
     * session user if there is one. Otherwise the session user supplies these, with age fixed at 0
     * and anchor_type left at 0. With neither, the object keeps its defaults: id 0 and null
     * strings.
     */
    public static OrderUserInfo getOrderUserInfo() {
        OrderUserInfo userInfo = new OrderUserInfo();
        SocialContact currentUser = SessionManager.getInstance().getCurrentUserOrRestore();
        SSAnchorInfoModel myAnchorInfo = AnchorInfoCache.getMyAnchorInfo();
        if (myAnchorInfo != null) {
            // setUser_id also writes userId, so both id fields end up equal.
            userInfo.setUser_id(myAnchorInfo.getUserId());
            userInfo.setAvatar(myAnchorInfo.getPortrait());
            userInfo.setNickname(myAnchorInfo.getUserName());
            if (currentUser != null) {
                userInfo.setVip(currentUser.getVip());
            }
            userInfo.setGender(myAnchorInfo.getGender());
            userInfo.setAge(myAnchorInfo.getAge());
            userInfo.setAnchor_type(myAnchorInfo.getAnchorType());
        } else {
            if (currentUser != null) {
                userInfo.setUser_id(currentUser.getUserId());
                userInfo.setAvatar(currentUser.getHeadIcon());
                userInfo.setNickname(currentUser.getNickname());
                userInfo.setVip(currentUser.getVip());
                userInfo.setGender(currentUser.getSex());
                userInfo.setAge(0);
            }
        }

        return userInfo;
    }

    /**
     * Calls api/account/modify_chat_order with the order id and type; handleChatOrderRequest
     * passes type 1 when the user accepts. Results arrive only through callback2.
     */
    public static void confirmChatOrder(int type, long orderId, ApiRequest.RequestCallback2 callback2) {
        ApiRequest request = new ApiRequest("api/account/modify_chat_order");
        request.addParam("order", orderId);
        request.addParam("type", type);
        request.setCallback(callback2);
        request.sendRequest(1);
    }

    /**
     * Buys timed chat with anchorUser at the given price. On success, a non-empty history_id and a
     * parsed synch_rule start charging without a user object, and then open the share call with
     * anchorUser. A response lacking data or either field does nothing.
     */
    public static void requireByTimeChance(SimpleUser anchorUser, int chatType, int price) {
        ApiRequest request = new ApiRequest("api/synch/chat_by_time");
        request.addParam("anchor_uid", anchorUser.getUserId());
        request.addParam("type", chatType);
        request.addParam("price", price);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int error, String msg) {
                // Error 8304 gets a fixed localized toast posted through runOnWorker; other errors
                // show the server message.
                if (error == 8304) {
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToastResId(R.string.synch_chance_error);
                        }
                    });
                } else {
                    BitmapUtil.showToast(msg);
                }
            }

            @Override
            public void requestFinished(ApiRequest request) {
                if (request.getDataObject() != null) {
                    String historyId = request.getDataObject().getString("history_id");
                    SSWallRuleModel synchRule = request.getDataObject().getObject("synch_rule", SSWallRuleModel.class);
                    if (CommonUtils.isNotEmptyText(historyId) && synchRule != null) {
                        ScreenWallChargeManager.getInstance().startCallWithoutUser(historyId, synchRule, false, false);
                        ScreenShareController.getInstance().startCallDefault(anchorUser, true, false, 0);
                    }
                }
            }
        });
        request.sendRequest(1);
    }

    /**
     * Buys renewal time after the receiver accepts a business-type-32 request. Anchor id, the
     * rule's type and its renew price go into one JSON object. If encryption throws, the request
     * is still sent, without the param field. On success it rebuilds a SimpleUser from
     * orderUserInfo, then starts charging and the share call, as requireByTimeChance does.
     */
    public static void requireChance2(long uid, OrderUserInfo orderUserInfo, SSWallRuleModel model) {
        ApiRequest request = new ApiRequest("api/synch/chat_bid2");
        JSONObject paramJson = new JSONObject();
        paramJson.put("anchor_uid", uid);
        paramJson.put("synch_type", model.getType());
        paramJson.put("price", model.getRenewPrice());
        try {
            // the parameters are sent encrypted and URL-encoded in a single field
            String param = AesCipher.encryptJson(paramJson, AppConfig.baseKeyOne);
            param = URLEncoder.encode(param);
            request.addParam("param", param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int error, String msg) {
                if (error == 8304) {
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToastResId(R.string.synch_chance_error);
                        }
                    });
                } else {
                    BitmapUtil.showToast(msg);
                }
            }

            @Override
            public void requestFinished(ApiRequest request) {
                if (request.getDataObject() != null) {
                    String historyId = request.getDataObject().getString("history_id");
                    SSWallRuleModel synchRule = request.getDataObject().getObject("synch_rule", SSWallRuleModel.class);
                    // orderUserInfo is also checked here, because the call needs its id, avatar
                    // and name.
                    if (CommonUtils.isNotEmptyText(historyId) && synchRule != null && orderUserInfo != null) {
                        ScreenWallChargeManager.getInstance().startCallWithoutUser(historyId, synchRule, false, false);
                        SimpleUser anchorUser = new SimpleUser();
                        anchorUser.setUserId(orderUserInfo.getUser_id());
                        anchorUser.setAvatarUrl(orderUserInfo.getAvatar());
                        anchorUser.setUserName(orderUserInfo.getNickname());
                        ScreenShareController.getInstance().startCallDefault(anchorUser, true, false, 0);
                    }
                }
            }
        });
        request.sendRequest(1);
    }


    /**
     * Receives the peer's answer to a renewal request; the value is true only when is_agree was 1.
     */
    public interface SynchRecallResult {
        void onResult(boolean value);
    }

    /**
     * Receives a chat-order answer, but only when it arrives within the 18-second window.
     */
    public interface ChatOrderResult {
        void onChatOrder(boolean isAgree);
    }

    /**
     * Listener type held by chatOrderRequest.
     */
    public interface OnChatOrderRequest {
        void onOrderRequest(MsgVideoCall msg);
    }
}
