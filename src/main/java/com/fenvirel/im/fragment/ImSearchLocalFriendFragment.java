/*
 * Searches the locally stored contacts for a keyword and shows the matches in a pull-to-load list.
 * startSearch records the keyword and page, then hands the query to ImSearchHelp.searchContact
 * with a SearchFinishedCallback. That callback writes hasMore, contacts and searching back into
 * this fragment and posts the list updates. Loading more reuses the stored keyword with the next
 * page. Tapping a row opens a troop page or a user page, depending on the contact's type. Creating
 * the view starts an empty-keyword search on page 1.
 */
package com.fenvirel.im.fragment;

import app.util2.Logger;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvirel.im.adapter.ImSearchFriendAdapter;
import com.fenvirel.im.chat.BaseContact;
import com.fenvirel.im.chat.ImSearchHelp;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.XListView;

import java.util.List;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;

public class ImSearchLocalFriendFragment extends Fragment {

    XListView listView;
    private View loadingView;
    private TextView tipText;
    private View rootView;
    ImSearchFriendAdapter adapter;
    /**
     * Set by SearchFinishedCallback from each search result; while it is false, load-more only
     * shows a toast.
     */
    boolean hasMore = true;
    /**
     * True from the moment a query is sent until its callback finishes, so a second load-more
     * cannot start an overlapping page request.
     */
    boolean searching = false;
    List contacts;

    private int page = 0;

    private String keyword = "";

    private boolean exactMatch = true;

    public ImSearchLocalFriendFragment() {
    }

    final void showResultList() {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void searchContacts(String name, int page) {
        Logger.debug("sloth, searchContact 搜索的字符串为： " + name + "---page: " + page);
        searching = true;
        ImSearchHelp.searchContact(name, page, exactMatch, new SearchFinishedCallback(this, page));
    }

    /**
     * Shows the given text resource in the tip area and swaps it in for the list; used when a
     * search fails.
     */
    final void showTipMessage(int tipRes) {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                tipText.setText(tipRes);
                loadingView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * A null keyword is ignored and leaves the previous keyword and page in place; the stored
     * values are what onLoadMore reuses.
     */
    public void startSearch(String keyword, int page) {
        if (keyword == null) {
            return;
        }
        this.keyword = keyword;
        this.page = page;
        searchContacts(keyword, page);
    }

    /**
     * Only read when a query is sent, so a change applies from the next startSearch or load-more
     * page.
     */
    public void setExactMatch(boolean exactMatch) {
        this.exactMatch = exactMatch;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.g3, container, false);
        loadingView = rootView.findViewById(R.id.Pd);
        tipText = (TextView) rootView.findViewById(R.id.Qd);
        listView = (XListView) rootView.findViewById(R.id.Md);
        listView.setHeaderDividersEnabled(true);
        adapter = new ImSearchFriendAdapter();
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                return;
            }

            @Override
            public void onLoadMore() {
                // Example: after startSearch("", 1), the first pull sends page 2 with the same
                // keyword; pulls made while a request is in flight are dropped.
                if (hasMore && !searching) {
                    searchContacts(keyword, ++page);
                }
                if (!hasMore) {
                    BitmapUtil.showToastResId(R.string.ya);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BaseContact contact = (BaseContact) parent.getItemAtPosition(position);
                // Returns early for a missing contact or a non-positive id; type 1 opens troop
                // info, type 0 opens user info, and any other type does nothing.
                if (contact == null || contact.gainId() <= 0) {
                    return;
                }
                if (contact.gainType() == 1) {
                    ActivityNavigator.openTroopInfo(getActivity(), contact.gainId());
                } else if (contact.gainType() == 0) {
                    ActivityNavigator.openUserInfoFromCircle(getActivity(), contact.gainId(), 0, SlothChat.getInstance().getUserId());
                }
            }
        });

        // Page 1 makes SearchResultRunnable replace the adapter contents rather than append to
        // them.
        startSearch("", 1);
        return rootView;
    }

}
