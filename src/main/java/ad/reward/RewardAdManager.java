/*
 * Shows the ad SDK's rewarded videos in four variants and keeps the pacing rules that decide when
 * each may run. Each show method initialises the SDK if needed, builds the same AdSlot and loads a
 * reward video. Once the cached callback delivers the ad, the method attaches an interaction
 * listener and shows the ad in the given activity. The coin flow keeps a daily count and a
 * last-show time in PrefsStore, claims coins from the server through requestRewardVideoTask when
 * the reward arrives, and reports rewardState to Flutter on close. The movie and synch flows
 * instead gate on an hour interval whose last watch time lives both in a static field and in
 * PrefsStore, and answer a callback passed in by the caller. The flags and the current ad are
 * static fields shared by every call.
 */
package ad.reward;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.flutter.FlutterManager;
import com.fenvirel.web.ApiRequest;

import app.util2.Logger;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.PrefsStore;
import app.util2.TimeFormat;
import app.util2.ToastUtils;

/**
 * Declared abstract and holds only static members, so callers use it through the class name.
 */
public abstract class RewardAdManager {
    /** 奖励状态：0 初始，-1 失败，1 已获得奖励，同步成功后为领取到的金币数 */
    static int rewardState;

    /**
     * 奖励视频广告
     */
    private static TTRewardVideoAd reward_video_ad;

    /**
     * 请求服务端同步激励视频任务，领取奖励
     */
    static void syncRewardTask() {
        // The server reply lands in RewardTaskCallback, which overwrites rewardState with the coin
        // count or -1 and records the show.
        requestRewardVideoTask();
    }

    /**
     * Decides whether another coin reward ad is allowed, using AdSdkInitializer.maxRetryCount as
     * the daily cap and adIntervalMillis as the minimum gap between shows.
     */
    public static boolean canShowRewardAd() {
        // A cap of zero or less turns coin ads off entirely.
        if (AdSdkInitializer.maxRetryCount <= 0) {
            return false;
        }

        // The last show time and today's count are written by recordRewardAdShown after the server
        // confirms a reward.
        String last_reward_ad_time = PrefsStore.getString("last_reward_ad_time_prefix", "");

        if (CommonUtils.isNotEmptyText(last_reward_ad_time)) {
            // A stored time that cannot be parsed becomes 0.
            long last_show_time = CommonUtils.parseLongOr(last_reward_ad_time, 0);

            // For a show earlier today the count applies; a show on an earlier day resets the
            // count implicitly, so only the gap is checked.
            if (TimeFormat.isToday(last_show_time)) {
                String today_reward_ad_times = PrefsStore.getString("today_reward_ad_times", "");
                if (CommonUtils.isNotEmptyText(today_reward_ad_times)) {
                    int todayTimes = CommonUtils.parseIntOr(today_reward_ad_times, 0);
                    // Example: cap 5, count 3, interval 1,800,000 ms and the last show 600,000 ms
                    // ago gives false because the gap is not over yet; at 1,900,000 ms ago it
                    // gives true.
                    return todayTimes < AdSdkInitializer.maxRetryCount
                            && System.currentTimeMillis() - last_show_time > AdSdkInitializer.adIntervalMillis;
                } else {
                    // A time from today without a stored count is treated as not allowed.
                    return false;
                }
            } else {
                // This gap test uses >=, so exactly one interval later already passes.
                return System.currentTimeMillis() - last_show_time >= AdSdkInitializer.adIntervalMillis;
            }
        } else {
            // Nothing stored yet means no show has been recorded, so the first one is allowed.
            return true;
        }
    }

    /**
     * With syncReward true it first enforces canShowRewardAd and later claims the coins from the
     * server; with false it only marks the reward locally as 1.
     */
    public static void showRewardAdForCoins(Activity activity, boolean syncReward) {
        // 检测是否还能看奖励广告
        if (syncReward && !RewardAdManager.canShowRewardAd()) {
            ToastUtils.showToastNormal("没有找到有奖励的视频~");
            return;
        }
        // 初始化广告 SDK
        if (!AdSdkInitializer.sdkReady) {
            // The SDK is initialised on demand with the application instance before any ad native
            // is created.
            AdSdkInitializer.initAdSdk(VideoHomeApplication.getInstance());
        }
        //加载广告组建
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        //激励广告的请求参数, 这里面的 mMediationAdSlot 用于设置中台相关 参数
        AdSlot adslot_reward = new AdSlot.Builder()
                .setCodeId(AdSdkInitializer.bannerSlotId)
                .setOrientation(1)
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setExtraObject("pangle", "pangleRewardCustomData")
                        .build())
                .build();
        // Reset before loading so that the value sent to Flutter on close reflects only this
        // attempt; it stays 0 while no reward or failure has been seen.
        rewardState = 0;
        //激励广告加载
        ttAdNative.loadRewardVideoAd(adslot_reward, new TTAdNative.RewardVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                Logger.error("sloth->ad->reward, onError 穿山甲的广告请求失败了，只有在全部失败之后会回调一次...code: %d  msg: %s", code, message);
                // The ad is shown only from onRewardVideoCached below, so on this path nothing is
                // shown and only rewardState is left at -1.
                rewardState = -1;
            }

            @Override
            public void onRewardVideoCached() {
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd _reward_video_ad) {
                // Only stores the loaded ad; showing waits for the cached callback, which stores
                // it again.
                reward_video_ad = _reward_video_ad;
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd reward_video_ad) {
                // The parameter shadows the static field, so the class name is needed to assign
                // it.
                RewardAdManager.reward_video_ad = reward_video_ad;

                // The listener is attached before the show call so that the show's events reach
                // it.
                reward_video_ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        Logger.info("sloth->ad->reward,  onAdShow 广告被展示... ");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Logger.info("sloth->ad->reward,  onAdVideoBarClick 广告被点击... ");
                    }

                    @Override
                    public void onAdClose() {
                        // Sends whatever rewardState holds at close: 1 or -1 from onRewardArrived,
                        // -1 from a video error, the coin count if the server reply already came
                        // back, and 0 otherwise.
                        Logger.info("sloth->ad->reward,  onAdClose 广告被关闭的回调... ");
                        // 通知 Flutter 端当前的奖励状态
                        notifyRewardVideoAd(rewardState);
                    }

                    @Override
                    /**
                     * 视频播放完毕
                     */
                    public void onVideoComplete() {
                        Logger.info("sloth->ad->reward,  onVideoComplete 广告视频播放完成的回调... ");
                    }

                    @Override
                    public void onVideoError() {
                        // Marks failure so the close notification reports -1 unless a later reward
                        // callback changes it.
                        rewardState = -1;
                        Logger.info("sloth->ad->reward,  onVideoError 广告视频播放失败的回调... ");
                    }

                    @Override
                    public void onRewardArrived(boolean b, int i, Bundle bundle) {
                        Logger.info("sloth->ad->reward,  onRewardArrived 视频激励验证有效成功... isRewardValid: " + b);
                        // b is the reward-valid flag; the other two parameters are not used.
                        if (b) {
                            // syncReward is captured from the enclosing call; in this branch the
                            // server reply, not this callback, sets the coin count in rewardState.
                            if (syncReward) {
                                // 查看广告状态，在回调结束后，请求同步广告完成，领取奖励
                                syncRewardTask();
                            } else {
                                // 设置奖励状态
                                rewardState = 1;
                            }
                        } else {
                            // 设置奖励状态
                            rewardState = -1;
                        }
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                    }

                    @Override
                    public void onSkippedVideo() {
                        Logger.info("sloth->ad->reward,  广告被跳过onSkippedVideo... ");
                    }
                });
                // 展示广告
                reward_video_ad.showRewardVideoAd(activity);
            }

        });
    }

    /**
     * Last movie ad watch time in epoch milliseconds; 0 means it has not been loaded from
     * PrefsStore yet, which isMovieAdDue does lazily.
     */
    public static long lastMovieAdTime;
    /**
     * Zero or less makes isMovieAdDue return false, so showMovieRewardAd shows no ad and just
     * reports true.
     */
    public static int movieIntervalHours = 12; // 默认12小时
    // movie ad duration Flutter sends with the ad settings
    public static int movieDuration = 0;

    /**
     * Receives true when playback may go on (no ad due, or the ad closed) and false when the ad
     * failed to load; showRewardVideo reuses it to report whether the reward arrived.
     */
    public interface MovieAdCallback {
        void onResult(boolean success);
    }

    /**
     * Same contract for the synch flow, plus a single false on a video playback error.
     */
    public interface SynchAdCallback {
        void onResult(boolean success);
    }

    /**
     * Returns whether movieIntervalHours have passed since the last recorded movie ad watch.
     */
    public static boolean isMovieAdDue() {
        if (movieIntervalHours <= 0) return false;
        long lastTime = lastMovieAdTime;
        // The field is loaded from PrefsStore once and then kept in memory; later writes update
        // both.
        if (lastTime <= 0) {
            String last_movie_ad_time_prefix = PrefsStore.getString("last_movie_ad_time_prefix", "");
            if (CommonUtils.isNotEmptyText(last_movie_ad_time_prefix) ) {
                lastTime = CommonUtils.parseLongOr(last_movie_ad_time_prefix, 0);
                lastMovieAdTime = lastTime;
            } else {
                // No stored time counts as 0, so the elapsed time exceeds any interval and the ad
                // is due.
                lastTime = 0;
            }
        }
        // The interval is turned into milliseconds with int arithmetic: 12 hours gives 43,200,000.
        return System.currentTimeMillis() - lastTime > movieIntervalHours * 60 * 60 * 1000;
    }

    /**
     * Time the current movie ad started showing; it stays 0 until onAdShow, and the close handler
     * uses it to require more than 30 s of display.
     */
    public static long movieAdShowTime;

    /**
     * 播放电影激励视频广告
     */
    public static void showMovieRewardAd(Activity activity, MovieAdCallback callback) {

        // When no ad is due, the caller is told to continue with true and nothing is loaded.
        if (!isMovieAdDue()) {
            if (callback != null) callback.onResult(true);
            return;
        }

        // 初始化广告 SDK
        if (!AdSdkInitializer.sdkReady) {
            AdSdkInitializer.initAdSdk(VideoHomeApplication.getInstance());
        }
        // Reset so that a show time left from an earlier ad cannot satisfy the 30-second rule for
        // this one.
        movieAdShowTime = 0;
        //加载广告组建
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        //激励广告的请求参数, 这里面的 mMediationAdSlot 用于设置中台相关 参数
        AdSlot adslot_reward = new AdSlot.Builder()
                .setCodeId(AdSdkInitializer.bannerSlotId)
                .setOrientation(1)
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setExtraObject("pangle", "pangleRewardCustomData")
                        .build())
                .build();
        //激励广告加载
        ttAdNative.loadRewardVideoAd(adslot_reward, new TTAdNative.RewardVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                Logger.error("sloth->ad->reward, onError 穿山甲的广告请求失败了，只有在全部失败之后会回调一次...code: %d  msg: %s", code, message);
                // A load failure is the only case in which this flow reports false.
                if (callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onRewardVideoCached() {
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd _reward_video_ad) {
                reward_video_ad = _reward_video_ad;
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd reward_video_ad) {
                RewardAdManager.reward_video_ad = reward_video_ad;
                reward_video_ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        // 记录广告开始展示的时间
                        movieAdShowTime = System.currentTimeMillis();
                        Logger.info("sloth->ad->reward,  onAdShow 广告被展示... ");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Logger.info("sloth->ad->reward,  onAdVideoBarClick 广告被点击... ");
                    }

                    @Override
                    public void onAdClose() {
                        Logger.info("sloth->ad->reward,  onAdClose 广告被关闭的回调... ");
                        // Closing reports true whether or not a reward arrived or playback failed.
                        if (callback != null) callback.onResult(true);
                        // The close also counts as a watch if no watch falls within the interval
                        // yet, onAdShow fired, and more than 30 s passed since then. If
                        // onRewardArrived already stored the time, the first test fails and
                        // nothing is written twice. Example: shown at t and closed at t+45,000 ms
                        // with no reward, so the watch is recorded.
                        if (System.currentTimeMillis() - lastMovieAdTime > movieIntervalHours * 60 * 60 * 1000
                                && movieAdShowTime > 0
                                && System.currentTimeMillis() - movieAdShowTime > 30 * 1000) {
                            // 展示超过 30 秒后关闭，也记录本次观看时间
                            lastMovieAdTime = System.currentTimeMillis();
                            PrefsStore.putString("last_movie_ad_time_prefix", "" + lastMovieAdTime);
                        }
                    }

                    @Override
                    /**
                     * 视频播放完毕
                     */
                    public void onVideoComplete() {
                        Logger.info("sloth->ad->reward,  onVideoComplete 广告视频播放完成的回调... ");
                    }

                    @Override
                    public void onVideoError() {
                        Logger.info("sloth->ad->reward,  onVideoError 广告视频播放失败的回调... ");
                    }

                    @Override
                    public void onRewardArrived(boolean b, int i, Bundle bundle) {
                        Logger.info("sloth->ad->reward,  onRewardArrived 视频激励验证有效成功... isRewardValid: " + b);
                        // A valid reward stores the watch time in the field and in PrefsStore,
                        // pushing the next due time back by movieIntervalHours.
                        if (b) {
                            // 记录最后一次电影广告时间
                            lastMovieAdTime = System.currentTimeMillis();
                            PrefsStore.putString("last_movie_ad_time_prefix", "" + lastMovieAdTime);
                        }
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        Logger.info("sloth->ad->reward,  onRewardVerify 视频激励验证有效成功... " + "rewardVerify: " + rewardVerify);
                    }

                    @Override
                    public void onSkippedVideo() {
                        Logger.info("sloth->ad->reward,  广告被跳过onSkippedVideo... ");
                    }
                });

                reward_video_ad.showRewardVideoAd(activity);
            }
        });
    }
    /**
     * Set by onRewardArrived during showRewardVideo and reported on close; reset at the start of
     * each call.
     */
    public static boolean rewardArrived = false;

    /**
     * 播放激励视频广告，关闭时回调是否获得奖励
     */
    public static void showRewardVideo(Activity activity, MovieAdCallback callback) {

        // 初始化广告 SDK
        if (!AdSdkInitializer.sdkReady) {
            AdSdkInitializer.initAdSdk(VideoHomeApplication.getInstance());
        }
        // Reset before loading so that a reward from an earlier ad is not reported for this one.
        rewardArrived = false;
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        //激励广告的请求参数, 这里面的 mMediationAdSlot 用于设置中台相关 参数
        AdSlot adslot_reward = new AdSlot.Builder()
                .setCodeId(AdSdkInitializer.bannerSlotId)
                .setOrientation(1)
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setExtraObject("pangle", "pangleRewardCustomData")
                        .build())
                .build();
        // 激励广告加载
        ttAdNative.loadRewardVideoAd(adslot_reward, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.error("sloth->ad->reward, onError 穿山甲的广告请求失败了，只有在全部失败之后会回调一次...code: %d  msg: %s", code, message);
                // A load failure reports false at once and shows no ad.
                if (callback != null) callback.onResult(false);
            }

            @Override
            public void onRewardVideoCached() {
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd _reward_video_ad) {
                reward_video_ad = _reward_video_ad;
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd reward_video_ad) {
                RewardAdManager.reward_video_ad = reward_video_ad;
                reward_video_ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        Logger.info("sloth->ad->reward,  onAdShow 广告被展示... ");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Logger.info("sloth->ad->reward,  onAdVideoBarClick 广告被点击... ");
                    }

                    @Override
                    public void onAdClose() {
                        Logger.info("sloth->ad->reward,  onAdClose 广告被关闭的回调... ");
                        // Reports true only if a valid reward arrived before close; skipping or a
                        // playback error leaves it false.
                        if (callback != null) callback.onResult(rewardArrived);
                    }

                    @Override
                    /**
                     * 视频播放完毕
                     */
                    public void onVideoComplete() {
                        Logger.info("sloth->ad->reward,  onVideoComplete 广告视频播放完成的回调... ");
                    }

                    @Override
                    public void onVideoError() {
                        Logger.info("sloth->ad->reward,  onVideoError 广告视频播放失败的回调... ");
                    }

                    @Override
                    public void onRewardArrived(boolean b, int i, Bundle bundle) {
                        Logger.info("sloth->ad->reward,  onRewardArrived 视频激励验证有效成功... isRewardValid: " + b);
                        if (b) {
                            // Invalid rewards leave the flag as it is, so one valid callback is
                            // enough.
                            rewardArrived = true;
                        }
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        Logger.info("sloth->ad->reward,  onRewardVerify 视频激励验证有效成功... " + "rewardVerify: " + rewardVerify);
                    }

                    @Override
                    public void onSkippedVideo() {
                        Logger.info("sloth->ad->reward,  广告被跳过onSkippedVideo... ");
                    }
                });
                reward_video_ad.showRewardVideoAd(activity);
            }
        });
    }


    /**
     * Show time of the current synch ad; it plays the same role as movieAdShowTime.
     */
    public static long synchAdShowTime;


    /**
     * Last synch ad watch time in epoch milliseconds; 0 means it has not been loaded from
     * PrefsStore yet.
     */
    public static long lastSynchAdTime;
    /**
     * 4 hours gives an interval of 14,400,000 ms; zero or less turns the ad off.
     */
    public static int synchIntervalHours = 4; // 默认4小时
    // screen-share ad duration Flutter sends with the ad settings
    public static int synchDuration = 0;

    /**
     * Same lazy load and elapsed-time rule as isMovieAdDue, with its own PrefsStore key and
     * interval.
     */
    public static boolean isSynchAdDue() {
        if (synchIntervalHours <= 0) return false;
        long lastTime = lastSynchAdTime;
        if (lastTime <= 0) {
            String last_synch_ad_time_prefix = PrefsStore.getString("last_synch_ad_time_prefix", "");
            if (CommonUtils.isNotEmptyText(last_synch_ad_time_prefix) ) {
                lastTime = CommonUtils.parseLongOr(last_synch_ad_time_prefix, 0);
                lastSynchAdTime = lastTime;
            } else {
                lastTime = 0;
            }
        }
        return System.currentTimeMillis() - lastTime > synchIntervalHours * 60 * 60 * 1000;
    }

    /**
     * 播放同步激励视频广告
     */
    public static void showSynchRewardAd(Activity activity, SynchAdCallback callback) {
        // When no ad is due, the caller proceeds with true and no ad is loaded.
        if (!isSynchAdDue()) {
            if (callback != null) callback.onResult(true);
            return;
        }
        // 初始化广告 SDK
        if (!AdSdkInitializer.sdkReady) {
            AdSdkInitializer.initAdSdk(VideoHomeApplication.getInstance());
        }
        synchAdShowTime = 0;
        //加载广告组建
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        //激励广告的请求参数, 这里面的 mMediationAdSlot 用于设置中台相关 参数
        AdSlot adslot_reward = new AdSlot.Builder()
                .setCodeId(AdSdkInitializer.bannerSlotId)
                .setOrientation(1)
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setExtraObject("pangle", "pangleRewardCustomData")
                        .build())
                .build();
        //激励广告加载
        ttAdNative.loadRewardVideoAd(adslot_reward, new TTAdNative.RewardVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                Logger.error("sloth->ad->reward, onError 穿山甲的广告请求失败了，只有在全部失败之后会回调一次...code: %d  msg: %s", code, message);
                if (callback != null) callback.onResult(false);
            }

            @Override
            public void onRewardVideoCached() {
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd _reward_video_ad) {
                reward_video_ad = _reward_video_ad;
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd reward_video_ad) {
                RewardAdManager.reward_video_ad = reward_video_ad;
                reward_video_ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    // A per-listener flag, so it starts false for each loaded ad; it makes one
                    // playback error report false once and suppresses the true result on close.
                    private boolean videoFailed;

                    @Override
                    public void onAdShow() {
                        // 记录广告开始展示的时间
                        synchAdShowTime = System.currentTimeMillis();
                        Logger.info("sloth->ad->reward,  onAdShow 广告被展示... ");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Logger.info("sloth->ad->reward,  onAdVideoBarClick 广告被点击... ");
                    }

                    @Override
                    public void onAdClose() {
                        Logger.info("sloth->ad->reward,  广告被关闭的回调... onAdClose ");
                        // After a playback error the caller has already received false, so close
                        // adds no second result.
                        if (callback != null && !videoFailed) callback.onResult(true);
                        // Same 30-second watch rule as the movie flow, applied even after a
                        // playback error.
                        if (System.currentTimeMillis() - lastSynchAdTime > synchIntervalHours * 60 * 60 * 1000
                            && synchAdShowTime > 0
                            && System.currentTimeMillis() - synchAdShowTime > 30 * 1000) {
                            // 展示超过 30 秒后关闭，也记录本次观看时间
                            lastSynchAdTime = System.currentTimeMillis();
                            PrefsStore.putString("last_synch_ad_time_prefix", "" + lastSynchAdTime);
                        }
                    }

                    @Override
                    /**
                     * 视频播放完毕
                     */
                    public void onVideoComplete() {
                        Logger.info("sloth->ad->reward,  onVideoComplete 广告视频播放完成的回调... ");
                    }

                    @Override
                    public void onVideoError() {
                        Logger.info("sloth->ad->reward,  onVideoError 广告视频播放失败的回调... ");
                        // Error callbacks after the first are ignored.
                        if (videoFailed) return;
                        videoFailed = true;
                        if (callback != null) callback.onResult(false);
                    }

                    @Override
                    public void onRewardArrived(boolean b, int i, Bundle bundle) {
                        Logger.info("sloth->ad->reward,  onRewardArrived 视频激励验证有效成功... isRewardValid: " + b);
                        // A valid reward records the time, so isSynchAdDue stays false for
                        // synchIntervalHours.
                        if (b) {
                            // 记录最后一次同步广告时间
                            lastSynchAdTime = System.currentTimeMillis();
                            PrefsStore.putString("last_synch_ad_time_prefix", "" + lastSynchAdTime);
                        }
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        Logger.info("sloth->ad->reward,  onRewardVerify 视频激励验证有效成功... " + "rewardVerify: " + rewardVerify);
                    }

                    @Override
                    public void onSkippedVideo() {
                        Logger.info("sloth->ad->reward,  广告被跳过onSkippedVideo... ");
                    }

                });
                reward_video_ad.showRewardVideoAd(activity);
            }
        });
    }

    /**
     * 请求sync reward video task api
     */
    private static void requestRewardVideoTask() {
        // The request is started through BitmapUtil.runOnWorker, and RewardTaskCallback handles
        // the reply; the argument 1 is passed to sendRequest as it is.
        BitmapUtil.runOnWorker(() -> new ApiRequest("api/synch/reward_video_task")
                .setCallback(new RewardTaskCallback())
                .sendRequest(1));
    }

    /**
     * 记录奖励广告的展示时间，并累加今日的观看次数
     */
    public static void recordRewardAdShown() {
        // Reads the same keys that canShowRewardAd and getRewardAdWaitSeconds check.
        String last_reward_ad_time_prefix = PrefsStore.getString("last_reward_ad_time_prefix", "");
        // Stays 0 when no time is stored or the last show was on an earlier day, so the count
        // restarts.
        int times = 0;

        if (CommonUtils.isNotEmptyText(last_reward_ad_time_prefix) ) {
            long last_show_time = CommonUtils.parseLongOr(last_reward_ad_time_prefix, 0);

            if (TimeFormat.isToday(last_show_time)) {
                String today_reward_ad_times = PrefsStore.getString("today_reward_ad_times", "");
                if (CommonUtils.isNotEmptyText(today_reward_ad_times)) {
                    times = CommonUtils.parseIntOr(today_reward_ad_times, 0);
                }
            }
        }
        // Time and count are stored as strings. Example: a last show today with count "2" writes
        // "3", and a last show yesterday writes "1".
        PrefsStore.putString("last_reward_ad_time_prefix", System.currentTimeMillis() + "");
        // The prefix increment stores the raised value, so the first show of a day stores 1.
        PrefsStore.putString("today_reward_ad_times", ++times + "");
    }

    /**
     * 获取距离下次可看奖励广告的剩余时间（毫秒），今日次数已用完时返回 -1
     */
    public static int getRewardAdWaitSeconds() {
        // Same cap rule as canShowRewardAd: a cap of zero or less reports -1.
        if (AdSdkInitializer.maxRetryCount <= 0) {
            return -1;
        }

        // Any exception below leaves this at 0, which reports an ad as available.
        int second = 0;
        try {
            String last_reward_ad_time = PrefsStore.getString("last_reward_ad_time_prefix", "");
            if (CommonUtils.isNotEmptyText(last_reward_ad_time)) {
                long last_show_time = CommonUtils.parseLongOr(last_reward_ad_time, 0);
                // Only a show from today is checked against the count; earlier days fall through
                // to the gap test.
                if (TimeFormat.isToday(last_show_time)) {
                    String today_reward_ad_times = PrefsStore.getString("today_reward_ad_times", "");
                    if (CommonUtils.isNotEmptyText(today_reward_ad_times)) {
                        int todayTimes = CommonUtils.parseIntOr(today_reward_ad_times, 0);
                        if (todayTimes >= AdSdkInitializer.maxRetryCount) {
                            // Daily cap reached.
                            return -1;
                        }
                        if (System.currentTimeMillis() - last_show_time >= AdSdkInitializer.adIntervalMillis) {
                            return 0;
                        }
                    } else {
                        // A time from today without a stored count reports 0.
                        return 0;
                    }
                }

                if (System.currentTimeMillis() - last_show_time >= AdSdkInitializer.adIntervalMillis) {
                    return 0;
                } else {
                    // The remaining wait in milliseconds. Example: an interval of 1,800,000 and a
                    // last show 600,000 ms ago give 1,200,000.
                    second = (int) (AdSdkInitializer.adIntervalMillis
                            - (System.currentTimeMillis() - last_show_time));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No stored time returns 0.
        return second;
    }

    /**
     * 通知 Flutter 端奖励视频的结果
     * <p>
     * {
     * "key": "notifyRewardVideoAd",
     * "value": 奖励状态
     * }
     */
    private static void notifyRewardVideoAd(int rewardAdState) {
        try {
            // The Flutter message is built and sent inside the runOnWorker task, with the state
            // captured when this method was called.
            BitmapUtil.runOnWorker(() -> {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", "notifyRewardVideoAd");
                jsonObject.put("value", rewardAdState);
                FlutterManager.getManager().sendMsg(jsonObject, null);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reward ad status for Flutter "getRewardVideoAdStatus": -1 none left today, 0 may show now,
     * otherwise the milliseconds to wait (getRewardAdWaitSeconds).
     */
    public static int getRewardAdStatus() {
        return getRewardAdWaitSeconds();
    }
}
