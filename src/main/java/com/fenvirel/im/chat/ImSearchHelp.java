/*
 * Runs local searches for contacts or groups, conversations, messages in one conversation, and
 * video messages, away from the caller's thread. Each search submits a task to SlothChat's
 * imDbOperaThreadPool and asks ImDbOpera for one page of up to 50 rows. The result comes back
 * through OnSearchFinished on that pool thread, so callers that touch UI must switch threads
 * themselves.
 */
package com.fenvirel.im.chat;

import com.fenvirel.im.table.Contact;
import com.fenvirel.im.table.Conversation;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.im.table.Troop;

import java.util.ArrayList;
import java.util.List;

public class ImSearchHelp {
    /**
     * Page size passed to every query; a result of exactly this size sets more to true.
     */
    private static final int PAGE_COUNT = 50;

    /**
     * 搜索本地好友或群组；结果满一页时认为可能还有更多
     */
    public static void searchContact(final String key, final int page, final boolean isFriend, final
    OnSearchFinished finished) {
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                List<Contact> contacts = null;
                List<Troop> troops = null;
                List<?> queryList = null;
                // isFriend picks contacts, otherwise groups. Results are copied into a fresh list,
                // and an empty or null result leaves queryList null.
                if (isFriend) {
                    contacts = ImDbOpera.getInstance().serachLocalContact(key, page, PAGE_COUNT);
                    if (contacts != null && !contacts.isEmpty()) {
                        queryList = new ArrayList<Contact>();
                        ((List<Contact>) queryList).addAll(contacts);
                    }

                } else {
                    troops = ImDbOpera.getInstance().serachLocalTroop(key, page, PAGE_COUNT);
                    if (troops != null && !troops.isEmpty()) {
                        queryList = new ArrayList<Troop>();
                        ((List<Troop>) queryList).addAll(troops);
                    }
                }
                if (queryList != null && !queryList.isEmpty()) {
                    // more is inferred from a full page: 50 rows gives true even if nothing
                    // follows, while 49 gives false.
                    finished.onFinished(true, queryList, queryList.size() == PAGE_COUNT);
                } else {
                    // Null and empty results are reported alike, as have false with a null list.
                    finished.onFinished(false, null, false);
                }
            }
        });
    }

    public static void searchConversation(final String key, final int page, final
    OnSearchFinished finished) {
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                List<Conversation> convs = ImDbOpera.getInstance().serachLocalConversation
                        (key, page, PAGE_COUNT);
                if (convs != null && !convs.isEmpty()) {
                    finished.onFinished(true, convs, convs.size() == PAGE_COUNT);
                } else {
                    finished.onFinished(false, null, false);
                }
            }
        });
    }

    /**
     * Searches only within the conversation given by convId.
     */
    public static void searchMessage(final long convId, final String key, final int page, final
    OnSearchFinished finished) {
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                List<SlothMsg> msgs = ImDbOpera.getInstance().serachLocalMessage
                        (convId, key, page, PAGE_COUNT);
                if (msgs != null && !msgs.isEmpty()) {
                    finished.onFinished(true, msgs, msgs.size() == PAGE_COUNT);
                } else {
                    finished.onFinished(false, null, false);
                }
            }
        });
    }

    /**
     * Takes no key: ImDbOpera picks the page of video messages for convId from the page number
     * alone.
     */
    public static void searchVideoMessage(final long convId, final int page, final
    OnSearchFinished finished) {
        SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                List<SlothMsg> msgs = ImDbOpera.getInstance().serachLocalVideoMessage(convId
                        , page, PAGE_COUNT);
                if (msgs != null && !msgs.isEmpty()) {
                    finished.onFinished(true, msgs, msgs.size() == PAGE_COUNT);
                } else {
                    finished.onFinished(false, null, false);
                }
            }
        });
    }

    public interface OnSearchFinished {
        /**
         * have is true only when obj holds a non-empty list. The list's element type depends on
         * which search ran, so receivers must cast it.
         */
        void onFinished(boolean have, Object obj, boolean more);
    }
}
