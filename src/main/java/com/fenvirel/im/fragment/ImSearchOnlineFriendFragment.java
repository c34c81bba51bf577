/*
 * Shows a list of users to add as friends, drawn through one ImAddFriendAdapter. The rows come
 * either from a recommendation list in AppUserDataSource or from keyword results in
 * ResearchFriDataSource. localListMode and searchMode choose which source the list pages from when
 * scrolled to the bottom, and searchFriends switches between them. Tapping a row's action
 * remembers that row in selectedRecommend and opens ImGroupChooseActivity through the hosting
 * activity. sendAddFriendRequest then sends the friend request for that remembered row with the
 * chosen group id and updates the row's state from the server's error code. Both data-source
 * listeners toggle the empty view through updateEmptyView.
 */
package com.fenvirel.im.fragment;

import videoptp.VideoPtpManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenvirel.base.AppConfig;
import com.fenvirel.custom.model.AppUserDataSource;
import com.fenvirel.custom.model.AppUserModel;
import com.fenvirel.flutter.BaseFlutterActivity;
import com.fenvirel.im.activity.ImGroupChooseActivity;
import com.fenvirel.im.adapter.ImAddFriendAdapter;
import com.fenvirel.im.chat.IGetCallBack;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothChatManager;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.chat.data.ResearchFriDataSource;
import com.fenvirel.im.chat.recvbodys.GetDataSource;
import com.fenvirel.im.chat.recvbodys.get.RequestAddFriRecv;
import com.fenvirel.im.chat.sendbodys.get.RequestAddFriSend;
import com.fenvirel.im.table.FriendRecommend;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.model.DataSource;
import com.fenvirel.synchfun.R;

import java.util.ArrayList;
import java.util.List;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import appstate.AppStateManager;

public class ImSearchOnlineFriendFragment extends Fragment {
    private ListView listView;
    private View rootView;
    private ImAddFriendAdapter adapter;

    private AppUserDataSource userDataSource;
    private ResearchFriDataSource searchDataSource;

    /**
     * While true and no search is active, the recommendation list is neither loaded at view
     * creation nor paged on scroll, and an empty search condition leaves the list untouched.
     */
    private boolean localListMode;
    /**
     * Chooses which data source is paged on scroll; set true by a non-empty searchFriends and
     * false when an empty condition reloads the recommendation list.
     */
    private boolean searchMode;

    /**
     * Row whose action button was last tapped; read by sendAddFriendRequest, which does nothing
     * while it is null.
     */
    private FriendRecommend selectedRecommend;
    private View emptyView;

    public ImSearchOnlineFriendFragment() {
        // Both flags start true for a public search (VideoPtpManager flag 1) or when the tab count is 4.
        boolean enabled = VideoPtpManager.getPublicFlag() == 1 || AppConfig.getTabCount() == 4;
        localListMode = enabled;
        searchMode = enabled;
    }


    /**
     * Builds FriendRecommend rows from the user source, leaving out the signed-in user. Each row
     * gets state 1 if ManagerContact already has that user as a friend, otherwise 0. An empty
     * source shows the empty view and leaves the adapter as it was.
     */
    private void loadRecommendList() {
        List<AppUserModel> userList = userDataSource.getUsedDataList();
        if (userList.isEmpty()) {
            updateEmptyView(false);
            return;
        }

        List<FriendRecommend> recommendList = new ArrayList<>();
        for (AppUserModel user : userList) {
            if (user.getUserId() == SessionManager.getInstance().getUserId()) {
                continue; // Skip current user
            }

            FriendRecommend recommend = new FriendRecommend();
            recommend.setUserId(user.getUserId());
            recommend.setDisplayName(user.getNickName());
            recommend.setHeadicon(user.getHeadIcon());
            recommend.setState(ManagerContact.getInstance().hasFriend(user.getUserId()) ? 1 : 0);
            recommendList.add(recommend);
        }

        adapter.refreshFriendList(recommendList);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same adapter instance serves both recommendation and search results; each
        // refreshFriendList call replaces what it shows.
        adapter = new ImAddFriendAdapter(0);
        adapter.setActionListener(new ImAddFriendAdapter.FriendActionListener() {
            @Override
            public void onActionClick(int position, View view, FriendRecommend recommend) {
                // When ManagerContact.canAddFriend() is false the tap does nothing, and
                // selectedRecommend keeps its earlier value.
                if (ManagerContact.canAddFriend()) {
                    selectedRecommend = recommend;
                    Intent intent = new Intent(getActivity(), ImGroupChooseActivity.class);
                    intent.putExtra("mode", 1);
                    intent.putExtra("type", 1);
                    // The request is started on the activity, so the result with request code 99
                    // arrives at the activity rather than at this fragment.
                    getActivity().startActivityForResult(intent, 99);
                }
            }

            @Override
            public void onAvatarClick(int position, View view, FriendRecommend recommend) {
                // Opens the profile in BaseFlutterActivity, passing the row's id, name and avatar
                // as extras; a null row opens nothing.
                if (recommend != null) {
                    Intent profileIntent = new Intent(getActivity(), BaseFlutterActivity.class);
                    profileIntent.putExtra("entry", "entryForHost");
                    profileIntent.putExtra("id", recommend.getUserId());
                    profileIntent.putExtra("name", recommend.getDisplayName());
                    profileIntent.putExtra("avatar", recommend.getHeadicon());
                    startActivity(profileIntent);
                }
            }
        });

        // Search results are fetched ten at a time. The listener shows rows only when a reload
        // returns error code 0 with at least one result; otherwise it shows the empty view.
        searchDataSource = new ResearchFriDataSource(10);
        searchDataSource.setListener(new GetDataSource.OnGetDataListener() {
            @Override
            public void onReloadFinish(boolean success, int errorCode, String errorMsg) {
                // Only errorCode decides the outcome; the success flag is not read here.
                if (errorCode == 0) {
                    if (searchDataSource.getDataList().getRealDataList().size() != 0) {
                        adapter.refreshFriendList(searchDataSource.getDataList().getRealDataList());
                        updateEmptyView(true);
                    } else {
                        updateEmptyView(false);
                    }
                } else {
                    updateEmptyView(false);
                }
            }

            @Override
            public void onLoadMoreFinish(boolean success, int errorCode, String errorMsg) {
                // Load-more redraws the whole accumulated list rather than only the new page, and
                // does not touch the empty view.
                adapter.refreshFriendList(searchDataSource.getDataList().getRealDataList());
            }
        });

        // Recommendations are requested twenty per page, with the app's tab count passed to the
        // source.
        userDataSource = new AppUserDataSource(20, AppConfig.getTabCount(), 0);
        userDataSource.setListener(new DataSource.OnDataSourceFinishListener() {
            @Override
            public void onReloadDataFinish(DataSource dataSource, boolean success, int errorCode, String errorMessage) {
                if (errorCode == 0) {
                    loadRecommendList();
                    // The empty view is hidden only if the source returned users; when it returned
                    // none, loadRecommendList has already shown it.
                    if (!userDataSource.getUsedDataList().isEmpty()) {
                        updateEmptyView(true);
                    }
                } else {
                    updateEmptyView(false);
                }
            }

            @Override
            public void onLoadMoreDataFinish(DataSource dataSource, boolean success, int errorCode, String errorMessage) {
                loadRecommendList();
            }
        });
    }

    /**
     * Passing true means there are rows and hides the empty view; passing false makes it visible.
     * The change is posted through BitmapUtil.runOnWorker, so emptyView must have been set by
     * onCreateView before it runs.
     */
    public void updateEmptyView(boolean show) {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                if (show) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.t5, container, false);
        listView = rootView.findViewById(R.id.C);
        emptyView = rootView.findViewById(R.id.ab);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Pages only when scrolling stops with the last row visible and the active source
                // reports more. Search mode takes precedence, and in local list mode the
                // recommendation list is never paged.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (searchMode) {
                        if (searchDataSource.getDataList() != null
                                && listView.getLastVisiblePosition() == listView.getCount() - 1
                                && searchDataSource.getDataList().isHasMore()) {
                            searchDataSource.loadData(false);
                        }
                    } else if (!localListMode) {
                        if (userDataSource.getDataList() != null
                                && listView.getLastVisiblePosition() == listView.getCount() - 1
                                && userDataSource.getDataList().isHasMore()) {
                            userDataSource.loadData(false);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the circle user-info page for the tapped row's user, with the signed-in
                // user's id as the last argument.
                ActivityNavigator.openUserInfoFromCircle(getActivity(), adapter.getItem(position).getUserId(), 0, SlothChat.getInstance().getUserId());
            }
        });
        // In local list mode nothing is loaded here, so the list stays empty until searchFriends
        // runs a non-empty search.
        if (!localListMode) {
            userDataSource.loadData(true);
        }
        return rootView;
    }

    /**
     * A null or empty condition reloads recommendations and leaves search mode, but only outside
     * local list mode; in local list mode it does nothing.
     */
    public void searchFriends(String condition) {
        if (condition == null || condition.equals("")) {
            if (!localListMode) {
                userDataSource.loadData(true);
                searchMode = false;
            }
        } else if (searchDataSource != null && adapter != null) {
            // Old results are cleared from both the source and the adapter before the new query,
            // so rows from the previous condition are gone while it loads.
            searchDataSource.clearGetDataList();
            adapter.refreshFriendList(null);
            adapter.notifyDataSetChanged();
            searchDataSource.setSearchData(condition);
            searchDataSource.loadData(true);
            // From here on, scroll paging goes to the search source.
            searchMode = true;
        }
    }


    public void sendAddFriendRequest(long troopId) {
        if (selectedRecommend == null || selectedRecommend.getUserId() <= 0) {
            return;
        }

        // Copied into a final local so the reply updates the row that was selected when the
        // request was sent, even if another row is tapped before the reply arrives.
        final FriendRecommend recommend = selectedRecommend;
        SlothGet slothGet = new SlothGet();
        RequestAddFriSend recommendSend = new RequestAddFriSend();
        recommendSend.setFriend_id(recommend.getUserId());
        recommendSend.setAdd_to_group_id(troopId);
        slothGet.setBody(recommendSend);
        SlothChatManager.getInstance().sendSlothGet(slothGet, new IGetCallBack.Stub() {
            @Override
            public void onSyncGetMsgSendFailed(int requestType) {
            }

            @Override
            public void onSyncGetMsgRecv(final SlothGet slothGet) {
                // Sent for every reply, before the body is checked.
                AppStateManager.getInstance().notifyChange(4);
                if (slothGet == null || slothGet.getBody() == null) {
                    return;
                }
                // A body of another type throws ClassCastException on the cast and ends in the
                // error toast.
                try {
                    RequestAddFriRecv addFriRecv = (RequestAddFriRecv) slothGet.getBody();
                    switch (addFriRecv.getError()) {
                        // Error 0 sets the row to state 2, stores it in the recommend table and
                        // then, if getActivity() is not null, broadcasts SlothChat's
                        // recommend-friend action.
                        case 0:
                            BitmapUtil.runOnWorker(new Runnable() {
                                @Override
                                public void run() {
                                    recommend.setState(2);
                                    recommend.setUpdateTime(System.currentTimeMillis());
                                    recommend.setIsTroop(0);
                                    recommend.setIsNew(0);
                                    adapter.notifyDataSetChanged();
                                    // The database insert and the broadcast run on SlothChat's DB
                                    // thread pool, after the adapter has been notified.
                                    SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            ImDbOpera.getInstance().insertRecommend(recommend);
                                            if (getActivity() != null) {
                                                getActivity().sendBroadcast(new Intent(SlothChat.getInstance().getImRecommendFriendBroAction()));
                                            }
                                        }
                                    });
                                }
                            });
                            break;
                        // Codes 108 and 111 only change the row state, to 1 and 2 respectively,
                        // with no database write.
                        case 108:
                            BitmapUtil.runOnWorker(new Runnable() {
                                @Override
                                public void run() {
                                    recommend.setState(1);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            break;
                        case 111:
                            BitmapUtil.runOnWorker(new Runnable() {
                                @Override
                                public void run() {
                                    recommend.setState(2);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            break;
                        default:
                            showErrorToast();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorToast();
                }
            }
        });
    }

    private void showErrorToast() {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), getString(R.string.ge), Toast.LENGTH_LONG).show();
            }
        });
    }
}
