/*
 * Handles the reply to the anchor info check sent by EditUserAvatarActivity.loadAnchorInfo. A
 * finished request is decrypted into an AnchorInfoCheckModel and stored on the activity. Through
 * BitmapUtil.runOnWorker, the model's type-2 fields then set canModifyAvatar, the status text, the
 * pending avatar preview and the paid-unlock layout. A failed request, or a decrypt that yields
 * null, clears canModifyAvatar and shows the Op toast, so the avatar edit view ignores taps.
 */
package com.fenvirel.setting;

import android.view.View;

import com.cyvirex.security.SecurityUtils;
import com.fenvirel.setting.model.AnchorInfoCheckModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;

import app.util2.BitmapUtil;

class AnchorInfoCallback implements ApiRequest.RequestCallback2 {

    final private EditUserAvatarActivity activity;

    AnchorInfoCallback(EditUserAvatarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void requestFailed(ApiRequest apiRequest, int errorType, String error) {
        BitmapUtil.runOnWorker(() -> {
            activity.canModifyAvatar = false;
            BitmapUtil.showToastResId(R.string.Op);
        });
    }

    @Override
    public void requestFinished(ApiRequest apiRequest) {
        // The model is stored before the null check, so a null decrypt leaves anchorInfo null, and
        // the charge dialog later opens without an amount.
        activity.anchorInfo = (AnchorInfoCheckModel) apiRequest.decryptModel(SecurityUtils.getBaseOneKey());
        if (activity.anchorInfo != null) {
            BitmapUtil.runOnWorker(() -> {
                // Type 2 is the avatar, the same type value that submitAvatarChange and
                // resetHeadiconStatus send.
                if (activity.anchorInfo.canModifyInfo(2)) {
                    activity.canModifyAvatar = true;
                    activity.statusText.setText(R.string.Tp);
                    // Status 1 shows the pending new head icon in the edit view, and status 3 only
                    // swaps the text. Any other status keeps the Tp text set just above.
                    if (activity.anchorInfo.getHeadicon_status() == 1) {
                        activity.statusText.setText(R.string.Pp);
                        activity.avatarEditView.setImageUrl(activity.anchorInfo.getNew_headicon());
                    } else if (activity.anchorInfo.getHeadicon_status() == 3) {
                        activity.statusText.setText(R.string.Qp);
                    }
                } else {
                    activity.canModifyAvatar = false;
                    activity.statusText.setText(activity.anchorInfo.gainNextModifyDays(2) + activity.getString(R.string.Rp));
                    // The paid-unlock layout appears only for a positive price; a price of 0
                    // leaves it GONE, as onCreate set it.
                    if (activity.anchorInfo.getAvatar_price() > 0) {
                        activity.priceText.setText(activity.anchorInfo.getAvatar_price() + activity.getString(R.string.Sp));
                        activity.checkLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            BitmapUtil.runOnWorker(() -> {
                activity.canModifyAvatar = false;
                BitmapUtil.showToastResId(R.string.Op);
            });
        }
    }
}
