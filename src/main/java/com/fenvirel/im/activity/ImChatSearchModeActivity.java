/*
 * Shows one conversation opened at a message chosen from a search, then pages through its history
 * in both directions as the user scrolls. onCreate reads the conversation id and message time from
 * the intent, builds the search adapter and loads the first page from that time onward. The scroll
 * listener asks for older or newer pages once scrolling stops at either edge. load reads each page
 * on the IM database thread pool and merges it into the adapter on the UI thread. oldestTime,
 * newestTime and loading are the state these steps share.
 */
package com.fenvirel.im.activity;

import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ListView;

import com.fenvirel.base.BaseActivity;
import com.fenvirel.im.adapter.ImMessageAdapterForSearch;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.table.Conversation;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.synchfun.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A conversation opened at a message found by ImSearchMessageActivity (extras "receiverId",
 * "msg_time"): the found message and the ones after it are shown, older ones load when the list
 * is scrolled to the top, newer ones when it is scrolled to the end.
 */
public class ImChatSearchModeActivity extends BaseActivity {
    private static final int PAGE = 20;
    private long conversationId;
    private ListView messageList;
    private ImMessageAdapterForSearch adapter;
    /**
     * msgTime of the first row in adapter.searchResults; the next older page is read from before
     * this time.
     */
    private long oldestTime;
    private long newestTime;
    /**
     * Set before each page request and cleared when its result reaches the UI thread, so only one
     * request is in flight and scroll events in between are ignored.
     */
    private boolean loading;

    @Override
    protected int myLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        conversationId = getIntent().getLongExtra("receiverId", 0L);
        long msgTime = getIntent().getLongExtra("msg_time", 0L);
        Conversation conversation = ManagerConversation.getInstance().getConversation(conversationId);
        int isTroop = 0;
        if (conversation != null) {
            setTitle(conversation.getConvName());
            // A missing troop flag counts as 0.
            isTroop = conversation.getIsTroop() == null ? 0 : conversation.getIsTroop();
        }
        messageList = findViewById(R.id.list);
        adapter = new ImMessageAdapterForSearch(this, conversationId, isTroop, messageList);
        messageList.setAdapter(adapter);
        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Pages are requested only once the list has stopped and no request is pending.
                if (scrollState != SCROLL_STATE_IDLE || loading) {
                    return;
                }
                if (view.getFirstVisiblePosition() == 0) {
                    load(oldestTime, true);
                } else if (view.getLastVisiblePosition() >= adapter.getCount() - 1) {
                    // The newer query starts at msgTime, so adding 1 skips the newest row already
                    // shown: with newestTime 5000 the next page starts at 5001.
                    load(newestTime + 1, false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // The first page starts at the searched message itself.
        load(msgTime, false);
    }

    /** Older than msgTime (older) or from msgTime on; older pages go in front of the list. */
    private void load(final long msgTime, final boolean older) {
        loading = true;
        SlothChat.getInstance().imDbOperaThreadPool.submit(() -> {
            List<SlothMsg> page = ImDbOpera.getInstance().initSearchSlothMsg(conversationId, msgTime, PAGE, older);
            final List<SlothMsg> msgs = page == null ? new ArrayList<>() : new ArrayList<>(page);
            if (older) {
                // Older pages are reversed before they reach the adapter.
                Collections.reverse(msgs);
            }
            runOnUiThread(() -> {
                loading = false;
                // An empty page leaves the rows and both bounds unchanged, so scrolling to that
                // edge again simply asks again.
                if (msgs.isEmpty()) {
                    return;
                }
                boolean first = adapter.searchResults.isEmpty();
                int count = adapter.addSearchResults(older, msgs);
                oldestTime = ((SlothMsg) adapter.searchResults.get(0)).getMsgTime();
                newestTime = ((SlothMsg) adapter.searchResults.get(count - 1)).getMsgTime();
                // After an older page the row that was on top stays in view, because msgs.size()
                // rows were put in front of it; the first page opens at row 0 and a newer page
                // keeps the current first visible row.
                adapter.reloadAndScroll(true, older ? msgs.size() : (first ? 0 : messageList.getFirstVisiblePosition()));
            });
        });
    }
}
