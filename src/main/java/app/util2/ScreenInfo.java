/*
 * Holds screen sizes in static fields that init fills from the display metrics. register keeps
 * them current by re-running init on every configuration-change broadcast until unregister removes
 * the receiver. The fields stay 0 until init runs, except maxVideoSize. The remaining methods are
 * independent helpers: system bar heights, orientation, the overlay permission page, a
 * running-service check, the manifest channel, version checks against the installed package, and
 * starting a market page or an APK install.
 */
package app.util2;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.List;

/**
 * Screen size and device facts read once at start (init), plus app-version, market, overlay and
 * service helpers.
 */
public abstract class ScreenInfo {

    /** Short and long edge of the screen in px (the app runs in portrait). */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Same value as screenWidth, written together with it by init; height mirrors screenHeight,
     * and SCREEN_WIDTH and displayWidth mirror screenWidth too.
     */
    public static int width;
    public static int height;
    public static int SCREEN_WIDTH;
    public static int displayWidth;
    /** Side of the square video area: the screen width. */
    public static int size;
    /** Long and short screen edge: the largest bitmap edges worth decoding. */
    public static int maxEdge;
    public static int maxEdgeOther;
    /** Longest edge a produced video gets (720p). */
    public static int maxVideoSize = 1280;
    public static final int sdkInt = Build.VERSION.SDK_INT;
    public static final int sdkVersion = Build.VERSION.SDK_INT;

    /**
     * The one registered configuration receiver, or null when there is none; register and
     * unregister change it under the class lock.
     */
    private static BroadcastReceiver configReceiver;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        // Min and max make the fields independent of orientation: 1080x2340 and 2340x1080 both
        // give screenWidth 1080 and screenHeight 2340.
        screenWidth = Math.min(w, h);
        screenHeight = Math.max(w, h);
        width = screenWidth;
        height = screenHeight;
        SCREEN_WIDTH = screenWidth;
        displayWidth = screenWidth;
        size = screenWidth;
        maxEdge = screenHeight;
        maxEdgeOther = screenWidth;
    }

    /**
     * Keeps the sizes current while the context lives (configuration changes).
     */
    public static synchronized void register(Context context) {
        // A call while a receiver is registered does nothing, so the receiver is never registered
        // twice.
        if (configReceiver != null) {
            return;
        }
        // The callback captures the application context when there is one, so later init calls do
        // not depend on the caller's context.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        configReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                init(app);
            }
        };
        context.registerReceiver(configReceiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
    }

    public static synchronized void unregister(Context context) {
        if (configReceiver == null) {
            return;
        }
        // A failed removal, such as one on a context the receiver was never registered with, is
        // only logged; the field is still cleared so a later register can install a new receiver.
        try {
            context.unregisterReceiver(configReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        configReceiver = null;
    }

    public static int getStatusBarHeight(Context context) {
        // The platform dimension is looked up by name; getIdentifier returns 0 when it is not
        // defined, and the method then returns 0 instead of throwing.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getNavigationBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getScreenHeight(Context context) {
        // Reads the current metrics, so unlike screenHeight this follows the orientation.
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The activity's orientation (Configuration.ORIENTATION_*; 2 = landscape). */
    public static int getRotation(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }

    public static boolean canDrawOverlays(Context context) {
        return Settings.canDrawOverlays(context);
    }

    public static void openOverlaySettings(Context context) {
        // The package: Uri opens the permission page for this app rather than the list of all
        // apps.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        // Starting an activity from a context that is not an activity needs the new-task flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for the whole list, so no running service is cut off before the
        // name check.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (info.service != null && serviceClass.getName().equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The distribution channel from the manifest meta-data "UMENG_CHANNEL" ("" without one). */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // Bundle.get returns the type the manifest value was parsed into, so a purely
                // numeric channel arrives as a number and String.valueOf turns it back into text.
                Object channel = info.metaData.get("UMENG_CHANNEL");
                if (channel != null) {
                    return String.valueOf(channel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getVersionName(Context context) {
        try {
            // Any failure gives "" rather than null, which compareVersions reads as version 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Compares dotted versions part by part ("1.10" is after "1.9"); a missing or non-numeric part
     * counts as 0.
     */
    private static int compareVersions(String a, String b) {
        // A null version becomes an empty part list, so each of its parts compares as 0.
        String[] pa = a == null ? new String[0] : a.trim().split("\\.");
        String[] pb = b == null ? new String[0] : b.trim().split("\\.");
        // Runs to the longer list and pads the shorter with 0: "2.3" against "2.3.1" compares 0
        // with 1 at the third part and returns -1, while "2.3" and "2.3.0" are equal.
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // Non-digit characters are stripped first, so the part "10-beta" is read as 10.
            int va = i < pa.length ? CommonUtils.parseIntOr(pa[i].replaceAll("\\D", ""), 0) : 0;
            int vb = i < pb.length ? CommonUtils.parseIntOr(pb[i].replaceAll("\\D", ""), 0) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    /** version is later than base. */
    public static boolean isVersionAfter(String base, String version) {
        // The arguments go in swapped order: isVersionAfter("1.9", "1.10") calls
        // compareVersions("1.10", "1.9"), which returns 1, so the result is true.
        return compareVersions(version, base) > 0;
    }

    /** version is later than the installed one. */
    public static boolean isNewVersion(Context context, String version) {
        // When the installed name cannot be read the base is "", so any version with a nonzero
        // part counts as new.
        return isVersionAfter(getVersionName(context), version);
    }

    /** version code is later than base. */
    public static boolean isVersionAfter(int base, int version) {
        return version > base;
    }

    /** version code is later than the installed one. */
    public static boolean isNewVersion(Context context, int version) {
        try {
            // Any failure reading the installed code returns false, so no update is reported.
            return isVersionAfter((int) context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode(), version);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasNewVersion(Context context, String version) {
        return isNewVersion(context, version);
    }

    /**
     * Opens the package in an app market (market:// link, a given market app first), else its web
     * page.
     */
    public static void openMarket(Context context, String packageName, String marketPackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // With a market package given, only that app may handle the link; if it is not installed
        // the start fails and the web page below is tried.
        if (CommonUtils.isNotEmptyText(marketPackage)) {
            intent.setPackage(marketPackage);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The store's web page, opened by whatever app handles https links.
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            if (!(context instanceof Activity)) {
                web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(web);
            } catch (ActivityNotFoundException ignored) {
                ToastUtils.show("No app market found");
            }
        }
    }

    public static void openAppMarket(Context context, String packageName, String marketPackage) {
        openMarket(context, packageName, marketPackage);
    }

    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // From Android N on, a file: Uri handed to another app is rejected, so the file goes
        // through the app's FileProvider with a temporary read grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Needs a FileProvider "<package>.fileprovider" in the manifest.
            uri = androidx.core.content.FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The new-task flag is added here for every context, activity or not.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
