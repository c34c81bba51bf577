/*
 * Keeps a per-day counter in one string setting, "non_vip_ptp_video_num", stored as a date and a
 * count joined by a colon. The increment method adds one to the count when the stored date equals
 * today's date, and otherwise restarts the count at 1 for today. The getter returns the stored
 * count only when the stored date is today's, and returns 0 in every other case. Both methods read
 * the setting afresh on each call.
 */
package app.upload;

import app.util2.Logger;

import app.util2.CommonUtils;
import app.util2.TimeFormat;

import com.fenvirel.im.chat.ImDbOpera;

    public abstract class NonVipPtpQuota { //非VIP每天发送点对点视频个数
        public static void addNonVipPtpVideo(){
            try {
                String date = ImDbOpera.getInstance().getStringSetting("non_vip_ptp_video_num", "");
                String nowDate = TimeFormat.currentDate();
                if(!CommonUtils.isEmptyText(date)){
                    // A value counts as today's only when it splits on ':' into exactly two parts
                    // and the first part equals today's date.
                    String[] arrs = date.split(":");
                    if(arrs.length == 2){
                        if(nowDate.equals(arrs[0])){
                            try {
                                // For example, a stored "<today>:3" becomes "<today>:4". A
                                // non-numeric count throws here, is caught, and falls through to
                                // the restart below.
                                Integer num = Integer.valueOf(arrs[1])+1;
                                date = nowDate +":"+num;
                                Logger.log("tracer, ------addNoneVipOnePtpVideo1: "+date);
                                ImDbOpera.getInstance().updateStringSetting("non_vip_ptp_video_num", date);
                                return;
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // This line is reached for an empty setting, a stale date, a malformed value or an
                // unparsable count, so the counter restarts at 1 for today.
                date = nowDate +":1";
                Logger.log("tracer, ------addNoneVipOnePtpVideo2: "+date);
                ImDbOpera.getInstance().updateStringSetting("non_vip_ptp_video_num", date);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        public static int getNonVipTodayPtpVideoNum(){
            try {
                String date = ImDbOpera.getInstance().getStringSetting("non_vip_ptp_video_num", "");
                String nowDate = TimeFormat.currentDate();
                Logger.log("tracer, ------getNoneVipTodayPtpVideoNum: "+date);
                if(!CommonUtils.isEmptyText(date)){
                    String[] arrs = date.split(":");
                    if(arrs.length == 2){
                        if(nowDate.equals(arrs[0])){
                            try {
                                Integer num = Integer.valueOf(arrs[1]);
                                return num;
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // An empty, stale, malformed or failing read counts as zero videos today.
            return 0;
        }
    }
