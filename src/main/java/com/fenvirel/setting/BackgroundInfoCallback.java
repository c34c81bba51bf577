/*
 * Handles the reply to the anchor-info check for the background editor and writes the outcome into
 * the owning EditUserBackgroundActivity. The response is decrypted into an AnchorInfoCheckModel
 * and stored on the activity. Then, inside BitmapUtil.runOnWorker, it sets canChangeBackground,
 * which the activity's click handler checks, and the status text. A failed request or a null
 * decryption leaves changes disabled and shows the same toast.
 */
package com.fenvirel.setting;

import com.cyvirex.security.SecurityUtils;
import com.fenvirel.setting.model.AnchorInfoCheckModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;

import app.util2.BitmapUtil;

class BackgroundInfoCallback implements ApiRequest.RequestCallback2 {
    final EditUserBackgroundActivity owner;

    BackgroundInfoCallback(EditUserBackgroundActivity owner) {
        this.owner = owner;
    }

    @Override
    public void requestFailed(ApiRequest request, int i, String s) {
        BitmapUtil.runOnWorker(() -> {
            owner.canChangeBackground = false;
            BitmapUtil.showToastResId(R.string.Op);
        });
    }

    @Override
    public void requestFinished(ApiRequest request) {
        // The field is assigned before the null check, so the activity holds whatever decryption
        // yields, null included. The lambdas below read the field again rather than a captured
        // local.
        owner.anchorInfo = (AnchorInfoCheckModel) request.decryptModel(SecurityUtils.getBaseOneKey());
        if (owner.anchorInfo != null) {
            BitmapUtil.runOnWorker(() -> {
                // Code 4 is the same "type" value that the activity's modifyAnchorInfo sends, so
                // this check and the later change request refer to the same kind of info.
                if (owner.anchorInfo.canModifyInfo(4)) {
                    owner.canChangeBackground = true;
                    owner.statusText.setText(R.string.Zp);
                    if (owner.anchorInfo.getBg_status() == 1) {
                        owner.statusText.setText(R.string.Yp);
                        owner.newBackgroundImage.setImageUrl(owner.anchorInfo.getNew_bg());
                    } else if (owner.anchorInfo.getBg_status() == 3) {
                        owner.statusText.setText(R.string.Qp);
                    }
                } else {
                    owner.canChangeBackground = false;
                    owner.statusText.setText(owner.anchorInfo.gainNextModifyDays(4) + owner.getString(R.string.Rp));
                }
            });
        } else {
            BitmapUtil.runOnWorker(() -> {
                owner.canChangeBackground = false;
                BitmapUtil.showToastResId(R.string.Op);
            });
        }
    }
}
