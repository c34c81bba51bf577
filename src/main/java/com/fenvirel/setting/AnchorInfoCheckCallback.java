/*
 * Handles the reply to the anchor info check that EditUserSignActivity starts, and decides whether
 * the signature field may be edited. The decrypted model is stored on the activity's checkModel
 * field. The UI changes are then posted through BitmapUtil.runOnWorker. A failed request or a null
 * model locks the field and shows the Op toast. A model that allows changes re-enables the field
 * and may prefix the hint with the pending intro.
 */
package com.fenvirel.setting;

import app.util2.Logger;

import com.cyvirex.security.SecurityUtils;
import com.fenvirel.setting.model.AnchorInfoCheckModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;

import app.util2.BitmapUtil;

class AnchorInfoCheckCallback implements ApiRequest.RequestCallback2 {


    /**
     * The callback reads and writes the activity's package-private signEditText, hintView and
     * checkModel, so the activity must assign the views before this request is executed.
     */
    final EditUserSignActivity activity;

    AnchorInfoCheckCallback(EditUserSignActivity activity) {
        this.activity = activity;
    }

    @Override
    public void requestFailed(ApiRequest request, int requestCode, String msg) {
        BitmapUtil.runOnWorker(() -> {
            activity.signEditText.setFocusable(false);
            activity.signEditText.setFocusableInTouchMode(false);
            BitmapUtil.showToastResId(R.string.Op);
        });

    }

    @Override
    public void requestFinished(ApiRequest request) {
        // A null result here takes the same locked path as a failed request.
        activity.checkModel = (AnchorInfoCheckModel) request.decryptModel(SecurityUtils.getBaseOneKey());
        if (activity.checkModel != null) {
            Logger.info("kestrel  getAnchorInfoCheck  checkModel: " + activity.checkModel.getUser_id() + " status: " + activity.checkModel.getNew_headicon());
            BitmapUtil.runOnWorker(() -> {

                if (activity.checkModel.canModifyInfo(3)) {
                    activity.signEditText.setFocusableInTouchMode(true);
                    activity.signEditText.setFocusable(true);
                    activity.signEditText.requestFocus();
                    // Only intro status 1 or 3 changes the hint; any other status keeps the hint
                    // that onCreate set.
                    if (activity.checkModel.getIntro_status() == 1) {
                        activity.hintView.setText(activity.getString(R.string.pq) + ": " + activity.checkModel.getNew_intro());
                    } else if (activity.checkModel.getIntro_status() == 3) {
                        activity.hintView.setText(activity.getString(R.string.Qp) + ": " + activity.checkModel.getNew_intro());
                    }

                } else {
                    activity.signEditText.setFocusable(false);
                    activity.signEditText.setFocusableInTouchMode(false);
                    // The hint reads as the day count returned for argument 3 followed by the Rp
                    // string, with no separator added.
                    activity.hintView.setText(activity.checkModel.gainNextModifyDays(3) + activity.getString(R.string.Rp));
                }

            });

        } else {
            BitmapUtil.runOnWorker(() -> {
                activity.signEditText.setFocusable(false);
                activity.signEditText.setFocusableInTouchMode(false);
                BitmapUtil.showToastResId(R.string.Op);
            });
        }
    }
}
