/*
 * Spaces out login and SMS attempts by more than a minute. Each last-attempt time is kept in a
 * static field backed by a PrefsStore string. The load methods read the stored string only while
 * the field is still 0, and the record methods update both the field and the string.
 */
package app.util2;

public abstract class RequestThrottle {

    public static long lastLoginTime = 0;

    private static long loadLastLoginTime() {
        // A stored value that is empty or parses to 0 leaves the field at 0, so the store is read
        // again on every check.
        if (lastLoginTime > 0) {
            return lastLoginTime;
        }
        String _lastLoginTime = PrefsStore.getString("last_login_time_prefix", "");
        if (CommonUtils.isNotEmptyText(_lastLoginTime)) {
            lastLoginTime = CommonUtils.parseLongOr(_lastLoginTime, 0);
        }
        return lastLoginTime;
    }

    public static long lastSmsTime = 0;

    private static long loadLastSmsTime() {
        if (lastSmsTime > 0) {
            return lastSmsTime;
        }
        String _lastSmsTime = PrefsStore.getString("last_sms_time_prefix", "");
        if (CommonUtils.isNotEmptyText(_lastSmsTime)) {
            lastSmsTime = CommonUtils.parseLongOr(_lastSmsTime, 0);
        }
        return lastSmsTime;
    }

    /**
     * 60 秒内不允许再登录
     */
    public static boolean isLoginThrottled() {
        // Throttled while at most 60,000 ms have passed. For example, after recording at T, a
        // check at T+60,000 returns true and one at T+60,001 returns false. With nothing recorded
        // the time is 0, so the check returns false.
        return System.currentTimeMillis() - loadLastLoginTime() <= 60000;
    }

    /**
     * 60 秒内不允许再发送短信
     */
    public static boolean isSmsThrottled() {
        // Applies the same 60,000 ms rule to the SMS time.
        return System.currentTimeMillis() - loadLastSmsTime() <= 60000;
    }

    public static void recordLogin() {
        lastLoginTime = System.currentTimeMillis();
        PrefsStore.putString("last_login_time_prefix", "" + lastLoginTime);
    }

    public static void recordSms() {
        lastSmsTime = System.currentTimeMillis();
        PrefsStore.putString("last_sms_time_prefix", "" + lastSmsTime);
    }
}
