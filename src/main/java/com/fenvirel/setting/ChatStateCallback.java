/*
 * Handles the result of saving the chat-service preference. On success it starts or stops
 * ChatStateService through BitmapUtil.postToMain, matching the activity's chatServiceOn flag; on
 * failure it flips that flag back and resyncs the switch.
 */
package com.fenvirel.setting;

import com.fenvirel.lover.ChatStateService;

import app.util2.BitmapUtil;

class ChatStateCallback implements GeneralSettingActivity.OperationCallback {

    private final GeneralSettingActivity settingActivity;

    ChatStateCallback(GeneralSettingActivity activity) {
        this.settingActivity = activity;
    }

    @Override
    public void onSuccess() {
        BitmapUtil.postToMain(() -> {
            if (settingActivity.chatServiceOn) {
                ChatStateService.startChatService(settingActivity);
            } else {
                ChatStateService.stopChatService(settingActivity);
            }
        });
    }

    @Override
    public void onFailed() {
        // Undoes the flip made by toggleChatService, e.g. true back to false, and shows the
        // restored value on the switch.
        settingActivity.chatServiceOn = !settingActivity.chatServiceOn;
        settingActivity.setSwitchChecked(
                settingActivity.chatServiceSwitch,
                settingActivity.chatServiceOn
        );
    }
}
