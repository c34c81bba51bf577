/*
 * Decides whether the app may show UI from the background and, when it may not, shows a tutorial
 * dialog whose positive button opens the app's permission settings. isBgPopUpEnabled picks a check
 * by VideoHomeApplication.manufacturerId: a reflective app-op query for id 3, a content provider
 * query for id 5, and the overlay permission for id 6. Every check returns true when it throws,
 * and the provider check also returns true when it finds no row. A user is therefore prompted only
 * on an explicit denial. openAppPermissionSettings tries the standard app details page, then a
 * brand page, then the general settings screen.
 */
package app.util2;

import app.util2.Logger;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

import app.dialog.TutorialListDialog;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.synchfun.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public abstract class BgPopUpPermissionHelper {

    /**
     * 检查悬浮窗权限
     */
    public static boolean canDrawOverlays(Context context) {
        try {
            return Settings.canDrawOverlays(context);
        } catch (Exception e) {
            // An exception counts as granted, so the caller does not prompt.
            return true;
        }
    }

    /**
     * vivo 的后台权限，通过权限管理的 ContentProvider 查询
     */
    public static boolean isVivoBgStartAllowed(Context context) {
        String packageName = context.getPackageName();
        String[] selectionArgs = new String[]{packageName};

        Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity");
        // Selects this package's row. A currentstate of 0 means allowed and any other value means
        // denied; for example, a state of 1 returns false.
        try (Cursor cursor = context.getContentResolver().query(uri, null, "pkgname = ?", selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("currentstate");
                if (columnIndex >= 0) {
                    int state = cursor.getInt(columnIndex);
                    return state == 0;
                }
            }
        } catch (Exception ignored) {
        }

        // A null cursor, an empty result, a missing currentstate column or a failed query all end
        // here and count as allowed.
        return true;
    }

    /**
     * 后台弹出权限 反射调用 checkOpNoThrow
     */
    public static boolean isBgPopUpOpAllowed(Context context) {
        try {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int bgPopUpPermissionInt = 10021;

            Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            // checkOpNoThrow(int, int, String) is looked up at runtime and invoked with this op
            // code, the app's uid and its package name.
            int mode = (int) checkOpNoThrowMethod.invoke(appOpsManager, bgPopUpPermissionInt, context.getApplicationInfo().uid, context.getPackageName());

            // Mode 0 is AppOpsManager.MODE_ALLOWED, so modes such as ignored or errored report
            // false.
            return mode == 0;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * 检查是否有后台弹出权限
     */
    public static boolean isBgPopUpEnabled(Context context) {
        try {
            // Ids other than 3, 5 and 6 skip every check and report enabled.
            if (VideoHomeApplication.manufacturerId == 3) {
                return isBgPopUpOpAllowed(context);
            } else if (VideoHomeApplication.manufacturerId == 5) {
                return isVivoBgStartAllowed(context);
            } else if (VideoHomeApplication.manufacturerId == 6) {
                return canDrawOverlays(context);
            } else {
                return true;
            }
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * 引导用户添加后台弹出权限
     */
    public static void promptBgPopUpPermission(Activity activity) {
        try {
            boolean isEnabled = isBgPopUpEnabled(activity);
            Logger.log("sloth checkAllowBgPopUp isEnabled: " + isEnabled);
            // The dialog is built only on a denial; when enabled, the method only logs.
            if (!isEnabled) {
                TutorialListDialog dialog = new TutorialListDialog(activity);
                dialog.showHint(R.string.bg_popup_permission_hint);
                ArrayList<String> tutorialList = new ArrayList<>();
                tutorialList.add("允许后台弹出界面/后台活动/启动Activity权限");

                tutorialList = new ArrayList<>(tutorialList);
                // Outside touches and back presses cannot close it, so the dialog closes only
                // through its buttons.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setTutorials(tutorialList);
                dialog.setCancelable(false);
                dialog.setPositiveText(R.string.dialog_positive_text);
                // The negative and third buttons only dismiss, and only the positive button leads
                // to settings.
                dialog.setNegativeListener((d, which) -> d.dismiss());
                dialog.setThirdListener((d, which) -> d.dismiss());

                dialog.setTitle(activity.getString(R.string.dialog_title));

                // The dialog is dismissed before the settings page is launched from the same
                // activity.
                dialog.setPositiveListener((d, which) -> {
                    d.dismiss();
                    openAppPermissionSettings(activity);
                });

                dialog.show();
            }
        } catch (Exception e) {
            // A failure while checking or building the dialog only prints a stack trace, with no
            // retry.
            e.printStackTrace();
        }
    }

    /**
     * 打开应用详情页，失败时尝试厂商权限页
     */
    public static void openAppPermissionSettings(Activity activity) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivity(intent);
        } catch (Exception e) {
            // Reached only when the details page fails to launch. A manufacturer that matches none
            // of the brands below opens nothing.
            String brand = android.os.Build.MANUFACTURER.toLowerCase();
            try {
                if (brand.contains("huawei")) {
                    Intent intent = new Intent();
                    intent.setClassName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
                    activity.startActivity(intent);
                } else if (brand.contains("xiaomi")) {
                    Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                    // The brand pages read the package name from extras with different keys,
                    // "extra_pkgname" here and "packagename" below.
                    intent.putExtra("extra_pkgname", activity.getPackageName());
                    activity.startActivity(intent);
                } else if (brand.contains("oppo")) {
                    Intent intent = new Intent();
                    intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.permission.PermissionManagerActivity");
                    activity.startActivity(intent);
                } else if (brand.contains("vivo")) {
                    Intent intent = new Intent();
                    intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
                    intent.putExtra("packagename", activity.getPackageName());
                    activity.startActivity(intent);
                }
            } catch (Exception e1) {
                // Used only when the brand-specific page also fails to launch.
                activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        }
    }
}
