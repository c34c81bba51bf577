/*
 * Finds the current process name by trying four sources in turn and keeping the first non-empty
 * answer in a static field. The sources are Application.getProcessName on API 28 and later, a
 * reflective call to ActivityThread.currentProcessName, the first argument in /proc/self/cmdline,
 * and finally the ActivityManager entry whose pid matches this process. Only the last source needs
 * a Context.
 */
package app.util2;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;

public abstract class ProcessNames {
    /**
     * An empty or null value is not treated as cached, so a failed lookup runs all sources again
     * on the next call.
     */
    private static String cachedProcessName;

    public static String getProcessName(Context context) {
        if (!CommonUtils.isEmptyText(cachedProcessName)) {
            return cachedProcessName;
        }
        cachedProcessName = getApplicationProcessName();
        if (!CommonUtils.isEmptyText(cachedProcessName)) {
            return cachedProcessName;
        }
        cachedProcessName = getProcessNameReflect();
        if (!CommonUtils.isEmptyText(cachedProcessName)) {
            return cachedProcessName;
        }
        cachedProcessName = readProcessNameFromCmdline();
        if (!CommonUtils.isEmptyText(cachedProcessName)) {
            return cachedProcessName;
        }
        // Whatever this last source returns, null included, is both stored and returned.
        cachedProcessName = getRunningProcessName(context);
        return cachedProcessName;
    }

    public static String getRunningProcessName(Context context) {
        // A null context, a missing service, a null process list or no pid match all give null.
        if (context == null) return null;

        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);

        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    if (appProcess.pid == pid) {
                        return appProcess.processName;
                    }
                }
            }
        }
        return null;
    }

    public static String getProcessNameReflect() {
        String processName = null;
        try {
            ClassLoader tClassLoader = Application.class.getClassLoader();
            Class<?> tClass = Class.forName("android.app.ActivityThread", false, tClassLoader);
            // The class and method are looked up by name at run time. Any failure, including their
            // absence, is caught and yields null.
            Method method = tClass.getDeclaredMethod("currentProcessName");
            method.setAccessible(true);
            Object tObject = method.invoke(null);
            if (tObject instanceof String) {
                processName = (String) tObject;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return processName;
    }

    public static String getApplicationProcessName() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Application.getProcessName() : null;
    }

    public static String readProcessNameFromCmdline() {
        InputStream is = null;
        try {
            is = new FileInputStream("/proc/self/cmdline");
            byte[] buffer = new byte[256];
            int len = 0;
            int b;
            // read returns 0 at the NUL byte ending the first argument and -1 at end of file, and
            // either stops the loop. At most 256 bytes are kept. For example, bytes
            // "app:remote\0--flag" give "app:remote".
            while ((b = is.read()) > 0 && len < buffer.length) {
                buffer[len++] = (byte) b;
            }
            // An empty file gives null rather than an empty string.
            if (len > 0) {
                String s = new String(buffer, 0, len, "UTF-8");
                return s;
            }
        } catch (Exception e) {
            // 读取失败时返回 null
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
