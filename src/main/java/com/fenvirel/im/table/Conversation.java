/*
 * Holds one chat conversation: its stored row fields plus `msgs`, an in-memory list of SlothMsg
 * that callers append to, reorder, trim and refill. Messages are added with de-duplication by
 * unique id, and topic replies are regrouped behind their parent message. Old entries are trimmed
 * from the front through ManagerConversation.cleanSlothMsg. The load methods query ImDbOpera on
 * SlothChat's imDbOperaThreadPool. They either pass rows to ManagerConversation.loadMoreSlothMsg
 * or return them through OnLoadFinish, which is called on that pool thread.
 */
package com.fenvirel.im.table;

import app.util2.Logger;

import app.util2.CommonUtils;
import app.util2.DebugLogger;

import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.SlothChat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 会话
 */
public class Conversation {
    /**
     * 屏蔽用户
     */
    public final static int CONV_MASK_TRUE = 1;
    /**
     * 不屏蔽用户
     */
    public final static int CONV_MASK_FALSE = 0;
    /**
     * 普通用户
     */
    public final static int CONV_NORMAL_USER = 0;
    /**
     * 陌生人
     */
    public final static int CONV_STRANGE_USER = 1;
    /**
     * 官方用户
     */
    public final static int CONV_OFFICIAL_USER = 2;
    /**
     * AI用户
     */
    public final static int CONV_AI_USER = 3;
    /**
     * 会话状态：正常
     */
    public final static int CONV_STATUS_NORMAL = 1;
    /**
     * 会话状态：已删除
     */
    public final static int CONV_STATUS_DELETED = -1;
    /**
     * 会话：未置顶
     */
    public final static int CONV_TOP_FALSE = 0;
    /**
     * 会话：置顶
     */
    public final static int CONV_TOP_TRUE = 1;
    /**
     * Row id, kept as a nullable Long; every other numeric field is a primitive.
     */
    private Long id;
    private long conversationId;
    /**
     * Written by the constructor and setMsgCount, but getMsgCount ignores it and returns the live
     * size of `msgs`.
     */
    private int msgCount;
    private int unReadCount;
    //0 非群组  1 群组
    private int isTroop;
    private int isTop;
    private int status;
    private String backgroudUrl;
    private int isMask;
    private long conversationTime;
    private String digest;
    private long digestUser;
    private int msgType;
    private int isSend;
    private int msgStatus;
    private String convName;
    private String convHeadicon;
    private String draft;
    private int reserve1;
    private int reserve2;
    private long reserve3;
    private long reserve4;
    private String reserve5;
    private String reserve6;
    /**
     * Index 0 is used as the earliest loaded message: its time is the cursor for loading older
     * history, and trimming removes entries from the front. Volatile so a list replaced in
     * addSlothMsg is seen by pool threads.
     */
    public volatile List<SlothMsg> msgs = new ArrayList<>();

    public Conversation() {
    }

    public Conversation(Long id) {
        this.id = id;
    }

    /**
     * Every numeric argument except id is unboxed into a primitive field, so passing null for any
     * of them throws NullPointerException.
     */
    public Conversation(Long id, Long conversationId, Integer msgCount, Integer unReadCount, Integer isTroop, Integer isTop, Integer status, String backgroudUrl, Integer isMask, Long conversationTime, String digest, Long digestUser, Integer msgType, Integer isSend, Integer msgStatus, String convName, String convHeadicon, String draft, Integer reserve1, Integer reserve2, Long reserve3, Long reserve4, String reserve5, String reserve6) {
        this.id = id;
        this.conversationId = conversationId;
        this.msgCount = msgCount;
        this.unReadCount = unReadCount;
        this.isTroop = isTroop;
        this.isTop = isTop;
        this.status = status;
        this.backgroudUrl = backgroudUrl;
        this.isMask = isMask;
        this.conversationTime = conversationTime;
        this.digest = digest;
        this.digestUser = digestUser;
        this.msgType = msgType;
        this.isSend = isSend;
        this.msgStatus = msgStatus;
        this.convName = convName;
        this.convHeadicon = convHeadicon;
        this.draft = draft;
        this.reserve1 = reserve1;
        this.reserve2 = reserve2;
        this.reserve3 = reserve3;
        this.reserve4 = reserve4;
        this.reserve5 = reserve5;
        this.reserve6 = reserve6;
    }

    /**
     * Replaces any message with the same unique id by removing it and appending the new one, so an
     * updated message moves to the tail: [A, B, C] plus B' (B's id) gives [A, C, B'].
     */
    public synchronized void addSlothMsg(SlothMsg slothMsg) {
        try {
            // A null list is replaced with a fresh one before locking, because synchronizing on
            // null would throw.
            if (msgs == null) {
                msgs = new ArrayList<>();
            }
            synchronized (msgs) {
                // Removing inside the for-each is allowed only because the loop breaks right away;
                // continuing to iterate after remove would throw ConcurrentModificationException.
                for (SlothMsg msg : msgs) {
                    if (msg.getMsgUniqueId().equals(slothMsg.getMsgUniqueId())) {
                        msgs.remove(msg);
                        break;
                    }
                }
                msgs.add(slothMsg);
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, for example one raised when a stored message
            // has a null unique id.
            Logger.e("sloth, 插入消息至list失败!: msgs: " + msgs.size());
            e.printStackTrace();
        }
    }

    /**
     * Regroups a topic reply with its parent. It acts only when topicMsg is in the list (matched
     * with equals). temps starts as [topicMsg, slothMsg], then collects every listed message whose
     * topic uuid matches slothMsg's. All of temps is then removed and re-appended at the tail, so
     * the parent and new reply end up last, with the earlier replies after them.
     */
    public synchronized void addTopicSlothMsg(SlothMsg slothMsg, SlothMsg topicMsg) {
        try {
            if (CommonUtils.isNotEmptyCollection(msgs)) {
                if (msgs.contains(topicMsg)) {
                    // The size is captured here, and the list is changed only after the loop, so
                    // the indices read inside it stay valid.
                    int size = msgs.size();
                    List<SlothMsg> temps = new ArrayList<>();
                    temps.add(topicMsg);
                    temps.add(slothMsg);
                    for (int i = 0; i < size; i++) {
                        if (msgs.get(i).getMsgUniqueId().equals(topicMsg.getMsgUniqueId())) {
                            // Temp-flag handoff: if the message right after the parent is a type-2
                            // topic message, its flag moves from 1 to 0 or from 3 to 4, and the
                            // new reply takes 1. Otherwise the new reply takes 3. Example: [P,
                            // R1(type 2, flag 3)] plus R2 makes R1 flag 4 and R2 flag 1.
                            if ((i + 1 < size) && (msgs.get(i + 1)).getTopicType() == 2) {
                                if ((msgs.get(i + 1)).gainTempFlag() == 1) {
                                    (msgs.get(i + 1)).allotTempFlag(0);
                                } else if ((msgs.get(i + 1)).gainTempFlag() == 3) {
                                    (msgs.get(i + 1)).allotTempFlag(4);
                                }
                                slothMsg.allotTempFlag(1);
                            } else {
                                slothMsg.allotTempFlag(3);
                            }
                        }
                        if (slothMsg.getTopicUuid().equals(msgs.get(i).getTopicUuid())) {
                            temps.add(msgs.get(i));
                        }
                    }
                    msgs.removeAll(temps);
                    // Inserting at msgs.size() appends, giving [..., P, R2, R1] when R1 shares
                    // R2's topic uuid.
                    msgs.addAll(msgs.size(), temps);
                }
            }
        } catch (Exception e) {
            Logger.e("sloth, 插入话题消息至list失败!: msgs: " + msgs.size());
            e.printStackTrace();
        }
    }

    /**
     * Keeps only the newest `num` messages: with 25 messages and num 20, minus is 5 and indices 0
     * to 4 are dropped. num at or above the size does nothing.
     */
    public void cleanSlothMsgCache(int num) {
        if (msgs != null) {
            int size = msgs.size();
            if (size > num) {
                synchronized (msgs) {
                    int minus = size - num;
                    // cleanSlothMsg receives a subList view, so it must run before the clear
                    // below; clearing first would hand it an empty list.
                    ManagerConversation.getInstance().cleanSlothMsg(msgs.subList(0, minus));
                    msgs.subList(0, minus).clear();
                }
            }
        }
    }

    /**
     * Hands every cached message to ManagerConversation.cleanSlothMsg, then empties the same list
     * instance instead of replacing it.
     */
    public void clear() {
        if (msgs != null) {
            ManagerConversation.getInstance().cleanSlothMsg(msgs);
            msgs.clear();
        }
    }

    /**
     * Returns null, not an exception, for a null list, a negative position or one at or past the
     * size.
     */
    public SlothMsg gainSloth(int position) {
        if (msgs != null && position >= 0) {
            if (msgs.size() > position) {
                return msgs.get(position);
            }
        }
        return null;
    }

    public String getBackgroudUrl() {
        return backgroudUrl;
    }

    public String getConvHeadicon() {
        return convHeadicon;
    }

    public String getConvName() {
        return convName;
    }

    /**
     * Numeric getters box primitive fields, so they never return null; the matching setters unbox,
     * so a null argument throws NullPointerException.
     */
    public Long getConversationId() {
        return conversationId;
    }

    public Long getConversationTime() {
        return conversationTime;
    }

    public String getDigest() {
        return digest;
    }

    public Long getDigestUser() {
        return digestUser;
    }

    public String getDraft() {
        return draft;
    }

    public Long getId() {
        return id;
    }

    public int getIsMask() {
        return isMask;
    }

    public Integer getIsSend() {
        return isSend;
    }

    public int getIsTop() {
        return isTop;
    }

    public Integer getIsTroop() {
        return isTroop;
    }

    /**
     * Reports the number of cached messages, 0 when the list is null, regardless of msgCount.
     */
    public Integer getMsgCount() {
        if (msgs != null) {
            return msgs.size();
        } else {
            return 0;
        }
    }

    public Integer getMsgStatus() {
        return msgStatus;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public Integer getReserve1() {
        return reserve1;
    }

    public Integer getReserve2() {
        return reserve2;
    }

    public long getReserve3() {
        return reserve3;
    }

    public Long getReserve4() {
        return reserve4;
    }

    public String getReserve5() {
        return reserve5;
    }

    public String getReserve6() {
        return reserve6;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getUnReadCount() {
        return unReadCount;
    }

    /**
     * Builds a window around the message gId for search results: up to first_count/2 rows before
     * it and first_count/2 after. Integer division means 21 gives 10 and 10. The result goes only
     * to onSucceed; the cached `msgs` is left untouched.
     */
    public void initSearchSlothMsg(long gId, int first_count, OnLoadFinish onLoadFinish) {
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // This local list shadows the field, so search results never enter the
                    // conversation cache.
                    List<SlothMsg> msgs = new ArrayList<>();
                    List<SlothMsg> loadPreMsgs = ImDbOpera.getInstance().initSearchSlothMsg(conversationId, gId, first_count / 2, true);
                    if (loadPreMsgs != null && !loadPreMsgs.isEmpty()) {
                        Logger.d("sloth 检索初始化加载的数据条数 loadMoreMsg load count = %d", loadPreMsgs.size());
                        //翻转消息顺序
                        Collections.reverse(loadPreMsgs);
                        msgs.addAll(loadPreMsgs);
                    }
                    List<SlothMsg> loadNextMsgs = ImDbOpera.getInstance().initSearchSlothMsg(conversationId, gId, first_count / 2, false);
                    if (loadNextMsgs != null && !loadNextMsgs.isEmpty()) {
                        Logger.d("sloth 检索初始化加载的数据条数 loadMoreMsg load count = %d", loadNextMsgs.size());
                        //消息顺序正中
                        msgs.addAll(loadNextMsgs);
                    }
                    if (onLoadFinish != null) {
                        onLoadFinish.onSucceed(msgs);
                    }
                } catch (Exception e) {
                    if (onLoadFinish != null) {
                        onLoadFinish.onFailed();
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads initial history only while fewer than 15 messages are cached. The cursor stays 0
     * unless 1 to 20 are cached, in which case the first message's time is used. Example: 10
     * cached with a non-null first id loads first_count rows before that time; 18 cached computes
     * a cursor but loads nothing.
     */
    public void initSlothMsg(int first_count, OnLoadFinish onLoadFinish) {
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    long lastId = 0;
                    if (msgs != null && !msgs.isEmpty() && msgs.size() > 0 && msgs.size() <= 20) {
                        //首条消息id为空时不再继续加载
                        if (msgs.get(0).getId() == null && msgs.size() > 5) {
                            if (onLoadFinish != null) {
                                onLoadFinish.onSucceed(null);
                            }
                            return;
                        } else {
                            lastId = msgs.get(0).getMsgTime();
                        }
                    }
                    if (msgs == null || msgs.isEmpty() || msgs.size() < 15) {
                        //初始化加载消息
                        List<SlothMsg> data = ImDbOpera.getInstance().loadMoreSlothMsg(conversationId, lastId, first_count);
                        if (data != null && !data.isEmpty()) {
                            Logger.d("sloth 初始化加载的数据条数 loadMoreMsg load count = %d", data.size());
                            // Rows go to ManagerConversation rather than straight into `msgs`; the
                            // callback always receives null, not the rows.
                            ManagerConversation.getInstance().loadMoreSlothMsg(data);
                        }
                    }
                    if (onLoadFinish != null) {
                        onLoadFinish.onSucceed(null);
                    }
                } catch (Exception e) {
                    if (onLoadFinish != null) {
                        onLoadFinish.onFailed();
                    }
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Follows the same loading rule as initSlothMsg and builds a timestamped trace that
     * DebugLogger writes under "msg". Here any first message without an id stops loading, not only
     * when more than 5 are cached.
     */
    public void initSlothMsgBak(int count, OnLoadFinish onLoadFinish) {
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                long lastId = 0;
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date curDate = new Date(System.currentTimeMillis());
                String log = "Time: " + formatter.format(curDate) + "  Conversation initSlothMsg";
                String logFinal = log + ": [convID: " + conversationId + "] - [ready load count: " + count + "]";
                try {
                    if (msgs != null && !msgs.isEmpty()) {
                        if (msgs.size() > 0 && msgs.size() <= 20) {
                            logFinal += " - [ before load msgs.size(): " + msgs.size() + "]";
                            //首条消息id为空时不再继续加载
                            if (msgs.get(0).getId() == null) {
                                if (onLoadFinish != null) {
                                    logFinal += " - [ msgs.get(0).getId() is null ] - [load finish!]";
                                    // In this early-return path the trace is written only when a
                                    // callback was supplied.
                                    DebugLogger.getInstance(SlothChat.getInstance().getAppContext()).writeLog(logFinal, "msg");
                                    onLoadFinish.onSucceed(null);
                                }
                                return;
                            } else {
                                lastId = msgs.get(0).getMsgTime();
                                logFinal += " - [lastId: " + lastId + "]";
                            }
                        }
                    } else {
                        logFinal += " - [ before load msgs.size():  0]";
                    }
                    // When 15 or more messages are cached this block is skipped, and the trace is
                    // written without the load details or "load finish".
                    if (msgs == null || msgs.isEmpty() || msgs.size() < 15) {
                        //初始化加载消息
                        List<SlothMsg> data = ImDbOpera.getInstance().loadMoreSlothMsg(conversationId, lastId, count);
                        if (data != null && !data.isEmpty()) {
                            Logger.d("sloth 初始化加载的数据条数 loadMoreMsg load count = %d", data.size());
                            logFinal += " - [load moreMsgs.size(): " + data.size() + "]";
                            ManagerConversation.getInstance().loadMoreSlothMsg(data);
                            logFinal += " - [after load msgs.size(): " + (msgs.size()) + "]";
                            logFinal += " - [load finish!]";
                        } else {
                            logFinal += " - [moreMsgs is empty]";
                            logFinal += " - [after load msgs.size(): " + (msgs.size()) + "]";
                            logFinal += "- [load finish!]";
                        }
                    }
                    DebugLogger.getInstance(SlothChat.getInstance().getAppContext()).writeLog(logFinal, "msg");
                    if (onLoadFinish != null) {
                        onLoadFinish.onSucceed(null);
                    }
                } catch (Exception e) {
                    if (onLoadFinish != null) {
                        onLoadFinish.onFailed();
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads `count` rows relative to msgTime and reports an Integer. If the list is larger than
     * the batch, the batch size is sent; if they are equal, batch size minus 1; if smaller, 0.
     * Example: 30 cached and 10 loaded gives 10; 10 and 10 gives 9. The synchronized modifier
     * covers only the submit, not the pooled work.
     */
    public synchronized void loadMoreMsg(long msgTime, int count, OnLoadFinish onLoadFinish) {
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    List<SlothMsg> data = ImDbOpera.getInstance().loadMoreSlothMsg(conversationId, msgTime, count);
                    if (data != null && !data.isEmpty()) {
                        Logger.d("sloth 新加载的数据条数 loadMoreMsg load count = %d", data.size());
                        ManagerConversation.getInstance().loadMoreSlothMsg(data);
                    }
                    // A null result from ImDbOpera makes data.size() throw here, which lands in
                    // the catch and calls onFailed.
                    if (msgs.size() > data.size()) {
                        if (onLoadFinish != null) {
                            onLoadFinish.onSucceed(data.size());
                        }
                    } else if (msgs.size() == data.size()) {
                        if (onLoadFinish != null) {
                            onLoadFinish.onSucceed(data.size() - 1);
                        }
                    } else {
                        if (onLoadFinish != null) {
                            onLoadFinish.onSucceed(0);
                        }
                    }
                } catch (Exception e) {
                    if (onLoadFinish != null) {
                        onLoadFinish.onFailed();
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Pages search results before (isPre) or after msgTime. Earlier pages are reversed so they
     * read oldest first. The rows go to onSucceed, or null when nothing is found, and are never
     * cached.
     */
    public synchronized void loadMoreSearchMsg(boolean isPre, long msgTime, int count, OnLoadFinish onLoadFinish) {
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    List<SlothMsg> data = ImDbOpera.getInstance().loadMoreSearchSlothMsg(conversationId, msgTime, count, isPre);
                    if (data != null && !data.isEmpty()) {
                        Logger.d("sloth 新加载的数据条数 loadMoreMsg load count = %d", data.size());
                        if (isPre) {
                            //翻转消息顺序
                            Collections.reverse(data);
                        }
                        if (onLoadFinish != null) {
                            onLoadFinish.onSucceed(data);
                        }
                    } else {
                        if (onLoadFinish != null) {
                            onLoadFinish.onSucceed(null);
                        }
                    }
                } catch (Exception e) {
                    if (onLoadFinish != null) {
                        onLoadFinish.onFailed();
                    }
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Removes the first element equal to slothMsg, and only when it has a unique id. A null
     * argument throws inside the try and is only logged.
     */
    public void removeSlothMsg(SlothMsg slothMsg) {
        try {
            if (msgs != null) {
                if (slothMsg.getMsgUniqueId() != null) {
                    msgs.remove(slothMsg);
                }
            }
        } catch (Exception e) {
            Logger.e("sloth, 从内存中删除消息失败！");
        }
    }

    /**
     * The onSucceed payload depends on the caller: a List of SlothMsg, an Integer count from
     * loadMoreMsg, or null. Both methods run on the database pool thread.
     */
    public interface OnLoadFinish {
        void onSucceed(Object data);

        void onFailed();
    }

    /**
     * Moves a message already in the list to the tail to re-sort it; a message not in the list is
     * left out.
     */
    public void resetTopicSlothMsg(SlothMsg slothMsg) {
        //重排序
        if (slothMsg != null) {
            if (msgs.contains(slothMsg)) {
                msgs.remove(slothMsg);
                msgs.add(slothMsg);
            }
        }
    }

    /**
     * Sets the unread count to 0 through the boxed setter.
     */
    public void resetUnreadMsgCount() {
        setUnReadCount(0);
    }

    public void setBackgroudUrl(String backgroudUrl) {
        this.backgroudUrl = backgroudUrl;
    }

    public void setConvHeadicon(String convHeadicon) {
        this.convHeadicon = convHeadicon;
    }

    public void setConvName(String convName) {
        this.convName = convName;
    }

    public void setConversationId(Long conversationId) {
        this.conversationId = conversationId;
    }

    public void setConversationTime(Long conversationTime) {
        this.conversationTime = conversationTime;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setDigestUser(Long digestUser) {
        this.digestUser = digestUser;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsMask(Integer isMask) {
        this.isMask = isMask;
    }

    public void setIsSend(Integer isSend) {
        this.isSend = isSend;
    }

    public void setIsTop(Integer isTop) {
        this.isTop = isTop;
    }

    public void setIsTroop(Integer isTroop) {
        this.isTroop = isTroop;
    }

    public void setMsgCount(Integer msgCount) {
        this.msgCount = msgCount;
    }

    public void setMsgStatus(Integer msgStatus) {
        this.msgStatus = msgStatus;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    public void setReserve1(Integer reserve1) {
        this.reserve1 = reserve1;
    }

    public void setReserve2(Integer reserve2) {
        this.reserve2 = reserve2;
    }

    public void setReserve3(long reserve3) {
        this.reserve3 = reserve3;
    }

    public void setReserve4(Long reserve4) {
        this.reserve4 = reserve4;
    }

    public void setReserve5(String reserve5) {
        this.reserve5 = reserve5;
    }

    public void setReserve6(String reserve6) {
        this.reserve6 = reserve6;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setUnReadCount(Integer unReadCount) {
        this.unReadCount = unReadCount;
    }

}
