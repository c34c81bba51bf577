/*
 * Receives a local contact search result and writes it back into ImSearchLocalFriendFragment,
 * setting hasMore and contacts on the fragment. It removes the signed-in user from the list and
 * posts a SearchResultRunnable to show the rows. It also switches between the list and tip views,
 * then clears the fragment's searching flag once done.
 */
package com.fenvirel.im.fragment;

import androidx.annotation.Nullable;

import com.fenvirel.im.chat.BaseContact;
import com.fenvirel.im.chat.ImSearchHelp;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.synchfun.R;

import java.util.List;

import app.util2.BitmapUtil;

class SearchFinishedCallback implements ImSearchHelp.OnSearchFinished {
    final ImSearchLocalFriendFragment fragment;
    /**
     * The page this callback was created for; SearchResultRunnable uses it to choose between
     * replacing and appending.
     */
    final int page;

    SearchFinishedCallback(ImSearchLocalFriendFragment fragment, int page) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public void onFinished(boolean success, @Nullable Object result, boolean hasMore) {
        fragment.hasMore = hasMore;
        if (success) {
            if (result != null) {
                try {
                    fragment.contacts = (List) result;
                    if (fragment.contacts != null && !fragment.contacts.isEmpty()) {
                        // Breaking right after remove stops the for-each iterator before its next
                        // call, which would otherwise throw ConcurrentModificationException; only
                        // the first matching entry is removed.
                        for (BaseContact contact : (List<BaseContact>) fragment.contacts) {
                            if (contact.gainId() == SlothChat.getInstance().getUserId()) {
                                fragment.contacts.remove(contact);//把自己从联系人中去掉
                                break;
                            }
                        }
                        // Posted only for a non-empty list; an empty result shows the list view
                        // without changing the adapter.
                        BitmapUtil.runOnWorker(new SearchResultRunnable(this));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            fragment.showResultList();
        } else {
            fragment.showTipMessage(R.string.Bg);
        }
        // A failed or empty page gets no SearchResultRunnable, so the footer is stopped here on
        // every path, and pulling stays on only while there is more.
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                fragment.listView.stopLoadMore();
                fragment.listView.setPullLoadEnable(fragment.hasMore);
            }
        });
        // Cleared last, which lets onLoadMore send the next page.
        fragment.searching = false;
    }
}
