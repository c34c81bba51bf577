/*
 * Handles the server reply to a request that starts a charged call with one user. On failure it
 * shows a charge dialog for error code 8304, or a toast with the server message for any other
 * code. On success it stores the call's charge info in VideoCallManager, built from the captured
 * user id, avatar and name. It then opens a voice, video or cinema call on the owning activity,
 * depending on type.
 */
package com.fenvirel.flutter;

import com.fenvirel.im.chat.VideoCallManager;
import com.fenvirel.model.SimpleUser;
import com.fenvirel.screenwall.model.SSWallRuleModel;
import com.fenvirel.web.ApiRequest;
import com.fenvirel.synchfun.R;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.DialogUtils;

class CallStartRequestCallback implements ApiRequest.RequestCallback2 {

    final BaseFlutterActivity activity;
    final long userId;
    final String avatar;
    final String username;
    /**
     * Call kind chosen by the caller. Only 8 (voice), 9 (video) and 10 (cinema) start a call; any
     * other value still records the charge info but opens nothing.
     */
    final int type;

    CallStartRequestCallback(
            BaseFlutterActivity activity,
            long userId,
            String avatar,
            String username,
            int type) {

        this.activity = activity;
        this.userId = userId;
        this.avatar = avatar;
        this.username = username;
        this.type = type;
    }

    @Override
    public void requestFailed(ApiRequest apiRequest, int errCode, String message) {
        if (errCode == 8304) {
            BitmapUtil.runOnWorker(() -> {
                DialogUtils.showChargeDialogFromPage(activity, activity.getString(R.string.charge_dialog_message));
            });
        } else {
            BitmapUtil.showToast(message);
        }
    }

    @Override
    public void requestFinished(ApiRequest apiRequest) {
        if (apiRequest.getDataObject() != null) {
            String historyId = apiRequest.getDataObject().getString("history_id");
            SSWallRuleModel model = apiRequest.getDataObject().getObject("synch_rule",
                    SSWallRuleModel.class);
            // Both history_id and synch_rule must be present. Otherwise the reply is dropped
            // silently, with no toast or dialog.
            if (CommonUtils.isNotEmptyText(historyId) && model != null) {
                SimpleUser user = new SimpleUser();
                user.setUserId(userId);
                user.setAvatarUrl(avatar);
                user.setUserName(username);
                VideoCallManager.setChargeCallInfo(true, type, historyId, user, model);
                BitmapUtil.runOnWorker(() -> {
                    if (type == 8) {
                        activity.startVoiceCallFunction(userId, true);

                    } else if (type == 9) {
                        activity.startVideoCallFunction(userId, true);
                    } else if (type == 10) {
                        activity.startCinemaCallFunction(userId);

                    }
                });
            }
        }
    }
}
