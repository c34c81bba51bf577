/*
 * Decides whether third-party ads may show, and starts the TTAdSdk ad SDK. initAdConfig picks a
 * channel and may hold back start-up depending on the hour. initAdSdk then builds a TTAdConfig
 * with a privacy controller, calls TTAdSdk.init and then startAdSdk, whose success callback sets
 * sdkReady. canShowAd reads the last ad time kept in PrefsStore and may rewrite it through
 * recordLastAdTime or markAdSkippedToday. It returns sdkReady only after the VIP, first-launch,
 * first-of-day and 30-minute checks pass.
 */
package ad.reward;

import android.content.Context;

import app.util2.CommonUtils;
import app.util2.PrefsStore;
import app.util2.TimeFormat;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;
import com.fenvirel.base.AppConfig;
import com.fenvirel.manager.SessionManager;

import app.util2.Logger;
import channel.ChannelHelper;

public abstract class AdSdkInitializer {
    /**
     * Set to true only by the start success callback; canShowAd returns this value once its other
     * checks pass, so ads stay off until the SDK has started.
     */
    public static boolean sdkReady = false;

    public static int configStatus = 0;
    public static int launchCounter = 0;

    public static int sampleLimitPercent = 50;

    /**
     * 今天首次启动时仍显示广告的比例(百分比)
     */
    public static int adShowPercent = 5;
    /**
     * 穿山甲广告的APPId
     */
    public static String appId = "YOUR_PANGLE_APP_ID";

    /**
     * 激励视频的广告位ID
     */
    public static String rewardSlotId = "YOUR_REWARD_SLOT_ID";

    /**
     * 插屏广告的广告位ID
     */
    public static String interstitialSlotId = "YOUR_INTERSTITIAL_SLOT_ID";

    /**
     * feed流广告的广告位ID
     */
    public static String feedSlotId = "YOUR_FEED_SLOT_ID";


    /**
     * banner广告的广告位ID
     */
    public static String bannerSlotId = "YOUR_BANNER_SLOT_ID";


    /**
     * 广告重试次数.
     */
    public static int maxRetryCount = 3;

    /**
     * 两次插屏广告的最小间隔
     */
    public static int adIntervalMillis = 1000 * 60 * 60;

    /**
     * Ad settings Flutter sends with "openFullScreenAd" and "openRewardVideoAd" (network weights,
     * first-splash share, per-network splash and reward ids, daily reward times and duration).
     */
    public static int baiduWeight = 0;
    /**
     * These defaults are copied from the fields above when the class initializes, giving
     * firstSplashPro 5, csjSplashId the interstitial id, rewardTimesByDay 3 and rewardDuration
     * 3600000 / 1000 = 3600. Later changes to those source fields do not flow into these copies.
     */
    public static int csjWeight = 100;
    public static int gdtWeight = 0;
    public static int firstSplashPro = adShowPercent;
    public static String baiduSplashId = "";
    public static String csjSplashId = interstitialSlotId;
    public static String baiduRewardId = "";
    public static String csjRewardId = rewardSlotId;
    public static int rewardTimesByDay = maxRetryCount;
    public static int rewardDuration = adIntervalMillis / 1000;

    /**
     * True for every channel except "oppo", including the fallback name used when the channel
     * lookup throws.
     */
    static private boolean notOppoChannel = false;

    /**
     * 判断是否可以显示广告.
     */
    static public boolean canShowAd(){
        // Any exception in these checks is only printed, and control falls through to return
        // sdkReady, so a failed check does not block ads.
        try {
            if (SessionManager.getInstance().isVip()) {
                Logger.log("sloth->ad, 判定能否显示第三方广告, VIP用户不展示..");
                return false;
            }

            String lastTimeStr = PrefsStore.getString("last_ad_time_prefix","");
            // The first call ever stores the current time and refuses, so the next call within 30
            // minutes is also refused by the interval check below.
            if (!CommonUtils.isNotEmptyText(lastTimeStr)) {
                Logger.log("sloth->ad, 判定能否显示第三方广告, 从来没启动过不展示..");
                recordLastAdTime();
                return false;
            }

            long lastTime = CommonUtils.parseLongOr(lastTimeStr, 0L);
            // On the first check of a new day, the call passes only when the random draw is at
            // most adShowPercent: a draw of 3.0 passes, while 40.0 skips, which happens about 95%
            // of the time with the default 5.
            if (!TimeFormat.isToday(lastTime) && Math.random() * 100 > adShowPercent) {
                // The stored time becomes now minus 27 minutes, so it now counts as today, and the
                // 30-minute gap below blocks ads for about 3 more minutes.
                markAdSkippedToday();
                Logger.log("sloth->ad, 判定能否显示第三方广告, 今天首次启动不展示..");
                return false;
            }

            // Uses a 30-minute gap in milliseconds (1800000) measured from the stored time.
            if (System.currentTimeMillis() - lastTime < 30 * 60 * 1000) {
                Logger.log("sloth->ad, 判定能否显示第三方广告, 两次间隔小于15分钟不展示..");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sdkReady;
    }

    /**
     * 对广告SDK进行初始化
     */
    static public void initAdConfig(Context context) {
        String channel;

        try {
            // If the channel lookup throws, a fixed fallback name is used, which takes the ungated
            // branch below.
            channel = ChannelHelper.getChannelName(context, AppConfig.appName);
        } catch (Exception e) {
            e.printStackTrace();
            channel = "Brightleaf";
        }

        Logger.log("sloth........初始化广告配置: " + channel);

        try {
            notOppoChannel = !"oppo".equals(channel);
            // For the "oppo" and "yingyongbao" channels, the SDK starts only when the local hour
            // is before 3 or from 22 on. For example, hour 23 starts it and hour 10 does nothing,
            // so ads stay off until a later call lands in that window.
            if ("oppo".equals(channel) || "yingyongbao".equals(channel)) {
                int hour = TimeFormat.currentHour();
                if (hour < 3 || hour >= 22) {
                    initAdSdk(context);
                }
            } else {
                initAdSdk(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化广告SDK.
     */
    static public void initAdSdk(Context context) {
        // sdkReady turns true only in the asynchronous start callback, so this guard applies once
        // start has succeeded.
        if (sdkReady) {
            Logger.log("sloth->ad, ad start initAdConfig, but ad is inited...........");
            return;
        }

        Logger.log("sloth->ad, ad start initAdConfig...........");
        // 此处需要设置customController
        TTCustomController ttCustomController = buildCustomController();
        // useMediation is false and supportMultiProcess is true. The controller limits what device
        // data the SDK may read.
        TTAdConfig config = new TTAdConfig.Builder()
                .appId(appId)
                .appName("明叶")
                .useMediation(false)
                // 配置privacy
                .customController(ttCustomController)
                .supportMultiProcess(true)
                .build();
        TTAdSdk.init(context, config);

        // start is called only after TTAdSdk.init has received the config.
        startAdSdk();
    }

    static private TTCustomController buildCustomController() {
        // Location, phone state and alist are refused outright. MAC address, Wi-Fi state, OAID,
        // Android id, external writes and the mediation privacy settings keep the SDK's own
        // defaults through super.
        TTCustomController customController = new TTCustomController() {
            @Override
            public boolean isCanUseLocation() {
                return false;
            }

            @Override
            public String getMacAddress() {
                return super.getMacAddress();
            }

            @Override
            public boolean isCanUseWifiState() {
                return super.isCanUseWifiState();
            }

            @Override
            public boolean alist() {
                return false;
            }

            @Override
            public String getDevOaid() {
                return super.getDevOaid();
            }

            @Override
            public String getAndroidId() {
                return super.getAndroidId();
            }

            @Override
            public boolean isCanUsePhoneState() {
                return false;
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return super.isCanUseWriteExternal();
            }

            @Override
            public MediationPrivacyConfig getMediationPrivacyConfig() {
                return new MediationPrivacyConfig() {
                    @Override
                    public boolean isLimitPersonalAds() {
                        return super.isLimitPersonalAds();
                    }

                    @Override
                    public boolean isProgrammaticRecommend() {
                        return super.isProgrammaticRecommend();
                    }
                };
            }

            @Override
            public boolean isCanUseAndroidId() {
                return super.isCanUseAndroidId();
            }
        };

        return customController;
    }

    static public void recordLastAdTime() {
        // Stores epoch milliseconds as a decimal string, which canShowAd reads back with
        // parseLongOr and a default of 0.
        PrefsStore.putString("last_ad_time_prefix", "" + System.currentTimeMillis());
    }

    static public void markAdSkippedToday() {
        long lastTime = System.currentTimeMillis() - (30 * 60 * 1000 - 3 * 60 * 1000);
        PrefsStore.putString("last_ad_time_prefix", "" + lastTime);
    }


    static public void startAdSdk() {
        // The outcome arrives later through the callback. On failure only a log line is written
        // and sdkReady stays false, so canShowAd keeps returning false.
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                Logger.log("sloth->ad  success: " + TTAdSdk.isSdkReady());
                sdkReady = true;
            }

            @Override
            public void fail(int code, String msg) {
                Logger.log("sloth->ad  fail:  code = " + code + " msg = " + msg);
            }
        });
    }

    /**
     * Whether the full-screen ad may show now (Flutter "getFullAdStatus").
     */
    static public boolean needShowFullAd() {
        // Has the same side effects as canShowAd, which can rewrite the stored ad time.
        return canShowAd();
    }

    /**
     * VideoHomeApplication's name for initAdConfig.
     */
    static public void init(Context context) {
        // Goes through the channel and hour gating in initAdConfig, not straight to initAdSdk.
        initAdConfig(context);
    }
}
