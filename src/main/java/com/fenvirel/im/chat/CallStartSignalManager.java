/*
 * Holds a single pending incoming video or voice call signal in static fields.
 * cacheVideoCallSignal() and cacheVoiceCallSignal() store the message and body, set signalType,
 * give the entry a 30-second lifetime, and schedule a foreground check after 2 seconds.
 * checkSignalValid() accepts only an unexpired entry whose message/body pair for signalType is
 * non-null, and it clears anything else. jumpToCallActivity() passes the cached message to
 * VideoCallManager and empties the cache. cancelSignalFromUser() drops the entry when its sender
 * cancels. A new signal of either kind replaces the current signalType.
 */
package com.fenvirel.im.chat;

import android.Manifest;

import app.util2.Logger;

import com.hjq.permissions.XXPermissions;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.im.chat.chatbodys.MsgVideoCall;
import com.fenvirel.im.chat.chatbodys.MsgVoiceCall;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.screenshare.ScreenShareController;

import app.util2.BitmapUtil;

public class CallStartSignalManager {

    // 待处理的通信信令Slothmsg
    public static SlothMsg videoCallSlothMsg;
    public static SlothMsg voiceCallSlothMsg;

    // 待处理的通信信令MsgBody数据
    public static MsgVideoCall videoCall;
    public static MsgVoiceCall voiceCall;

    /**
     * 判断当前缓存的信令消息是否有效
     */
    public static boolean hasSignal;

    /**
     * 信令失效时间
     */
    public static long signalCacheTime;

    /**
     * 当前信令类型：0 无   1 视频信令  2 音频信令
     */
    public static int signalType;

    /**
     * 缓存实时视频通信信令
     * @param slothMsg SlothMsg
     * @param videoCall MsgBody
     * @param signalReceiveTime 当前信令接收时间
     */
    public static void cacheVideoCallSignal(SlothMsg slothMsg, MsgVideoCall videoCall,long signalReceiveTime){
        if(slothMsg == null || videoCall == null){
            return;
        }
        Logger.log("sloth  缓存实时音频通信信令成功 cacheVideoCallSignal.... ");
        CallStartSignalManager.videoCallSlothMsg = slothMsg;
        CallStartSignalManager.videoCall = videoCall;
        hasSignal = true;
        signalType = 1;
        // Expiry is the receive time plus 30000 ms. A signal received at 1,000,000 stays valid
        // until currentTimeMillis reaches 1,030,000. The voice fields are not touched; signalType
        // alone decides which pair counts.
        signalCacheTime = signalReceiveTime + 30000L;
        checkAppInForeground(slothMsg);
    }

    /**
     * 缓存实时音频通信信令
     * @param slothMsg SlothMsg
     * @param voiceCall MsgBody
     * @param signalReceiveTime 当前信令接收时间
     */
    public static void cacheVoiceCallSignal(SlothMsg slothMsg, MsgVoiceCall voiceCall,long signalReceiveTime){
        if(slothMsg == null || voiceCall == null){
            return;
        }
        Logger.log("sloth  缓存实时音频通信信令成功 cacheVoiceCallSignal.... ");
        CallStartSignalManager.voiceCallSlothMsg = slothMsg;
        CallStartSignalManager.voiceCall = voiceCall;
        hasSignal = true;
        signalType = 2;
        signalCacheTime = signalReceiveTime + 30000L;
        checkAppInForeground(slothMsg);
    }

    /**
     * 发送者取消通话时清除其缓存的信令
     * @param senderId 发送者id
     */
    public static void cancelSignalFromUser(long senderId){
        // checkSignalValid() also clears an expired entry, so a cancel that arrives after expiry
        // simply returns.
        if(!checkSignalValid()){
            return;
        }
        // The cache is cleared only when the cached call's sender matches. A cancel from another
        // user leaves the pending call in place.
        if(signalType == 1 && videoCallSlothMsg != null && videoCall != null && videoCall.getSender_id() == senderId){
            Logger.log("sloth  缓存的视频通信信令被用户取消 clearCache....   senderId: " + senderId);
            clearCache();
            return;
        }
        if(signalType == 2 && voiceCallSlothMsg != null && voiceCall != null && voiceCall.getSender_id() == senderId){
            Logger.log("sloth  缓存的音频通信信令被用户取消 clearCache....   senderId: " + senderId);
            clearCache();
        }
    }

    /**
     * 查看当前缓存的信令数据是否有效
     */
    public static boolean checkSignalValid(){
        Logger.log("sloth  Application checkSignalValid....   hasSignal: " +hasSignal);
        Logger.log("sloth  Application checkSignalValid....   signalCacheTime: " +signalCacheTime);
        Logger.log("sloth  Application checkSignalValid....   signalType: " +signalType);
        Logger.log("sloth  Application checkSignalValid....   videoCallSlothMsg: " +videoCallSlothMsg);
        Logger.log("sloth  Application checkSignalValid....   videoCall: " +videoCall);
        Logger.log("sloth  Application checkSignalValid....   voiceCallSlothMsg: " +voiceCallSlothMsg);
        Logger.log("sloth  Application checkSignalValid....   voiceCall: " +voiceCall);
        // The comparison is strictly greater, so at exactly the expiry millisecond the entry
        // already counts as invalid.
        if(hasSignal && signalCacheTime > System.currentTimeMillis()){
            if(signalType == 1 && videoCallSlothMsg != null && videoCall != null){
                Logger.log("sloth  Application checkSignalValid....   当前缓存的视频数据有效");
                return true;
            }else if(signalType == 2 && voiceCallSlothMsg != null && voiceCall != null){
                Logger.log("sloth  Application checkSignalValid....   当前缓存的音频数据有效");
                return true;
            }else {
                Logger.log("sloth  Application checkSignalValid....   当前缓存的数据已过期");
            }
        }
        // Any entry that failed the checks above, whether expired or missing its message or body,
        // is wiped so that later calls see hasSignal false.
        if(hasSignal){
            clearCache();
        }
        return false;
    }

    /**
     * Resets every field, including both the video and the voice pairs, whichever one was in use.
     */
    public static void clearCache(){
        hasSignal = false;
        signalType = 0;
        signalCacheTime = 0;
        videoCallSlothMsg = null;
        videoCall = null;
        voiceCallSlothMsg = null;
        voiceCall = null;
    }

    /**
     * 实时视频/语音通话的处理逻辑
     */
    public static void jumpToCallActivity(){
        try{
            Logger.log("sloth  成功应用缓存信令进行跳转 CallStartSignalManager....   jumpToCallActivity");
            // Uses the cached fields without calling checkSignalValid(). With signalType 0 nothing
            // is handed over and the cache is only cleared.
            if(signalType == 1){
                VideoCallManager.setState(0);
                VideoCallManager.handleSignal(videoCallSlothMsg);
            }else if(signalType == 2){
                VideoCallManager.setState(0);
                VideoCallManager.handleSignal(voiceCallSlothMsg);
            }
            // If handleSignal throws, the catch skips this line and the entry stays cached.
            clearCache();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 监控2s后是否成功切入到前台
     */
    private static void checkAppInForeground(SlothMsg slothMsg){
        // Runs after 2000 ms. If the app is still in the background and the entry is still valid,
        // it shows the call notification, adds a floating banner only when overlay permission is
        // granted, and starts the ringtone. If the app is in the foreground, the cache is dropped
        // instead.
        BitmapUtil.postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                if(!VideoHomeApplication.getInstance().isAppInForeground()){
                    // 如果缓存信令无效
                    if (!CallStartSignalManager.checkSignalValid()) {
                        return;
                    }
                    Logger.log("sloth  则发送通话请求的通知[通知栏] checkAppInForeground....   3s检测是否弹出切换到前台了");
                    NotificationContent notificationContent = slothMsg.gainNewSlothMsgNotification();
                    SlothChat.getInstance().showCallNotification(true, notificationContent, false, true);
                    if (XXPermissions.isGranted(VideoHomeApplication.getInstance(), Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                        ScreenShareController.getInstance().showFloatingBanner("同娱-" + notificationContent.getTitle(), "正在请求" + notificationContent.getContent() + "，请进入APP接听");
                    }
                    ScreenShareController.getInstance().startRingtone();
                }else{
                    CallStartSignalManager.clearCache();
                }
            }
        }, 2000L);
    }

}
