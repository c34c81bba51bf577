/*
 * Static signalling helpers for a video call, all using business type 33. sendCallRequest sends a
 * start request and stores the listener, and the peer's reply arrives through handleCallResult,
 * which reports agreement to that listener. Incoming requests go through handleCallRequest, which
 * fills VideoCallManager's charge rule, user info and history id before opening the cinema as
 * invitee; sendCallAnswer sends the reply. startTime is shared state: markStartTime sets it once,
 * the elapsed-time methods read it and resetStartTime clears it.
 */
package com.fenvirel.chatroom.cinema;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.fenvirel.base.AppConfig;
import com.fenvirel.im.chat.MessageType;
import com.fenvirel.im.chat.SlothChatManager;
import com.fenvirel.im.chat.VideoCallManager;
import com.fenvirel.im.chat.chatbodys.MsgVideoCall;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.model.SimpleUser;
import com.fenvirel.screenwall.model.SSAnchorInfoModel;
import com.fenvirel.screenwall.model.SSWallRuleModel;
import com.fenvirel.screenwall.order.OrderUserInfo;
import com.fenvirel.social.model.SocialContact;
import com.fenvirel.synchfun.R;

import app.util2.ActivityNavigator;
import app.util2.AnchorInfoCache;
import app.util2.BitmapUtil;
import app.util2.ToastUtils;

/**
 * Video-call signaling helpers.
 */
public abstract class VideoCallHelper {

    /**
     * Call start in epoch milliseconds; 0 means not started, in which case both elapsed methods
     * return 0.
     */
    public static long startTime = 0L;

    public interface CallResultListener {
        void onResult(boolean agreed);
    }

    /**
     * Set by sendCallRequest and replaced by each new request; handleCallResult is the only
     * reader.
     */
    public static CallResultListener resultListener;

    public static void resetStartTime() {
        startTime = 0;
    }

    /** Returns seconds elapsed since the start time. */
    public static int getElapsedSeconds() {
        if (startTime <= 0) {
            return 0;
        }
        // Rounded down to whole seconds, e.g. a start of 10000 ms and a current time of 12500 ms
        // give 2.
        return (int) Math.floor((System.currentTimeMillis() - startTime) / 1000.0);
    }

    /** Returns elapsed call duration in seconds up to the given endMillis. */
    public static int getElapsedSecondsSince(long endMillis) {
        // Returns 0 when no start is recorded or endMillis is not after it; otherwise e.g. start
        // 10000 and end 71999 give 61.
        if (endMillis > startTime && startTime > 0) {
            return (int) Math.floor((endMillis - startTime) / 1000.0);
        }
        return 0;
    }

    /**
     * Prefers the cached anchor profile, taking only the VIP flag from the session user; without
     * an anchor it falls back to the session user with age 0, and with neither it returns an empty
     * OrderUserInfo.
     */
    public static OrderUserInfo buildUserInfo() {
        OrderUserInfo userInfo = new OrderUserInfo();
        SocialContact social = SessionManager.getInstance().getCurrentUserOrRestore();
        SSAnchorInfoModel anchor = AnchorInfoCache.getMyAnchorInfo();
        if (anchor != null) {
            userInfo.setUser_id(anchor.getUserId());
            userInfo.setAvatar(anchor.getPortrait());
            userInfo.setNickname(anchor.getUserName());
            if (social != null) {
                userInfo.setVip(social.getVip());
            }
            userInfo.setGender(anchor.getGender());
            userInfo.setAge(anchor.getAge());
            userInfo.setAnchor_type(anchor.getAnchorType());
        } else if (social != null) {
            userInfo.setUser_id(social.getUserId());
            userInfo.setAvatar(social.getHeadIcon());
            userInfo.setNickname(social.getNickname());
            userInfo.setVip(social.getVip());
            userInfo.setGender(social.getSex());
            userInfo.setAge(0);
        }
        return userInfo;
    }

    public static void handleCallRequest(MsgVideoCall msgVideoCall) {
        try {
            int bizType = msgVideoCall.getBusiness_type();
            // Requests of any other business type are ignored.
            if (bizType != 33) {
                return;
            }
            VideoCallManager.chargeRule = JSON.parseObject(msgVideoCall.getChargeRule(), SSWallRuleModel.class);
            VideoCallManager.userInfo = JSON.parseObject(msgVideoCall.getUserInfo(), SimpleUser.class);
            // Both parsed values are already written to VideoCallManager before this check, so a
            // failed parse leaves a null there and drops the request.
            if (VideoCallManager.chargeRule == null || VideoCallManager.userInfo == null) {
                return;
            }
            BitmapUtil.runOnWorker(() -> {
                VideoCallManager.historyId = msgVideoCall.getHistoryId();
                Activity ac = SessionManager.getInstance().getActivity();
                // A busy call manager or a missing current activity only gets a busy toast; the
                // history id is stored either way.
                if (VideoCallManager.isBusy() || ac == null) {
                    ToastUtils.showToastRes(R.string.video_call_busy);
                } else {
                    ActivityNavigator.openCinemaAsInvitee(ac, VideoCallManager.userInfo.getUserId(), AppConfig.isForeignCountry(msgVideoCall.getArea()));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void handleCallResult(MsgVideoCall msgVideoCall) {
        // An is_agree of 1 means agreed; any other value counts as refused.
        boolean v = msgVideoCall.getIs_agree() == 1;
        BitmapUtil.runOnWorker(() -> {
            int bizType = msgVideoCall.getBusiness_type();
            if (bizType == 33) {
                if (VideoCallHelper.resultListener != null) {
                    VideoCallHelper.resultListener.onResult(v);
                }
            }
            // The toast shows for every business type, while only type 33 reaches the listener.
            ToastUtils.showToastText(BitmapUtil.getStringRes(v ? R.string.video_call_agreed : R.string.video_call_refused));
        });
    }

    /** Only marks on first invocation. */
    public static void markStartTime() {
        // Later calls keep the first time until resetStartTime sets it back to 0.
        if (startTime <= 0) {
            startTime = System.currentTimeMillis();
        }
    }

    public static void sendCallAnswer(long userId, int isAgree) {
        try {
            MsgVideoCall msgVideoCall = new MsgVideoCall();
            msgVideoCall.setReceiver_id(userId);
            msgVideoCall.setSender_id(SessionManager.getInstance().getUserId());
            // An answer carries the agree flag and this user's info but no history id or charge
            // rule.
            msgVideoCall.setSignal_type(MessageType.SIGNAL_TYPE_START_RESPONSE);
            msgVideoCall.setMessage_type(MessageType.MSG_VIDEO_CALL);
            msgVideoCall.setType(MessageType.CHAT_CALL_SIGNAL);
            msgVideoCall.setBusiness_type(33);
            msgVideoCall.setIs_agree(isAgree);
            OrderUserInfo userInfo = buildUserInfo();
            msgVideoCall.setUserInfo(JSON.toJSONString(userInfo));
            SlothMsg msg = new SlothMsg();
            msg.allotBody(msgVideoCall);
            SlothChatManager.getInstance().sendSlothMsg(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendCallRequest(long userId, String historyId, String chargeRule, CallResultListener listener) {
        try {
            // Stored before sending, so the reply handled by handleCallResult can reach it; it
            // stays set even if sending throws.
            resultListener = listener;

            MsgVideoCall msgVideoCall = new MsgVideoCall();
            msgVideoCall.setReceiver_id(userId);
            msgVideoCall.setSender_id(SessionManager.getInstance().getUserId());
            msgVideoCall.setSignal_type(MessageType.SIGNAL_TYPE_START_REQUEST);
            msgVideoCall.setMessage_type(MessageType.MSG_VIDEO_CALL);
            msgVideoCall.setType(MessageType.CHAT_CALL_SIGNAL);
            msgVideoCall.setBusiness_type(33);
            msgVideoCall.setIs_agree(1);
            msgVideoCall.setHistoryId(historyId);
            OrderUserInfo userInfo = buildUserInfo();
            String userInfoStr = JSON.toJSONString(userInfo);
            msgVideoCall.setUserInfo(userInfoStr);
            msgVideoCall.setChargeRule(chargeRule);
            SlothMsg msg = new SlothMsg();
            msg.allotBody(msgVideoCall);
            SlothChatManager.getInstance().sendSlothMsg(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
