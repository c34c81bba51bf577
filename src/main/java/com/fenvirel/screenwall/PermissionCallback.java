/*
 * Handles the result of the microphone permission request made by SSPushWallActivity's record
 * button. When the permission is granted, it checks the activity's current content and rule fields
 * in order and stops with a toast at the first check that fails. If all checks pass, it either
 * calls pushToWall or asks the user to go through anchor certification. When the permission is
 * denied, it either sends the user to the permission settings or shows a toast.
 */
package com.fenvirel.screenwall;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.fenvirel.synchfun.R;

import java.util.List;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.DialogUtils;
import app.util2.ToastUtils;

class PermissionCallback implements OnPermissionCallback {

	/**
	 * The activity's package-private fields are read directly, so the checks see whatever values
	 * the dialogs and the rule fetch last stored there.
	 */
	final SSPushWallActivity owner;

	PermissionCallback(final SSPushWallActivity owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onGranted(final List<String> permissions, final boolean all) {
		BitmapUtil.runOnWorker(() -> {
		// With no content selected, the whole check is skipped without any message.
		if (owner.currentContent != null) {
            if (owner.anchorState == 3) {
                ToastUtils.showToast(owner.getString(R.string.Ak));
            } else {
                // A zero price blocks only the mode that uses that price: mode 2 needs startPrice
                // and mode 3 needs renewPrice.
                if ((owner.pushType == 2 && owner.startPrice == 0) || (owner.pushType == 3 && owner.renewPrice == 0)) {
                    ToastUtils.showToast(R.string.Xe);
                    return;
                }
                if ((owner.pushType == 1 || owner.pushType == 2) && owner.synchDuration == 0) {
                    ToastUtils.showToast(R.string.Ye);
                    return;
                }
                if (owner.pushType == 1 && owner.auctionDuration == 0) {
                    ToastUtils.showToast(R.string.af);
                    return;
                }
                final String desc = owner.descriptionInput.getEditableText().toString();
                if (CommonUtils.isEmptyText(desc)) {
                    ToastUtils.showToast(R.string.Ze);
                    return;
                }

                // Modes 4 and 5 push regardless of certification; other modes push only when
                // anchorState is 1 and otherwise get the certification prompt.
                if (owner.pushType == 4 || owner.pushType == 5 || owner.anchorState == 1) {
                    owner.pushToWall(owner.currentContent.getId(), desc, owner.pushType, owner.synchDuration, owner.startPrice, owner.renewPrice, owner.auctionDuration, owner.maxMember);
                } else {
                    DialogUtils.showMessageWithTitleDialog(owner, owner.getString(R.string.tk), owner.getString(R.string.uk), new AnchorCertClickListener(PermissionCallback.this));
                }
            }

		}

		});
	}

	@Override
	public void onDenied(final List<String> permissions, final boolean never) {
		// When never is true, the permission settings screen is opened so the user can grant
		// access there; otherwise a toast reports the refusal.
		if (never) {
			XXPermissions.startPermissionActivity(owner, permissions);
		} else {
			ToastUtils.showToast(R.string.u9);
		}
	}
}
