/*
 * Keeps permission-prompt bookkeeping in PrefsStore. It stores request counts for the
 * background-popup and call permissions, and last-request times for those two and for the file
 * permission. All values are stored as decimal strings and read back with a fallback of 0. The
 * public constants are windows in milliseconds for callers to compare against: 48 h is
 * 172,800,000, 2 h is 7,200,000 and 40 h is 144,000,000, each computed within int range and then
 * widened to long.
 */
package app.util2;

public abstract class PermissionRecord {

    //48小时
    public static long twoDaysMillis=48*60*60*1000;
    //2小时
    public static long twoHoursMillis=2*60*60*1000;
    //40小时
    public static long fortyHoursMillis=40*60*60*1000;

    /**
     * 设置通知后台弹出权限请求的次数
     */
    public static void increaseBgPopupTimes(){
        try {
            // Read-then-write: stores the current count plus one, so a missing or unparsable value
            // restarts the count at 1.
            PrefsStore.setString("last_bg_popup_permission_times", String.valueOf(getBgPopupTimes()+1));
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 设置通话权限请求的次数
     */
    public static void increaseCallPermissionTimes(){
        try {
            // Same read-then-write as the popup counter, under its own key.
            PrefsStore.setString("last_call_permission_times", String.valueOf(getCallPermissionTimes()+1));
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 获取通知后台弹出权限请求的次数
     */
    public static int getBgPopupTimes(){
        try {
            // A missing or unparsable value reads as 0; a PrefsStore exception is printed and also
            // gives 0.
            return CommonUtils.parseIntOr(PrefsStore.getString("last_bg_popup_permission_times"), 0);
        } catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取上次弹出通知后台弹出权限请求的时间
     */
    public static long getLastBgPopupTime(){
        try {
            return CommonUtils.parseLongOr(PrefsStore.getString("last_bg_popup_permission_time"),0);
        } catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取上次通话权限请求的时间
     */
    public static long getLastCallPermissionTime(){
        try {
            return CommonUtils.parseLongOr(PrefsStore.getString("last_call_permission_time"),0);
        } catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取通话权限请求的次数
     */
    public static int getCallPermissionTimes(){
        try {
            return CommonUtils.parseIntOr(PrefsStore.getString("last_call_permission_times"), 0);
        } catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取上次文件权限请求的时间
     */
    public static long getLastFilePermissionTime(){
        // Unlike the other accessors, this one and setLastFilePermissionTime have no try/catch, so
        // PrefsStore exceptions reach the caller.
        return CommonUtils.parseLongOr(PrefsStore.getString("last_file_permission_time"),0);
    }

    public static void setLastBgPopupTime(long time){
        try {
            PrefsStore.setString("last_bg_popup_permission_time",String.valueOf(time));
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void setLastCallPermissionTime(long time){
        try {
            PrefsStore.setString("last_call_permission_time",String.valueOf(time));
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void setLastFilePermissionTime(long time){
        PrefsStore.setString("last_file_permission_time",String.valueOf(time));
    }
}
