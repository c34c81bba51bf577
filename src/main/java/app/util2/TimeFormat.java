/*
 * Static helpers that turn epoch milliseconds or second counts into day ranges, boolean day tests
 * and display strings, all in the device's default time zone. isToday and isYesterday rebuild
 * their range from todayRange or yesterdayRange on every call, so nothing is cached across
 * midnight. formatTime routes ten-digit values through normalizeMillis so second-based timestamps
 * are scaled to milliseconds first. formatSmartTime combines isToday, isYesterday and
 * AppConfig.languageType to pick a pattern. Each formatter builds a new SimpleDateFormat per call.
 */
package app.util2;

import app.crypto.LongPair;
import com.fenvirel.base.AppConfig;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.synchfun.R;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class TimeFormat {

    public static int currentHour(){
        final String HOUR_FORMAT = "HH";
        SimpleDateFormat format = new SimpleDateFormat(HOUR_FORMAT);;
        Timestamp timestamp=new Timestamp(System.currentTimeMillis());
        String time=format.format(timestamp);
        // The "HH" pattern yields a 24-hour value from "00" to "23", so the parsed result is
        // expected to lie in 0..23.
        return CommonUtils.parseInt(time);
    }

    public static String currentDate(){
        final String HOUR_FORMAT = "yyyyMMdd";
        SimpleDateFormat format = new SimpleDateFormat(HOUR_FORMAT);;
        Timestamp timestamp=new Timestamp(System.currentTimeMillis());
        String time=format.format(timestamp);
        return time;
    }

    public static String currentYearMonth(){
        final String HOUR_FORMAT = "yyyyMM";
        SimpleDateFormat format = new SimpleDateFormat(HOUR_FORMAT);;
        Timestamp timestamp=new Timestamp(System.currentTimeMillis());
        String time=format.format(timestamp);
        return time;
    }

    /**
     * Returns local midnight and 23:59:59.999 of the current day as first and second, both
     * inclusive, so a day spans 86,399,999 ms apart on a normal day.
     */
    public static LongPair todayRange(){
        Calendar todayStart = Calendar.getInstance();
        todayStart.set(Calendar.HOUR_OF_DAY, 0);
        todayStart.set(Calendar.MINUTE, 0);
        todayStart.set(Calendar.SECOND, 0);
        todayStart.set(Calendar.MILLISECOND, 0);
        long begin=todayStart.getTime().getTime();
        Calendar todayEnd = Calendar.getInstance();
        todayEnd.set(Calendar.HOUR_OF_DAY, 23);
        todayEnd.set(Calendar.MINUTE, 59);
        todayEnd.set(Calendar.SECOND, 59);
        todayEnd.set(Calendar.MILLISECOND, 999);
        long end=todayEnd.getTime().getTime();
        LongPair longPair=new LongPair();
        longPair.setFirst(begin);
        longPair.setSecond(end);
        return longPair;
    }

    public static LongPair yesterdayRange(){
        Calendar todayStart = Calendar.getInstance();
        // The day is stepped back before the time fields are set, and Calendar rolls over month
        // and year, so on March 1 the range covers the last day of February.
        todayStart.add(Calendar.DAY_OF_MONTH,-1);
        todayStart.set(Calendar.HOUR_OF_DAY, 0);
        todayStart.set(Calendar.MINUTE, 0);
        todayStart.set(Calendar.SECOND, 0);
        todayStart.set(Calendar.MILLISECOND, 0);
        long begin=todayStart.getTime().getTime();
        Calendar todayEnd = Calendar.getInstance();
        todayEnd.add(Calendar.DAY_OF_MONTH,-1);
        todayEnd.set(Calendar.HOUR_OF_DAY, 23);
        todayEnd.set(Calendar.MINUTE, 59);
        todayEnd.set(Calendar.SECOND, 59);
        todayEnd.set(Calendar.MILLISECOND, 999);
        long end=todayEnd.getTime().getTime();
        LongPair longPair=new LongPair();
        longPair.setFirst(begin);
        longPair.setSecond(end);
        return longPair;
    }

    /**
     * Compares the absolute gap, so argument order does not matter; the limit is strict, so a gap
     * of exactly 120000 ms returns false.
     */
    public static boolean isWithinTwoMinutes(long ms1,long ms2){
        long millis=ms2-ms1;
        if(millis<0) millis=-millis;
        return millis<2*60*1000;
    }

    public static boolean isToday(long millisecond){
        LongPair today = todayRange();
        // Both bounds are inclusive, matching todayRange.
        if(millisecond>=today.getFirst()&&millisecond<=today.getSecond()){
            return true;
        }
        return false;
    }

    public static boolean isYesterday(long millisecond){
        LongPair yesterday = yesterdayRange();
        if(millisecond>=yesterday.getFirst()&&millisecond<=yesterday.getSecond()){
            return true;
        }
        return false;
    }

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    public static String formatDateTime(long millisecond){
        return formatTime(millisecond,"yyyy-MM-dd HH:mm:ss");
    }

    /**
     * A value whose decimal text is exactly ten characters is treated as seconds. For example,
     * 1700000000 becomes 1700000000000 through normalizeMillis before formatting, while a
     * thirteen-digit millisecond value is passed through unchanged.
     */
    public static String formatTime(long millisecond,String formatStr){
        if(String.valueOf(millisecond).length()==10){
            long longDestinationDate = normalizeMillis(millisecond);
            millisecond = longDestinationDate;
        }
        String destinationDate;
        SimpleDateFormat format = new SimpleDateFormat(formatStr);;
        Timestamp timestamp=new Timestamp(millisecond);
        String time=format.format(timestamp);
        destinationDate=time;
        return destinationDate;
    }

    /**
     * yyyy-MM-dd HH:mm
     */
    public static String formatDateMinute(long millisecond){
        return formatTime(millisecond,"yyyy-MM-dd HH:mm");
    }


    /**
     * Splits a second count into hours, minutes and seconds. When hours are present, the seconds
     * are dropped and the hour is not zero-padded below 10, so 3725 gives "1小时02分". Under an hour,
     * 125 gives "2分05秒", and 45 gives "45秒".
     */
    public static String formatDurationCn(long second) {
        long minute = 0l;
        long hour = 0l;
        String DisPlayTime = "";

        minute = second / 60;
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }
        second = second % 60;

        if (hour > 0) {
            if(hour>=10){
                DisPlayTime = String.format("%02d小时%02d分", hour, minute);
            }else {
                DisPlayTime = String.format("%01d小时%02d分", hour, minute);
            }

        } else {
            if (minute > 0) {
                if(minute>=10){
                    DisPlayTime = String.format("%02d分%02d秒", minute, second);
                }else {
                    DisPlayTime = String.format("%01d分%02d秒", minute, second);
                }
            } else {
                if(second>10){
                    DisPlayTime = String.format("%02d秒", second);
                }else {
                    DisPlayTime = String.format("%01d秒", second);
                }

            }
        }
        return DisPlayTime;
    }

    /**
     * With an hour or more, it shows hours:minutes and drops the seconds, so 3725 gives "01:02".
     * Under an hour, it shows minutes:seconds, so 125 gives "02:05".
     */
    public static String formatMinutesClock(int seconds) {
        int hour = 0;
        String DisPlayTime = "";
        int minute=seconds / 60;
        int second=0;
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }
        second = seconds % 60;
        if (hour > 0) {
            DisPlayTime = String.format("%02d:%02d", hour, minute);
        } else {
            DisPlayTime = String.format("%02d:%02d", minute, second);
        }
        return DisPlayTime;
    }

    public static String formatMillisClock(long millisecond) {
        // The cast applies to millisecond before the division by 1000, so the value is narrowed to
        // int first and then reduced to whole seconds.
        int second= (int) millisecond /1000;
        String DisPlayTime="";
        int minute=second / 60;
        int hour = 0;

        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }
        second = second % 60;
        // Hours appear only when non-zero: 3725000 gives "01:02:05", and 125000 gives "02:05".
        if (hour > 0) {
            DisPlayTime = String.format("%02d:%02d:%02d", hour, minute,second);
        } else {
            DisPlayTime = String.format("%02d:%02d", minute, second);
        }
        return DisPlayTime;
    }

    public static String formatSecondsClock(int second) {
        int hour = 0;
        String DisPlayTime = "";
        int minute=second / 60;
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }
        second = second % 60;
        // The hour is zero-padded only from 10 upward: 3725 gives "1:02:05", 36000 gives
        // "10:00:00", and 125 gives "02:05".
        if (hour > 0) {
            if(hour>=10){
                DisPlayTime = String.format("%02d:%02d:%02d", hour, minute,second);
            }else {
                DisPlayTime = String.format("%01d:%02d:%02d", hour, minute,second);
            }

        } else {
            DisPlayTime = String.format("%02d:%02d", minute, second);
        }
        return DisPlayTime;
    }

    /**
     * Returns millisecond*1000 only for a positive, ten-digit value earlier than now. Every other
     * input, including an ordinary thirteen-digit millisecond value or zero, returns the current
     * time instead.
     */
    public static long normalizeMillis(long millisecond) {
        try {
            if(millisecond>0&&millisecond<System.currentTimeMillis()){
                String reportTime=String.valueOf(millisecond);
                if(reportTime!=null){
                    if(reportTime.length()==10){
                        millisecond=millisecond*1000;
                        return millisecond;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        millisecond=System.currentTimeMillis();
        return millisecond;
    }

    public static String formatElapsed(long shareMilTime) {
        // The count is in whole seconds. Above 3600 it is converted to hours with Lb, above 60 to
        // minutes with Mb, and otherwise it stays as is with Nb. Exactly 3600 s therefore gives 60
        // with Mb, and a negative input is clamped to 0.
        int count = (int) (shareMilTime/1000);
        int resId= R.string.Nb;
        if(count>3600){
            count = count /3600;
            resId= R.string.Lb;
        }else if(count>60){
            count = count /60;
            resId= R.string.Mb;
        }else if(count<0){
            count=0;
        }
        // The localized string from the application instance is appended directly after the
        // number, with no separator.
        String shareTime=count+ VideoHomeApplication.getInstance().getString(resId);
        // Plural suffix for language type 3
        if(AppConfig.languageType==3){
            if(count>1){
                shareTime=shareTime+"s";
            }
        }
        return shareTime;
    }

    /**
     * Formats a date relative to today: only the time of day for today,
     * otherwise with a day prefix. Language types 1 and 2 use Chinese formats.
     */
    public static String formatSmartTime(Date date){
        // A null date throws NullPointerException here.
        long timeMillis = date.getTime();
        String format;
        int language=AppConfig.languageType;
        if(language!=1&&language!=2){
            format="hh:mm a";
            // Today keeps the 12-hour "hh:mm a" pattern. Any other day, including yesterday, uses
            // day/month with 24-hour time.
            if (isToday(timeMillis)) {
            } else {
                format="d/M HH:mm";
            }
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
            return sdf.format(date);
        }
        else{
            format="HH:mm";
            String descPrefix="";
            boolean dayPrefix=false;
            // Today is bucketed by hour: 0 to 6, 7 to 11, 12 to 17, and 18 to 23, each with its
            // own prefix and a 12-hour "hh:mm" pattern. For example, 14:30 becomes "下午 02:30".
            if (isToday(timeMillis)) {
                Calendar calendar=Calendar.getInstance();
                calendar.setTime(date);
                int hour=calendar.get(Calendar.HOUR_OF_DAY);
                if(hour>17){
                    descPrefix="晚上 ";
                    format="hh:mm";
                }else if(hour>=0&&hour<=6){
                    descPrefix="凌晨 ";
                    format="hh:mm";
                }else if(hour>11&&hour<=17){
                    descPrefix="下午 ";
                    format="hh:mm";
                }else {
                    descPrefix="上午 ";
                    format="hh:mm";
                }
                dayPrefix=false;
            } else {
                dayPrefix=true;
            }
            if(dayPrefix){
                // Yesterday keeps the 24-hour "HH:mm" pattern behind its prefix. Older dates
                // switch to month/day with no prefix.
                if (isYesterday(timeMillis)) {
                    descPrefix="昨天 ";
                } else {
                    format="M月d日 HH:mm";
                    descPrefix="";
                }
            }

            // The prefix becomes part of the pattern. SimpleDateFormat treats only ASCII letters
            // as pattern letters, so the CJK characters and space are copied literally.
            format=descPrefix+format;
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
            return sdf.format(date);
        }

    }

}
