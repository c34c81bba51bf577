/*
 * Opens MainActivity from a push tap. onCreate makes the window fullscreen, turns the launch
 * intent's string extras into a PushMessageData, starts MainActivity with it and finishes itself.
 * The extra "type" selects one of three shapes: a chat message that needs a positive sender_id,
 * type 5500 that needs a positive s_type, or any other positive type carried alone. When parsing
 * yields null, MainActivity still starts, just without the push extras.
 */
package com.fenvirel.msgpush.service;

import app.util2.Logger;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.fenvirel.im.chat.MessageType;
import com.fenvirel.synchfun.MainActivity;

import pushmodel.PushMessageData;

import app.util2.CommonUtils;

public abstract class BasePushMessageActivity extends AppCompatActivity {

    /**
     * 获取消息
     */
    private PushMessageData getPushMessage() {
        PushMessageData pushMessageData = null;
        Intent intent = getIntent();

        if (intent != null) {
            Logger.error("sloth push intent message: %s", intent.toString());
            Bundle extras = intent.getExtras();
            if (extras != null) {

                // Every value arrives as a string and is parsed with an explicit fallback of 0,
                // and the zero checks below treat that fallback as absent.
                String type = extras.getString("type", "0");
                int intType = CommonUtils.parseIntOr(type, 0);
                Logger.error("sloth push intent type: %d", intType);
                if (intType == MessageType.CHAT) {
                    pushMessageData = new PushMessageData();
                    pushMessageData.setType(MessageType.CHAT);
                    String senderId = extras.getString("sender_id", "0");
                    String receiverId = extras.getString("receiver_id", "0");
                    String isTroop = extras.getString("is_troop", "0");
                    long sender_id = CommonUtils.parseLongOr(senderId, 0L);
                    long receiver_id = CommonUtils.parseLongOr(receiverId, 0L);
                    // is_troop becomes the chat type and receiver_id the group id; only sender_id
                    // must be positive, so a receiver of 0 passes.
                    int isRootInt = CommonUtils.parseIntOr(isTroop, 0);
                    Logger.error("sloth push intent senderId: %d", sender_id);
                    // Example: sender_id "abc" parses to 0, so null is returned and MainActivity
                    // opens without push extras.
                    if (sender_id <= 0) {
                        return null;
                    }
                    pushMessageData.setUserId(sender_id);
                    pushMessageData.setGroupId(receiver_id);
                    pushMessageData.setChatType(isRootInt);
                    Logger.error("sloth push BasePushMessageActivity pushMessageData: %s", pushMessageData.toString());
                    return pushMessageData;
                } else if (intType == 5500) {
                    pushMessageData = new PushMessageData();
                    pushMessageData.setType(5500);
                    String sType = extras.getString("s_type", "0");
                    String hisId = extras.getString("history_id", "");
                    // Example: type "5500", s_type "2", history_id "h7" gives action 2 and data
                    // "h7"; a missing s_type defaults to "0" and returns null.
                    int whichType = CommonUtils.parseIntOr(sType, 0);
                    if (whichType <= 0) {
                        return null;
                    }
                    pushMessageData.setAction(whichType);
                    pushMessageData.setData(hisId);
                    Logger.error("sloth push BasePushMessageActivity pushMessageData: %s", pushMessageData.toString());
                    return pushMessageData;
                } else {
                    //其他类型消息
                    pushMessageData = new PushMessageData();
                    // Unmatched types that are 0 or negative return null; a positive one such as 7
                    // yields a PushMessageData with only its type set.
                    if (intType <= 0) {
                        return null;
                    }
                    pushMessageData.setType(intType);
                    Logger.error("sloth push BasePushMessageActivity pushMessageData: %s", pushMessageData.toString());
                    return pushMessageData;
                }
            }
        } else {
            Logger.debug("sloth push intent message is null");
        }

        return null;
    }

    /**
     * Subclasses implement this, but onCreate here does not call it.
     */
    public abstract PushMessageData handlePushMessage();

    /**
     * 跳转入口
     */
    private void jump(PushMessageData msg) {
        Intent intent = new Intent(BasePushMessageActivity.this, MainActivity.class);
        // Both extras are added only for a non-null message, so a null message starts MainActivity
        // with neither of them.
        if (msg != null) {
            intent.putExtra("push_flag", 1);
            // This putExtra call needs PushMessageData to be Parcelable or Serializable.
            intent.putExtra("push_data", msg);
        }
        startActivity(intent);
        // finish drops this activity from the back stack, and overridePendingTransition(0, 0)
        // called right after turns off the transition animation.
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * 跳转
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is in place before any content is attached.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        super.onCreate(savedInstanceState);
        // layoutInDisplayCutoutMode exists only from API 28, so older versions skip the cutout
        // setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        PushMessageData pushMessage = getPushMessage();
        jump(pushMessage);
    }
}
