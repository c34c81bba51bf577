/*
 * Searches for troops and lets the user ask to join one from the results. ResearchTroopDataSource
 * pages results ten at a time into an ImAddFriendAdapter, and its listener refreshes the adapter
 * and the empty view. Scrolling to the bottom asks for the next page or reports that there is
 * none. Tapping a row's action sends a join request through SlothChatManager. The reply's error
 * code sets the row's state, and a success is also stored in the local recommend table.
 */
package com.fenvirel.im.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenvirel.im.adapter.ImAddFriendAdapter;
import com.fenvirel.im.chat.IGetCallBack;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothChatManager;
import com.fenvirel.im.chat.SlothGet;
import com.fenvirel.im.chat.data.ResearchTroopDataSource;
import com.fenvirel.im.chat.recvbodys.GetDataSource;
import com.fenvirel.im.chat.recvbodys.get.RequestToTroopRecv;
import com.fenvirel.im.chat.sendbodys.get.RequestToTroopSend;
import com.fenvirel.im.table.FriendRecommend;
import com.fenvirel.synchfun.R;

import app.util2.BitmapUtil;
import app.util2.ToastUtils;

public class ImSearchTroopFragment extends Fragment {

    private ListView listView;
    private View rootView;
    private ImAddFriendAdapter adapter;

    private ResearchTroopDataSource searchDataSource;
    private View emptyView;


    public ImSearchTroopFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Constructed with 2 rather than the 0 used for friend search; avatar taps do nothing
        // here.
        adapter = new ImAddFriendAdapter(2);
        adapter.setActionListener(new ImAddFriendAdapter.FriendActionListener() {
            @Override
            public void onActionClick(int position, View view, FriendRecommend recommend) {
                requestJoinTroop(recommend);
            }

            @Override
            public void onAvatarClick(int position, View view, FriendRecommend recommend) {

            }
        });
        searchDataSource = new ResearchTroopDataSource(10);
        searchDataSource.setListener(new GetDataSource.OnGetDataListener() {
            @Override
            public void onReloadFinish(boolean success, int errorCode, String errorMsg) {
                // On success the empty view is first hidden and then, for an empty page, shown
                // again. Both updates are posted in order, so an empty result ends with the empty
                // view visible.
                if (errorCode == 0) {
                    updateEmptyView(true);
                    if (searchDataSource.getDataList().getRealDataList().size() != 0) {
                        adapter.refreshFriendList(searchDataSource.getDataList().getRealDataList());
                    } else {
                        updateEmptyView(false);
                    }
                } else {
                    updateEmptyView(false);
                }
            }

            @Override
            public void onLoadMoreFinish(boolean success, int errorCode, String errorMsg) {
                // Redraws the full accumulated list; error codes are not checked on load-more.
                adapter.refreshFriendList(searchDataSource.getDataList().getRealDataList());
            }
        });
    }

    /**
     * Passing true hides the empty view and passing false shows it. The change is posted through
     * BitmapUtil.runOnWorker, so emptyView must already be set by onCreateView when it runs.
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
        rootView = inflater.inflate(R.layout.u5, container, false);
        listView = rootView.findViewById(R.id.F);
        listView.setAdapter(adapter);
        emptyView = rootView.findViewById(R.id.ab);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // When scrolling stops on the last row, a toast says whether another page is
                    // being fetched or none is left; the toast repeats on every stop at the
                    // bottom.
                    if (searchDataSource.getDataList() != null
                            && listView.getLastVisiblePosition() == listView.getCount() - 1) {
                        if (searchDataSource.getDataList().isHasMore()) {
                            ToastUtils.show(getResources().getString(R.string.ec));
                            searchDataSource.loadData(false);
                        } else {
                            ToastUtils.show(getResources().getString(R.string.bc));
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        return rootView;
    }

    private void requestJoinTroop(FriendRecommend recommend) {
        // Rows without a positive troop id send nothing.
        if (recommend == null || recommend.getTroopId() <= 0) {
            return;
        }

        // Only the troop id goes into the request; the reply is applied to this row through the
        // captured recommend.
        final RequestToTroopSend recommendSend = new RequestToTroopSend();
        recommendSend.setTroop_id(recommend.getTroopId());
        SlothGet slothGet = new SlothGet();
        slothGet.setBody(recommendSend);
        SlothChatManager.getInstance().sendSlothGet(slothGet, new IGetCallBack.Stub() {
            @Override
            public void onSyncGetMsgSendFailed(int requestType) {
                // A send failure shows the same error toast as an unrecognised reply code and
                // leaves the row unchanged.
                showErrorToast();
            }

            @Override
            public void onSyncGetMsgRecv(final SlothGet slothGet) {
                if (slothGet == null || slothGet.getBody() == null) {
                    return;
                }
                RequestToTroopRecv toTroopRecv = (RequestToTroopRecv) slothGet.getBody();
                if (toTroopRecv == null) {
                    return;
                }
                switch (toTroopRecv.getError()) {
                    // Error 0 turns the row into a stored troop entry. It gets state 2, the
                    // signed-in user's id, the current time, troop flag 1 and the troop name as
                    // display name, and is then inserted on SlothChat's DB thread pool.
                    case 0:
                        BitmapUtil.runOnWorker(new Runnable() {
                            @Override
                            public void run() {
                                recommend.setState(2);
                                recommend.setUserId(SlothChat.getInstance().getUserId());
                                recommend.setUpdateTime(System.currentTimeMillis());
                                recommend.setIsTroop(1);
                                recommend.setIsNew(0);
                                recommend.setDisplayName(recommend.getTroopName());
                                adapter.notifyDataSetChanged();
                                SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        ImDbOpera.getInstance().insertRecommend(recommend);
                                    }
                                });
                            }
                        });
                        break;
                    // Codes 309 and 312 set states 21 and 22, and 312 also shows a long toast with
                    // R.string.f8; any other code shows the generic error toast.
                    case 309:
                        BitmapUtil.runOnWorker(new Runnable() {
                            @Override
                            public void run() {
                                recommend.setState(21);
                                adapter.notifyDataSetChanged();
                            }
                        });
                        break;
                    case 312:
                        BitmapUtil.runOnWorker(new Runnable() {
                            @Override
                            public void run() {
                                recommend.setState(22);
                                adapter.notifyDataSetChanged();
                                Toast.makeText(getActivity(), getString(R.string.f8), Toast.LENGTH_LONG).show();
                            }
                        });
                        break;
                    default:
                        showErrorToast();
                        break;
                }
            }
        });
    }

    /**
     * Calls getActivity() and getString only when the posted runnable runs, so it depends on the
     * fragment still being attached at that point.
     */
    private void showErrorToast() {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), getString(R.string.ge), Toast.LENGTH_LONG).show();
            }
        });
    }

}
