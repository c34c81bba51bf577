/*
 * Stand-in for XXPermissions (com.hjq.permissions, not on Maven Central). A request asks the
 * system whether each permission is held (runtime permissions: checkSelfPermission; overlay:
 * Settings.canDrawOverlays; battery: PowerManager) and answers the callback through the
 * interceptor: granted ones to onGranted, the others to onDenied. The system prompt itself is the
 * device's: the answer is what the system says is granted.
 */
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {

    private static IPermissionInterceptor defaultInterceptor;

    private final Context context;
    private final List<String> permissions = new ArrayList<>();
    private IPermissionInterceptor interceptor;

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public static XXPermissions with(Fragment fragment) {
        return new XXPermissions(fragment.getActivity());
    }

    public static void setInterceptor(IPermissionInterceptor interceptor) {
        defaultInterceptor = interceptor;
    }

    public XXPermissions permission(String... names) {
        permissions.addAll(Arrays.asList(names));
        return this;
    }

    public XXPermissions permission(List<String> names) {
        permissions.addAll(names);
        return this;
    }

    public XXPermissions interceptor(IPermissionInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    public void request(OnPermissionCallback callback) {
        IPermissionInterceptor i = interceptor != null ? interceptor
                : defaultInterceptor != null ? defaultInterceptor : new IPermissionInterceptor() { };
        Activity activity = activity(context);
        if (isGranted(context, permissions)) {
            i.grantedPermissionRequest(activity, permissions, new ArrayList<>(permissions), true, callback);
            i.finishPermissionRequest(activity, permissions, true, callback);
            return;
        }
        i.launchPermissionRequest(activity, new ArrayList<>(permissions), callback);
    }

    /**
     * Where XXPermissions asks the user and reports the answer, this only reads each permission's
     * current state, and it always passes doNotAskAgain as false instead of working out whether a
     * denial is permanent.
     */
    static void requestNow(Activity activity, List<String> all, IPermissionInterceptor i, OnPermissionCallback callback) {
        Context context = activity;
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String p : all) {
            (isGranted(context, p) ? granted : denied).add(p);
        }
        if (!granted.isEmpty()) {
            i.grantedPermissionRequest(activity, all, granted, denied.isEmpty(), callback);
        }
        if (!denied.isEmpty()) {
            i.deniedPermissionRequest(activity, all, denied, false, callback);
        }
        i.finishPermissionRequest(activity, all, false, callback);
    }

    public static boolean isGranted(Context context, String... names) {
        return isGranted(context, Arrays.asList(names));
    }

    public static boolean isGranted(Context context, List<String> names) {
        for (String p : names) {
            if (!isGranted(context, p)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only the overlay and battery names get their own check; XXPermissions also checks other
     * special permissions its own way, which here all go to checkSelfPermission.
     */
    private static boolean isGranted(Context context, String p) {
        if (Permission.SYSTEM_ALERT_WINDOW.equals(p)) {
            return Settings.canDrawOverlays(context);
        }
        if (Permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS.equals(p)) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName());
        }
        return context.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED;
    }

    public static void startPermissionActivity(Context context) {
        startPermissionActivity(context, new ArrayList<>());
    }

    public static void startPermissionActivity(Context context, String... names) {
        startPermissionActivity(context, Arrays.asList(names));
    }

    /**
     * XXPermissions picks a settings page to suit the permissions; this opens the overlay page
     * only for a lone SYSTEM_ALERT_WINDOW and the app details page otherwise.
     */
    public static void startPermissionActivity(Context context, List<String> names) {
        Intent intent;
        if (names.size() == 1 && Permission.SYSTEM_ALERT_WINDOW.equals(names.get(0))) {
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        }
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startPermissionActivity(Fragment fragment, List<String> names) {
        startPermissionActivity(fragment.getActivity(), names);
    }

    private static Activity activity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
