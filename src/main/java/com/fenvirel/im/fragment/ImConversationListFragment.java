/*
 * Lists the conversations that match a keyword in a ListView and loads further pages as the user
 * scrolls to the bottom. onCreateView builds the list and adapter, then starts a search with an
 * empty keyword for page 1. The scroll listener asks for page + 1 while canLoadMore is set and no
 * request is pending. search records the keyword and page and sets loading; the ImSearchHelp
 * callback clears loading, stores the more flag, and either replaces the adapter's rows (page 1)
 * or appends to them.
 */
package com.fenvirel.im.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.fenvirel.im.activity.ImChatActivity;
import com.fenvirel.im.adapter.ImSearchConvAdapter;
import com.fenvirel.im.chat.ImSearchHelp;
import com.fenvirel.im.table.Conversation;
import com.fenvirel.synchfun.R;

import java.util.List;

import app.util2.BitmapUtil;

/**
 * Search page of ImSearchActivity that lists the local conversations whose name matches the
 * keyword, page by page; a tap opens the chat.
 */
public class ImConversationListFragment extends Fragment {
    /**
     * Null until onCreateView runs, so search returns early if it is called before then.
     */
    private ImSearchConvAdapter adapter;
    private String keyword = "";
    private int page = 1;
    private boolean canLoadMore;
    private boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.fragment_list, container, false);
        adapter = new ImSearchConvAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Conversation conversation = adapter.getItem(position);
            if (conversation != null) {
                Intent intent = new Intent(getActivity(), ImChatActivity.class);
                intent.putExtra("receiverId", conversation.getConversationId());
                startActivity(intent);
            }
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // loading stops a second request for the same page while one is pending, and total
                // > 0 keeps an empty list from asking for page 2.
                if (canLoadMore && !loading && total > 0 && first + visible >= total) {
                    search(keyword, page + 1);
                }
            }
        });
        search("", 1);
        return list;
    }

    /** Shows page `page` of the conversations matching keyword; page 1 replaces the list. */
    public void search(String keyword, int page) {
        if (keyword == null || adapter == null) {
            return;
        }
        this.keyword = keyword;
        this.page = page;
        loading = true;
        // Captured because a later call can change this.page before the callback fires, so each
        // result is placed by the page it was requested for.
        final int requested = page;
        ImSearchHelp.searchConversation(keyword, page, (have, result, more) -> BitmapUtil.runOnWorker(() -> {
            loading = false;
            canLoadMore = more;
            // When have is false, null is passed to the adapter instead of result.
            List conversations = have ? (List) result : null;
            if (requested == 1) {
                adapter.replaceConversations(conversations);
            } else {
                adapter.appendConversations(conversations);
            }
        }));
    }
}
