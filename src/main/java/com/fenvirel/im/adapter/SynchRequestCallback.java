/*
 * Handles the reply of a timed chat request for one charge type. A failure shows the charge dialog
 * for code 8304 and otherwise a toast with the server message. On success it records the charge
 * call info in VideoCallManager, then starts the matching call through the adapter: 8 gives a
 * voice call, 9 a video call, and 10 startVoiceChat.
 */
package com.fenvirel.im.adapter;

import android.app.Activity;

import com.fenvirel.im.chat.VideoCallManager;
import com.fenvirel.model.SimpleUser;
import com.fenvirel.screenwall.model.SSWallRuleModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.DialogUtils;

class SynchRequestCallback implements ApiRequest.RequestCallback2 {
    final ImChatRuleAdapter adapter;
    final int chargeType;

    SynchRequestCallback(ImChatRuleAdapter adapter, int chargeType) {
        this.adapter = adapter;
        this.chargeType = chargeType;
    }

    public void requestFailed(ApiRequest request, int resultCode, String resultMsg) {
        if (resultCode == 8304) {
            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.showChargeDialogFromPage(((Activity) adapter.activityRef.get()), ((Activity) adapter.activityRef.get()).getString(R.string.W0));
                }
            });
        } else {
            BitmapUtil.showToast(resultMsg);
        }
    }

    public void requestFinished(ApiRequest request) {
        if (request.getDataObject() != null) {
            String historyId = request.getDataObject().getString("history_id");
            SSWallRuleModel chatRule = request.getDataObject().getObject("synch_rule", SSWallRuleModel.class);
            if (CommonUtils.isNotEmptyText(historyId) && chatRule != null && adapter.anchorInfo != null) {
                SimpleUser user = new SimpleUser();
                user.setUserId(adapter.anchorInfo.getUserId());
                user.setAvatarUrl(adapter.anchorInfo.getPortrait());
                user.setUserName(adapter.anchorInfo.getUserName());
                // The charge info is stored before the start method runs, so it is already set
                // when the call screen opens.
                VideoCallManager.setChargeCallInfo(true, chargeType, historyId, user, chatRule);

                BitmapUtil.runOnWorker(() -> {
                    // Any other charge type stores the info but starts nothing.
                    if (SynchRequestCallback.this.chargeType == 8) {
                        adapter.startChargedVoiceCall();
                    } else if (SynchRequestCallback.this.chargeType == 9) {
                        adapter.startChargedVideoCall();
                    } else if (SynchRequestCallback.this.chargeType == 10) {
                        adapter.startVoiceChat();
                    }
                });
            }
        }
    }
}
