/*
 * Checks whether the app may post notifications and, when it may not, sometimes asks the user to
 * turn them on. isNotificationEnabled combines the AndroidX check with a reflective per-package
 * query. promptNotificationPermission relies on it, limits how often the dialog appears through a
 * count and a timestamp stored in ImDbOpera, then requests POST_NOTIFICATIONS through
 * XXPermissions and opens the system notification settings page.
 */
package app.util2;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.synchfun.R;
import app.permission.PermissionInterceptor;

import java.lang.reflect.Method;
import java.util.List;

public abstract class NotificationPermissionHelper {

    public static boolean isNotificationEnabled(Context context) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        boolean enabled = manager.areNotificationsEnabled();
        // The reflective query runs only when the AndroidX check reports enabled, so either check
        // can report disabled.
        if (!enabled){
            return enabled;
        }
        enabled = checkNotificationEnabledReflect(context);
        return enabled;
    }

    public static void promptNotificationPermission(final Context context) {
        boolean isEnable = isNotificationEnabled(context);
        if (!isEnable) {
            int times = ImDbOpera.getInstance().getNotificationTimes();
            boolean timesEnable = false;
            // A dialog is shown only while fewer than 21 prompts are recorded and at least an hour
            // has passed since the last one; e.g. 20 earlier prompts with the last one 59 minutes
            // ago show nothing.
            if (times <= 20) {
                long time = System.currentTimeMillis() - ImDbOpera.getInstance().getNotificationTime();
                if (time >= 1000 * 60 * 60) {
                    timesEnable = true;
                }

            }
            if (timesEnable){

                DialogUtils.showCustomButtonDialog(context, context.getString(R.string.notification_dialog_title),context.getString(R.string.notification_dialog_message),context.getString(R.string.notification_dialog_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        XXPermissions.with(context)
                                .permission("android.permission.POST_NOTIFICATIONS")
                                .interceptor(new PermissionInterceptor(R.string.notification_permission_description))
                                .request(new OnPermissionCallback() {

                                    @Override
                                    public void onGranted(List<String> permissions, boolean all) {
                                        // A partial grant returns without opening settings; a full
                                        // grant and a denial both lead to the settings page.
                                        if (!all){
                                            return;
                                        }
                                       openNotificationSettings(context);
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions, boolean never) {

                                        openNotificationSettings(context);

                                    }
                                });


                    }
                });

                // The count and time are recorded when the dialog is shown, whatever the user
                // picks next, so dismissing it still uses up a prompt.
                ImDbOpera.getInstance().updateNotificationTimes(times + 1);
                ImDbOpera.getInstance().updateNotificationTime(System.currentTimeMillis());

            }



        }
    }


    /**
     * 反射检查通知权限
     *
     * @param context 上下文对象
     * @return 是否开启通知权限
     */
    private static boolean checkNotificationEnabledReflect(final Context context) {
        // The package name and uid are the two arguments of areNotificationsEnabledForPackage,
        // passed in this order to invoke below.
        final Object[] args = {context.getApplicationContext().getPackageName(), context.getApplicationInfo().uid};
        try {
            // 获取NotificationManager类的Class对象
            final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            final Class<? extends NotificationManager> mNotificationManagerCls = mNotificationManager.getClass();
            // 获取getService()方法并反射调用，以获取INotificationManager类的Class对象
            final Method getService = mNotificationManagerCls.getDeclaredMethod("getService");
            // setAccessible lets the invoke go ahead even when the method is not public.
            getService.setAccessible(true);
            final Object iNotificationManager = getService.invoke(mNotificationManager);
            // 获取areNotificationsEnabledForPackage()方法并反射调用
            final Method areNotificationsEnabled = iNotificationManager.getClass()
                    .getDeclaredMethod("areNotificationsEnabledForPackage", String.class, int.class);
            areNotificationsEnabled.setAccessible(true);
            return (boolean) areNotificationsEnabled.invoke(iNotificationManager, args);
        } catch (final Exception e) {
            e.printStackTrace();
            // Any reflection failure counts as enabled, so isNotificationEnabled then rests on the
            // AndroidX result alone.
            return true;
        }
    }

    public static void openNotificationSettings(Context context) {
        try {
            Intent intent = new Intent();
            // Opens this app's notification settings page; if it cannot be started, for instance
            // when no activity matches, the exception is only printed.
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
