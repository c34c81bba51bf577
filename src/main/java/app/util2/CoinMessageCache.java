/*
 * Tracks how many free coin messages the user has used. The counts live in one shared model held
 * in memory, stored as JSON in a local settings entry, and refreshed from a server request.
 * Lookups try memory first, then the local database, then the server. When the date changes, the
 * daily count is reset and the total count is kept. fcStrategy picks whether the limit is per day
 * or overall. Database writes run on the chat's database thread pool, and server responses are
 * handled on a worker, so the shared model is replaced from several threads.
 */
package app.util2;

import com.alibaba.fastjson.JSON;
import com.fenvirel.base.AnalyticsUtils;
import com.fenvirel.base.AppConfig;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.screenwall.model.CoinMessageInfoModel;
import com.fenvirel.web.ApiRequest;
import app.util2.Logger;

public abstract class CoinMessageCache {

    /**
     * 1000 * 60 * 60 * 12 = 43,200,000 ms, that is 12 hours.
     */
    public static long cacheValidMillis = 1000 * 60 * 60 * 12;
    public static int pendingCount = 0;

    public static int defaultLimit = 20;

    public static int maxCoinBatch = 50;
    public static int maxNumPerDay = 6;

    /**
     * Only the value 1 selects the daily limit (maxNumPerDay); every other value takes the
     * total-limit branch (maxTotalNum) in each check below.
     */
    public static int fcStrategy = 2;//1日限 2总限
    public static int maxTotalNum = 10;

    /**
     * Set once by initCache and never cleared here, so initCache does its loading work at most
     * once per process.
     */
    private static boolean cacheInited;

    //剩余免费对话次数信息
    private static CoinMessageInfoModel coinMsgInfo;

    //已用免费次数加一并写入本地数据库
    public static void incrementCoinCount() {
        // The increment and the write both run on the database pool, off the caller's thread, so
        // the count may not be updated yet when the call returns; if no model is loaded at that
        // point, the use is not counted at all.
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                if (coinMsgInfo != null) {
                    coinMsgInfo.setNum(coinMsgInfo.getNum() + 1);
                    // Both counters grow together: num is the per-day count, reset on a new day,
                    // and total_num is never reset here.
                    coinMsgInfo.setTotal_num(coinMsgInfo.getTotal_num() + 1);

                    ImDbOpera.getInstance().updateStringSetting("coin_msg_info_v1",
                            JSON.toJSONString(coinMsgInfo));
                }
            }
        });
    }

    //第一级-内存 -》第二级-本地数据库 -》第三级-服务端接口
    private static CoinMessageInfoModel loadCoinInfo() {
        // The date string is turned into an int so that days can be compared with !=; a mismatch
        // is treated as a new day.
        int currentDate = CommonUtils.parseInt(TimeFormat.currentDate());

        if (coinMsgInfo != null) {
            // Day rollover resets only the daily num, so under the total-limit strategy the used
            // count carries over between days.
            if (currentDate != coinMsgInfo.getDay()) {
                coinMsgInfo.setDay(currentDate);
                coinMsgInfo.setNum(0);
            }
            return coinMsgInfo;
        }

        try {
            // A missing setting comes back as the empty default, which skips the parse and goes on
            // to the server refresh.
            String coinInfo = ImDbOpera.getInstance().getStringSetting("coin_msg_info_v1", "");
            if (CommonUtils.isNotEmptyText(coinInfo)) {
                CoinMessageInfoModel model = JSON.parseObject(coinInfo, CoinMessageInfoModel.class);
                if (model != null) {
                    if (fcStrategy == 1) {
                        // Under the daily strategy, a stored record counts only if it was stamped
                        // within the last 24 hours (86,400,000 ms); an older record falls through
                        // to the server. Under the total strategy, a record is accepted whatever
                        // its age.
                        if (System.currentTimeMillis() - model.getValidTime() < 1000 * 60 * 60 * 24) {//24小时有效
                            coinMsgInfo = model;

                            if (currentDate != coinMsgInfo.getDay()) {
                                coinMsgInfo.setDay(currentDate);
                                coinMsgInfo.setNum(0);
                            }
                            return coinMsgInfo;
                        }
                    } else {
                        coinMsgInfo = model;

                        if (currentDate != coinMsgInfo.getDay()) {
                            coinMsgInfo.setDay(currentDate);
                            coinMsgInfo.setNum(0);
                        }
                        return coinMsgInfo;
                    }
                }
            }

        } catch (Exception e) {
            AnalyticsUtils.trackEvent("im_chat_coin_1");
            e.printStackTrace();
        }

        try {
            // The refresh only starts an asynchronous request, so this method still returns a
            // fresh zeroed model right away; the server result replaces coinMsgInfo later, when it
            // arrives.
            refreshCoinInfoFromServer();
        } catch (Exception e) {
            AnalyticsUtils.trackEvent("im_chat_coin_2");
            e.printStackTrace();
        }

        return createCoinInfo();
    }


    /**
     * Builds a zeroed model stamped with the current time and user id and makes it the shared
     * model; it is not written to the database here.
     */
    private static CoinMessageInfoModel createCoinInfo() {
        coinMsgInfo = new CoinMessageInfoModel();
        coinMsgInfo.setDay(CommonUtils.parseInt(TimeFormat.currentDate()));
        coinMsgInfo.setNum(0);
        coinMsgInfo.setTotal_num(0);
        coinMsgInfo.setValidTime(System.currentTimeMillis());
        coinMsgInfo.setUserId(SessionManager.getInstance().getUserId());

        return coinMsgInfo;
    }

    //免费信息是否消息完
    public static boolean isFreeMsgEnded() {
        // freeMsgEndState caches the answer: the stored setting is read at most once, on the first
        // call while the state is -1, and then the state is set to 0 or 1. Once it is set, later
        // calls reuse it without reading the date again.
        if (fcStrategy == 1) {
            if (freeMsgEndState == 1) {
                return true;
            } else if (freeMsgEndState == -1) {
                //初始状态从本地获取

                String rmdValue = ImDbOpera.getInstance().getStringSetting("free_coin_msg_end_rmd", "");
                freeMsgEndState = 0;

                if (CommonUtils.isNotEmptyText(rmdValue)) {
                    // Daily strategy: the end mark counts only if it was stored today, e.g. a mark
                    // from yesterday leaves the state at 0.
                    if (CommonUtils.parseInt(rmdValue) == CommonUtils.parseInt(TimeFormat.currentDate())) {
                        freeMsgEndState = 1;
                        return true;
                    }
                }
            }
        } else {
            if (freeMsgEndState == 1) {
                return true;
            } else if (freeMsgEndState == -1) {
                //初始状态从本地获取

                String rmdValue = ImDbOpera.getInstance().getStringSetting("free_coin_msg_end_rmd", "");
                freeMsgEndState = 0;

                if (CommonUtils.isNotEmptyText(rmdValue)) {
                    // Total strategy: any stored mark means the free messages are used up,
                    // whatever its date.
                    freeMsgEndState = 1;
                    return true;
                }
            }
        }

        return false;
    }

    //剩余可用免费次数
    public static boolean hasValidFreeNum() {
        // Loading may start a server refresh and may replace the shared model. The result is false
        // only when a counter has reached its limit: with the daily strategy and 6 per day, num 5
        // gives true and num 6 gives false; with the total strategy, total_num 10 gives false.
        CoinMessageCache.coinMsgInfo = loadCoinInfo();

        Logger.debug("sloth-coin  hasValidFreeNum FC_STG: " + fcStrategy);

        if (CoinMessageCache.coinMsgInfo != null) {
            Logger.debug("sloth-coin  hasValidFreeNum date: " + CoinMessageCache.coinMsgInfo.getDay()
                    + " num: " + CoinMessageCache.coinMsgInfo.getNum() + " total_num: " + CoinMessageCache.coinMsgInfo.getTotal_num());

            if (fcStrategy == 1) {//1日限/2总限
                if (CoinMessageCache.coinMsgInfo.getNum() >= CoinMessageCache.maxNumPerDay) {
                    Logger.debug("sloth-coin  hasValidFreeNum1 : false ");
                    return false;
                }
            } else {
                if (CoinMessageCache.coinMsgInfo.getTotal_num() >= CoinMessageCache.maxTotalNum) {
                    Logger.debug("sloth-coin  hasValidFreeNum2 : false ");
                    return false;
                }
            }
        }

        Logger.debug("sloth-coin  hasValidFreeNum3 : true ");
        return true;
    }

    /**
     * Warms the cache without blocking the caller, and is meant to run before the synchronous
     * loadCoinInfo path is used.
     */
    public static void initCache() {
        Logger.debug("sloth-coin  initCache isInited :  " + cacheInited);

        if (cacheInited) {
            return;
        }

        // The flag is set before the asynchronous load, so a repeated call never starts a second
        // load, even if the first one fails.
        cacheInited = true;
        int currentDate = CommonUtils.parseInt(TimeFormat.currentDate());

        if (coinMsgInfo != null) {
            if (currentDate != coinMsgInfo.getDay()) {
                coinMsgInfo.setDay(currentDate);
                coinMsgInfo.setNum(0);
            }

            Logger.debug("sloth-coin  initCache 内存缓存数据 day: " + coinMsgInfo.getDay()
                    + " num: " + coinMsgInfo.getNum() + " total_num: " + coinMsgInfo.getTotal_num());
            return;
        }

        try {
            // The database read runs on the database pool; any server refresh is then handed off
            // to a worker.
            SlothChat.getInstance().imDbOperaThreadPool.submit(() -> {
                try {
                    String coinInfo = ImDbOpera.getInstance().getStringSetting("coin_msg_info_v1", "");
                    // With no stored record, the server is the only source.
                    if (!CommonUtils.isNotEmptyText(coinInfo)) {
                        BitmapUtil.runOnWorker(() -> {
                            try {
                                refreshCoinInfoFromServer();
                            } catch (Exception e) {
                                AnalyticsUtils.trackEvent("im_chat_coin_2");
                                e.printStackTrace();
                            }
                        });
                    } else {
                        CoinMessageInfoModel model = JSON.parseObject(coinInfo, CoinMessageInfoModel.class);
                        if (model != null) {
                            Logger.debug("sloth-coin  initCache 本地数据库缓存数据 date: " + model.getDay()
                                    + " num: " + model.getNum() + " total_num: " + model.getTotal_num());

                            if (fcStrategy == 1) {
                                // The same 24-hour acceptance rule as in loadCoinInfo.
                                if (System.currentTimeMillis() - model.getValidTime() < 1000 * 60 * 60 * 24) {//24小时有效
                                    coinMsgInfo = (CoinMessageInfoModel) model;
                                    if (currentDate != coinMsgInfo.getDay()) {
                                        coinMsgInfo.setDay(currentDate);
                                        coinMsgInfo.setNum(0);
                                    }
                                }
                            } else {
                                coinMsgInfo = (CoinMessageInfoModel) model;
                                if (currentDate != coinMsgInfo.getDay()) {
                                    coinMsgInfo.setDay(currentDate);
                                    coinMsgInfo.setNum(0);
                                }
                            }
                        }

                        // A record stamped within the last 30 minutes (1,800,000 ms) is kept as it
                        // is. Anything older, or no accepted record at all, triggers a server
                        // refresh.
                        if (coinMsgInfo != null && System.currentTimeMillis() - coinMsgInfo.getValidTime() <= 1000 * 30 * 60) {
                        } else {
                            BitmapUtil.runOnWorker(() -> {
                                try {
                                    Logger.debug("sloth-coin  缓存过期了，则从后台拉取....");
                                    refreshCoinInfoFromServer();
                                } catch (Exception e) {
                                    AnalyticsUtils.trackEvent("im_chat_coin_2");
                                    e.printStackTrace();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    AnalyticsUtils.trackEvent("im_chat_coin_1");
                    e.printStackTrace();
                }
            });

        } catch (Exception e) {
            AnalyticsUtils.trackEvent("im_chat_coin_1");
            e.printStackTrace();
        }
    }

    /**
     * -1 means the value has not been read from the database yet; it is moved to 0 or 1 by
     * isFreeMsgEnded, and markFreeMsgEnded sets it to 1.
     */
    public static int freeMsgEndState = -1;//1表示免费机会都用光 0表示还有机会

    //剩余免费时长次数信息
    private static void refreshCoinInfoFromServer() {
        // Sends the request and returns at once. On success the response is decrypted with
        // AppConfig.baseKeyOne, becomes the shared model and is written to the database. The
        // failure handler posts an empty task, so the current model stays as it is.
        ApiRequest request = new ApiRequest("api/room/get_free_coin_code");
        request.setResponseClass(CoinMessageInfoModel.class);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorMsg) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {


                    }
                });
            }

            @Override
            public void requestFinished(ApiRequest id) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            CoinMessageInfoModel model = (CoinMessageInfoModel) id.decryptModel(AppConfig.baseKeyOne);
                            if (model != null) {
                                // The fetch time becomes validTime, which drives the 24-hour and
                                // 30-minute freshness checks on later loads.
                                model.setValidTime(System.currentTimeMillis());
                                coinMsgInfo = model;

                                Logger.debug("sloth-coin  refreshCoinMsgNum date: " + coinMsgInfo.getDay() + " num: " + coinMsgInfo.getNum() + " total_num: " + coinMsgInfo.getTotal_num());

                                SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        ImDbOpera.getInstance().updateStringSetting("coin_msg_info_v1",
                                                JSON.toJSONString(model));
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).execute();
    }

    //标记免费金币对话次数耗尽
    public static void markFreeMsgEnded() {
        // The memory state is set first, so isFreeMsgEnded returns true at once. Today's date is
        // then stored so that the daily strategy can compare it against the current day.
        freeMsgEndState = 1;

        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                ImDbOpera.getInstance().updateStringSetting("free_coin_msg_end_rmd", TimeFormat.currentDate());
            }
        });
    }

}
