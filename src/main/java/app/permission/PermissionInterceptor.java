/*
 * Shapes what the user sees around an XXPermissions request. Before the system dialog it may toast
 * a hint; after a denial it passes the result on and, for a permanent denial, shows a dialog
 * leading to the settings screen for those permissions. Both steps use the hint resource chosen at
 * construction, where 0 means no hint text.
 */
package app.permission;

import android.app.Activity;
import android.app.AlertDialog;

import com.hjq.permissions.IPermissionInterceptor;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

import app.util2.ToastUtils;

/**
 * The app's XXPermissions interceptor: while a request runs it shows what the permission is for
 * (the hint text given), and when a permission is denied for good it offers the app's settings.
 */
public class PermissionInterceptor implements IPermissionInterceptor {

    private final int hintResId;

    /**
     * No hint: no toast, and the settings dialog has only its buttons.
     */
    public PermissionInterceptor() {
        this(0);
    }

    public PermissionInterceptor(int hintResId) {
        this.hintResId = hintResId;
    }

    @Override
    public void launchPermissionRequest(Activity activity, List<String> allPermissions, OnPermissionCallback callback) {
        // The toast shows only while some requested permission is still missing.
        if (hintResId != 0 && !XXPermissions.isGranted(activity, allPermissions)) {
            ToastUtils.showRes(hintResId);
        }
        IPermissionInterceptor.super.launchPermissionRequest(activity, allPermissions, callback);
    }

    @Override
    public void deniedPermissionRequest(final Activity activity, List<String> allPermissions, final List<String> deniedPermissions,
                                        boolean doNotAskAgain, OnPermissionCallback callback) {
        // The callback learns of the denial first, whether or not the dialog follows.
        if (callback != null) {
            callback.onDenied(deniedPermissions, doNotAskAgain);
        }
        // The dialog is only for a permanent denial, and only on an activity that is still
        // showing.
        if (!doNotAskAgain || activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (hintResId != 0) {
            builder.setMessage(hintResId);
        }
        // OK opens the settings page for the denied permissions; cancel just closes the dialog.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> XXPermissions.startPermissionActivity(activity, deniedPermissions))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
