/*
 * Applies the anchor-info check reply to EditUserNameActivity, deciding whether the nickname input
 * may be edited. The decrypted AnchorInfoCheckModel is stored on the activity, and all view
 * changes run through BitmapUtil.runOnWorker. When editing is allowed, focus is enabled and, for
 * status 1 or 3, a hint with the pending new nickname is shown. Otherwise the input is locked, the
 * days until the next change are shown, and the speed-up option appears if its price is positive.
 * A failed request or null decryption locks the input and shows a toast.
 */
package com.fenvirel.setting;

import android.view.View;

import com.cyvirex.security.SecurityUtils;
import com.fenvirel.setting.model.AnchorInfoCheckModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;

import app.util2.BitmapUtil;

class NicknameInfoCallback implements ApiRequest.RequestCallback2 {
    final EditUserNameActivity owner;

    NicknameInfoCallback(EditUserNameActivity owner) {
        this.owner = owner;
    }

    @Override
    public void requestFailed(ApiRequest request, int i, String s) {
        BitmapUtil.runOnWorker(() -> {
            owner.nicknameInput.setFocusable(false);
            owner.nicknameInput.setFocusableInTouchMode(false);
            BitmapUtil.showToastResId(R.string.Op);
        });
    }

    @Override
    public void requestFinished(ApiRequest request) {
        // The value is stored before the null check, so anchorInfo may be null on the activity.
        // The speed-up click handler checks for this before reading the price.
        owner.anchorInfo = (AnchorInfoCheckModel) request.decryptModel(SecurityUtils.getBaseOneKey());
        if (owner.anchorInfo != null) {
            BitmapUtil.runOnWorker(() -> {
                // Code 1 matches the reset type sent by resetNicknameStatus.
                if (owner.anchorInfo.canModifyInfo(1)) {
                    owner.nicknameInput.setFocusableInTouchMode(true);
                    owner.nicknameInput.setFocusable(true);
                    owner.nicknameInput.requestFocus();
                    if (owner.anchorInfo.getNickname_status() == 1) {
                        owner.hintText.setText(owner.getString(R.string.pq) + ": " + owner.anchorInfo.getNew_nickname());
                    } else if (owner.anchorInfo.getNickname_status() == 3) {
                        owner.hintText.setText(owner.getString(R.string.Qp) + ": " + owner.anchorInfo.getNew_nickname());
                    }
                } else {
                    owner.nicknameInput.setFocusable(false);
                    owner.nicknameInput.setFocusableInTouchMode(false);
                    owner.hintText.setText(owner.anchorInfo.gainNextModifyDays(1) + owner.getString(R.string.Rp));
                    // The speed-up row stays hidden at a price of zero or less. For example, a
                    // price of 30 shows "30" followed by R.string.Sp and reveals the row.
                    if (owner.anchorInfo.getNickname_price() > 0) {
                        owner.priceText.setText(owner.anchorInfo.getNickname_price() + owner.getString(R.string.Sp));
                        owner.speedUpLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            BitmapUtil.runOnWorker(() -> {
                owner.nicknameInput.setFocusable(false);
                owner.nicknameInput.setFocusableInTouchMode(false);
                BitmapUtil.showToastResId(R.string.Op);
            });
        }
    }
}
