/*
 * Keeps one intimacy score per peer uid, caching each IntimacyModel in memory and persisting it as
 * JSON in the settings store under INTIMACY_PREFIX plus the uid. getIntimacyModel returns the
 * cached, stored or freshly built model at once. When the recalculation interval has passed, it
 * hands that model to calculateIntimacy, which scores the chat messages since the model's lastTime
 * on the database thread pool and updates the same object in place. Gains are capped per day and
 * in total. Crossing the unlock score or entering a higher band calls the single static
 * FunctionOpen listener.
 */
package com.fenvirel.im.chat.intimacy;

import app.util2.Logger;

import com.alibaba.fastjson.JSON;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.MessageType;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.chatbodys.MsgLink;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.manager.SessionManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import app.util2.CommonUtils;
import app.util2.TimeFormat;

public class IntimacyManager {

    public static final int TOTAL_SCORE = 10000;//总亲密度
    /**
     * The literal 400 in calculateNum and calculatePercent matches this value, so changing it
     * alone would shift the unlock point but not the bands.
     */
    public static final int MINE_SCORE_FUNCTION = 400;//解锁功能所需亲密度
    public static final int MAX_SCORE_EVERY_DAY = 500;//每天计算的最高分
    public static final int INTIMACY_CALCULATE_DURATION = 30;//亲密度计算时间间隔（分钟）
    public static final int INTIMACY_CALCULATE_DURATION_BEGIN = 1;//未达解锁分值时的计算时间间隔（分钟）

    public static final String INTIMACY_PREFIX = "intimacy_model_pre_";
    private static final int MSG_SCORE = 10;//普通消息 间隔分数值
    private static final int MSG_REPEAT_SCORE = 1;//普通消息 重复计算间隔分数值
    private static final int GIFT_SCORE_RATE = 10;//礼物单位元 赠送对应的分数值

    /**
     * Keyed by peer uid; the models stored here are the same objects the background calculation
     * mutates, so callers see updates without refetching.
     */
    public static Hashtable<Long, IntimacyModel> intimacyModels = new Hashtable<>();
    /**
     * One listener for all peers; getIntimacyModel overwrites it on every call, so the latest
     * caller receives notifications for any uid.
     */
    public static FunctionOpen functionOpen = null;

    public static void setFunctionOpen(FunctionOpen functionOpen) {
        IntimacyManager.functionOpen = functionOpen;
    }

    /**
     * 根据亲密度数值计算当前亲密度数范围
     */
    public static int calculateNum(long score) {
        // Band 0 is below 400, then four bands of 2400 each up to 10000, and 5 at or above it;
        // e.g. 5200 falls in [5200, 7600) and gives 3.
        int num = 0;
        if (score < 400) {
            num = 0;
        } else if (score < 2800) {
            num = 1;
        } else if (score < 5200) {
            num = 2;
        } else if (score < 7600) {
            num = 3;
        } else if (score < 10000) {
            num = 4;
        } else {
            num = 5;
        }
        return num;
    }

    /**
     * 根据亲密度数值计算当前亲密比例
     */
    public static long calculatePercent(long score) {
        // The first 400 points map to 0–20 in steps of 20, and the remaining 9600 map to 20–100 in
        // steps of 120. E.g. 401 gives 20 + ceil(1/120) = 21, and 10000 gives 20 + 80 = 100.
        int num = 0;
        if (score <= 400) {
            num = (int) Math.ceil(score / 20f);
        } else {
            num = (int) Math.ceil((score - 400) / 120f) + 20;
        }
        return num;
    }

    /**
     * 自己收到/发出的 消息个数，转换为预期亲密值
     * 礼物价格，转换为预期亲密值
     * 与之前缓存值累加 计算结果
     * <p>
     * 计算结果保存json到数据库
     */
    private static void calculateIntimacy(long uid, IntimacyModel model) {
        Logger.log("sloth....calculateIntimacy 触发一次计算逻辑...uid: " + uid
                + " model: " + model);

        // Runs asynchronously, so the model returned by getIntimacyModel may still hold old values
        // when the caller first reads it.
        SlothChat.getInstance().imDbOperaThreadPool.submit(() -> {
            //亲密度 进入数据库拉取数据 根据聊天记录逻辑结算
            if (uid > 0 && model != null) {
                try {
                    int currentDate = CommonUtils.parseInt(TimeFormat.currentDate());
                    // Once the daily cap is reached only lastTime moves, so the next run skips
                    // messages from this window instead of scoring them later.
                    if (model.getLastDate() == currentDate && model.getLastScore() >= MAX_SCORE_EVERY_DAY) {//当天亲密度已满，不允许在积累
                        Logger.log("sloth....calculateIntimacy 触发一次计算逻辑...当日已攒满亲密值: " + MAX_SCORE_EVERY_DAY);
                        model.setLastTime(System.currentTimeMillis());
                        saveIntimacyToDB(uid, model);//强制更新时间
                        return;
                    }
                    // Dates are compared as integers parsed from TimeFormat.currentDate(); a
                    // larger value starts a fresh daily allowance.
                    if (currentDate > model.getLastDate()) {//新的一天，重置当天已获得分数
                        model.setLastDate(currentDate);
                        model.setLastScore(0);
                    }
                    List<SlothMsg> slothMsgs = ImDbOpera.getInstance().loadIntimacySlothMsg(uid, model.getLastTime(), 100);//最多计算100条消息
                    // Orders messages oldest first so speaker alternation is judged in chat order;
                    // any exception while comparing treats the pair as equal.
                    Collections.sort(slothMsgs, new Comparator<SlothMsg>() {
                        @Override
                        public int compare(SlothMsg slothMsg, SlothMsg t1) {
                            try {
                                if (slothMsg.getMsgTime() > t1.getMsgTime()) {
                                    return 1;
                                } else {
                                    return (t1.getMsgTime() == null
                                            || !t1.getMsgTime().equals(slothMsg.getMsgTime())) ? -1 : 0;
                                }
                            } catch (Exception ignored) {
                            }
                            return 0;
                        }
                    });

                    long mineUid = SessionManager.getInstance().getUserId();
                    // Seeded from the stored last speaker, so alternation continues across runs:
                    // with stored lastMsgUid = mine, messages peer, peer, mine score 10 + 1 + 10 =
                    // 21.
                    long lastTimeUid = model.getLastMsgUid();

                    if (slothMsgs != null && !slothMsgs.isEmpty()) {
                        long addScore = 0;

                        for (SlothMsg slothMsg : slothMsgs) {
                            if (slothMsg != null) {
                                if (slothMsg.getMsgChatType() == MessageType.MSG_LINK) {
                                    MsgLink msgLink = (MsgLink) slothMsg.gainBody();
                                    if (msgLink.getLink_type() == 20) {//20 为礼物消息
                                        // A gift also sets the last speaker, so a text right after
                                        // a gift from the same side earns only MSG_REPEAT_SCORE.
                                        addScore += (msgLink.getLink_id() > 0 ? msgLink.getLink_id() : 100);//亲密度等量元分值
                                        if (slothMsg.getIsSend() == 1) {//记录最后发言方
                                            lastTimeUid = mineUid;
                                        } else {
                                            lastTimeUid = uid;
                                        }
                                    }
                                } else if (slothMsg.getMsgChatType() == MessageType.MSG_TEXT
                                        || slothMsg.getMsgChatType() == MessageType.MSG_IMAGE
                                        || slothMsg.getMsgChatType() == MessageType.MSG_VIDEO
                                        || slothMsg.getMsgChatType() == MessageType.MSG_VOICE) {
                                    long timeUid = 0;
                                    if (slothMsg.getIsSend() == 1) {
                                        timeUid = mineUid;//自己说话
                                    } else {
                                        timeUid = uid;//对方说话
                                    }

                                    addScore += (timeUid == lastTimeUid //同一方连续发言计较低分值
                                            ? MSG_REPEAT_SCORE
                                            : MSG_SCORE);

                                    lastTimeUid = timeUid;
                                }
                            }
                        }
                        Logger.log("sloth....calculateIntimacy 触发一次计算逻辑...需要增加的分值： addScore: " + addScore);
                        // With no messages or no scorable ones nothing is saved and lastTime stays
                        // old, so later getIntimacyModel calls keep finding the interval elapsed
                        // and schedule another pass.
                        if (addScore > 0) {//普通消息+礼物消息 累加后的分值
                            // Clamps to the daily remainder, e.g. lastScore 480 with addScore 50
                            // becomes 20.
                            if ((model.getLastScore() + addScore) >= MAX_SCORE_EVERY_DAY) {
                                addScore = MAX_SCORE_EVERY_DAY - model.getLastScore();
                            }

                            long oldScore = model.getScore();
                            long newScore = oldScore + addScore;
                            if (newScore > TOTAL_SCORE) {
                                newScore = TOTAL_SCORE;
                            }
                            model.setScore(newScore);
                            model.setLastScore(model.getLastScore() + addScore);
                            // The next load starts from this moment rather than from the last
                            // message's time.
                            model.setLastTime(System.currentTimeMillis());
                            model.setLastMsgUid(lastTimeUid);
                            saveIntimacyToDB(uid, model);

                            int oldNum = calculateNum(oldScore);
                            int newNum = calculateNum(newScore);
                            // Reaching the unlock score and rising into a higher band both pass
                            // the new band from calculateNum and the new score to the listener.
                            if (oldScore < MINE_SCORE_FUNCTION && newScore >= MINE_SCORE_FUNCTION) {//达到功能解锁分值时通知
                                if (IntimacyManager.functionOpen != null) {
                                    IntimacyManager.functionOpen.onOpen(newNum, newScore);
                                }
                            } else if (newNum > oldNum) {//进阶提示
                                if (IntimacyManager.functionOpen != null) {
                                    IntimacyManager.functionOpen.onOpen(newNum, newScore);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 构造初始亲密度数据
     */
    private static IntimacyModel getInitModel() {
        // lastTime 0 makes the first calculation load messages from the beginning, up to the
        // 100-message limit; lastScore keeps the default 0.
        IntimacyModel model = new IntimacyModel();
        int currentDate = CommonUtils.parseInt(TimeFormat.currentDate());
        model.setScore(0);
        model.setLastTime(0);
        model.setLastDate(currentDate);
        model.setLastMsgUid(0);
        model.setLastTime(0);
        return model;
    }

    /**
     * 从数据库中拉取
     */
    private static IntimacyModel getIntimacyFromDB(long uid) {
        // Returns null when nothing is stored, the JSON parses to null, or reading or parsing
        // throws, which makes getIntimacyModel build a fresh model.
        try {
            String intimacyJson = ImDbOpera.getInstance().getStringSetting(INTIMACY_PREFIX + uid, "");
            if (CommonUtils.isNotEmptyText(intimacyJson)) {
                Logger.log("sloth uid: " + uid + " getIntimacyFromDB:  " + intimacyJson);
                IntimacyModel model = JSON.parseObject(intimacyJson, IntimacyModel.class);
                if (model != null) {
                    return model;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取亲密度逻辑
     */
    public static IntimacyModel getIntimacyModel(long uid, FunctionOpen functionOpen) {
        Logger.log("sloth.....getIntimacyModel 内存缓存数据: " + intimacyModels);
        IntimacyManager.functionOpen = functionOpen;

        if (intimacyModels.containsKey(uid)) {//如果内存中已存在
            Logger.log("sloth.....getIntimacyModel 内存存在缓存数据: " + uid);
            IntimacyModel intimacyModel = intimacyModels.get(uid);
            if (intimacyModel != null) {
                // 1 × 60 × 1000 = 60000 ms while below the unlock score, otherwise 1800000 ms; at
                // TOTAL_SCORE or above no further calculation is scheduled.
                if (intimacyModel.getScore() < MINE_SCORE_FUNCTION && System.currentTimeMillis() - intimacyModel.getLastTime() > (INTIMACY_CALCULATE_DURATION_BEGIN * 60 * 1000)) {//定时计算逻辑
                    Logger.log("sloth.....getIntimacyModel 内存存在缓存数据 触发一次3分钟的计算: " + uid);
                    calculateIntimacy(uid, intimacyModel);
                } else if (intimacyModel.getScore() < TOTAL_SCORE && System.currentTimeMillis() - intimacyModel.getLastTime() > (INTIMACY_CALCULATE_DURATION * 60 * 1000)) {//定时计算逻辑
                    Logger.log("sloth.....getIntimacyModel 内存存在缓存数据 触发一次" + INTIMACY_CALCULATE_DURATION + "分钟的计算: " + uid);
                    calculateIntimacy(uid, intimacyModel);
                }
                return intimacyModel;//从内存中直接返回值
            }
        }

        // Reached on a cache miss; the same interval rules apply, and a model built by
        // getInitModel is always calculated once immediately.
        IntimacyModel intimacyModel = getIntimacyFromDB(uid);//从数据库中进行读取
        Logger.log("sloth.....getIntimacyModel 从DB获取: " + intimacyModel);
        if (intimacyModel != null) {
            if (intimacyModel.getScore() < MINE_SCORE_FUNCTION && System.currentTimeMillis() - intimacyModel.getLastTime() > (INTIMACY_CALCULATE_DURATION_BEGIN * 60 * 1000)) {//定时计算逻辑
                Logger.log("sloth.....getIntimacyModel 内存存在缓存数据 触发一次3分钟的计算: " + uid);
                calculateIntimacy(uid, intimacyModel);
            } else if (intimacyModel.getScore() < TOTAL_SCORE && System.currentTimeMillis() - intimacyModel.getLastTime() > (INTIMACY_CALCULATE_DURATION * 60 * 1000)) {//定时计算逻辑
                Logger.log("sloth.....getIntimacyModel 内存存在缓存数据 触发一次" + INTIMACY_CALCULATE_DURATION + "分钟的计算: " + uid);
                calculateIntimacy(uid, intimacyModel);
            }
        } else {
            Logger.log("sloth.....getIntimacyModel DB中不存在，则构造空数据返回: " + uid);
            intimacyModel = getInitModel();
            calculateIntimacy(uid, intimacyModel);
        }

        // Cached whatever its source, so later calls skip the settings read.
        intimacyModels.put(uid, intimacyModel);
        return intimacyModel;
    }

    /**
     * 保存本端亲密度结算逻辑
     */
    private static void saveIntimacyToDB(long uid, IntimacyModel intimacyModel) {
        try {
            Logger.log("sloth uid: " + uid + " saveIntimacyToDB: "
                    + JSON.toJSONString(intimacyModel));
            // Failures are printed and swallowed, so the in-memory model can be ahead of the
            // stored JSON.
            ImDbOpera.getInstance().updateStringSetting(INTIMACY_PREFIX + uid, JSON.toJSONString(intimacyModel));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the band number from calculateNum and the new total score.
     */
    public interface FunctionOpen {
        void onOpen(int num, long score);
    }
}
