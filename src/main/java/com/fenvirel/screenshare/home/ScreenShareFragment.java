/*
 * Shows a pull-to-refresh list of items from the news endpoint, with an empty view on failure or
 * when nothing is returned. onCreate builds the adapter and loads favourite package names and the
 * app catalogue from PrefsStore; it fetches the catalogue from the network only when no cached
 * copy exists. onCreateView wires up the list and starts the first news load. Item clicks come
 * back through ScreenShareItemListener: apps are launched if installed or otherwise opened as a
 * web page, while content and categories open web pages.
 */
package com.fenvirel.screenshare.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.fenvirel.base.AnalyticsUtils;
import com.fenvirel.base.AppConfig;
import com.fenvirel.screenshare.home.adapter.SSFragmentAdapter;
import com.fenvirel.screenshare.home.model.SSFAppModel;
import com.fenvirel.screenshare.home.model.SSFBaseModel;
import com.fenvirel.screenshare.home.model.SSFContentModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.XListView;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listener.ScreenShareItemListener;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.PrefsStore;

public class ScreenShareFragment extends Fragment implements ScreenShareItemListener {
    private XListView listView;

    private LinearLayout emptyView;
    private SSFragmentAdapter adapter;

    /**
     * Fetches the news list and replaces the adapter items. A failure clears the items, stops the
     * refresh and shows the empty view.
     */
    private void loadNews() {

        ApiRequest request = new ApiRequest("api/news/all");
        request.setResponseClass(SSFBaseModel.class);
        request.setCallback(new ApiRequest.RequestCallback2() {

            @Override
            public void requestFailed(ApiRequest failedRequest, int code, String message) {

                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        adapter.clearItems();
                        listView.stopRefresh();
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void requestFinished(ApiRequest apiRequest) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        listView.stopRefresh();
                        emptyView.setVisibility(View.GONE);
                    }
                });

                // Each array element is turned back into a JSON string and parsed into one
                // SSFBaseModel, keeping the response order.
                List<SSFBaseModel> modelList = new ArrayList<>();
                JSONArray jsonArray = apiRequest.getDataArray();
                for (int i = 0; i < jsonArray.size(); i++) {
                    modelList.add(JSON.parseObject(jsonArray.getJSONObject(i).toJSONString(), SSFBaseModel.class));
                }

                adapter.setItems(modelList);

                // An empty result posts one more runnable that sets the empty view visible.
                if (modelList.isEmpty()) {
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }).execute();
    }

    /**
     * Refreshes the app catalogue at most once a day, based on the time stored under
     * get_ss_apps_time.
     */
    private void loadApps() {
        // With the fallback of 0 for a missing value, the elapsed time is huge and the request
        // goes ahead.
        long getTime = CommonUtils.parseLongOr(PrefsStore.getString("get_ss_apps_time"), 0);
        // 1000 * 60 * 60 * 24 = 86,400,000 ms, one day. Example: a fetch 3 hours ago gives
        // 10,800,000 < 86,400,000, so the method returns early.
        if (System.currentTimeMillis() - getTime < 1000 * 60 * 60 * 24) {
            return;
        }

        ApiRequest request = new ApiRequest("api/news/apps");
        request.setResponseClass(SSFAppModel.class);
        request.setCallback(new ApiRequest.RequestCallback2() {

            @Override
            public void requestFailed(ApiRequest failedRequest, int code, String message) {

            }

            @Override
            public void requestFinished(ApiRequest apiRequest) {
                // The raw data and fetch time are stored before parsing, so even an empty response
                // counts as a fetch and blocks another request for a day.
                PrefsStore.putString("ss_apps", apiRequest.getData());
                PrefsStore.putString("get_ss_apps_time", System.currentTimeMillis() + "");

                if (CommonUtils.isNotEmptyText(apiRequest.getData())) {
                    // Keyed by model id, so a later entry with a duplicate id replaces the earlier
                    // one.
                    Map<String, SSFAppModel> modelList = new HashMap<>();
                    JSONArray jsonArray = JSON.parseArray(apiRequest.getData());
                    for (int i = 0; i < jsonArray.size(); i++) {
                        SSFAppModel appModel = JSON.parseObject(jsonArray.getJSONObject(i).toJSONString(), SSFAppModel.class);
                        modelList.put(appModel.getId(), appModel);
                    }

                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {

                            adapter.setAppMap(modelList);

                            // Setting the adapter again makes the list rebuild its rows with the
                            // new app map. listView is null until onCreateView runs.
                            if (listView != null) {
                                listView.setAdapter(adapter);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }).execute();
    }

    @Override
    public void onAppClick(SSFAppModel model) {
        // Starts the package's launch intent if the package manager returns one; otherwise opens
        // the model's link as a web page.
        String pkg = model.getPackName();
        Intent it = getActivity().getPackageManager().getLaunchIntentForPackage(pkg);
        if (it != null) {
            // Only the analytics value changes: an installed app is tracked as its package name
            // plus " installed", e.g. "a.b.c installed".
            pkg += " installed";
            startActivity(it);
        } else {
            ActivityNavigator.openWebPageWithShare(getActivity(), model.getLink(), true);
        }

        AnalyticsUtils.trackEventWithValue("ss_home_app", "packageName", pkg);
    }

    @Override
    public void onContentClick(SSFContentModel model) {
        ActivityNavigator.openWebPageWithShare(getActivity(), model.getUrl(), true);
    }

    @Override
    public void onCategoryClick(int noticeId) {
        // Only ids 5, 1 and 4 open a page, each a path under AppConfig.apiHost over http. Any
        // other id does nothing.
        if (noticeId == 5) {
            ActivityNavigator.openWebPageWithShare(getActivity(), "http://" + AppConfig.apiHost + "/synchfun/#/pages/product/index", true);
        } else if (noticeId == 1) {
            ActivityNavigator.openWebPageWithShare(getActivity(), "http://" + AppConfig.apiHost + "/synchfun/#/pages/news/index", true);
        } else if (noticeId == 4) {
            ActivityNavigator.openWebPageWithShare(getActivity(), "http://" + AppConfig.apiHost + "/synchfun/#/pages/movie/index", true);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new SSFragmentAdapter(getActivity(), this);

        // local_apps holds a JSON array, and each element's toString becomes one favourite package
        // name.
        String str = PrefsStore.getString("local_apps");
        if (CommonUtils.isNotEmptyText(str)) {
            List<String> packList = new ArrayList<>();

            JSONArray jsonArray = JSON.parseArray(str);
            for (int i = 0; i < jsonArray.size(); i++) {
                String packName = jsonArray.get(i).toString();
                packList.add(packName);
            }

            adapter.setFavoritePackages(packList);
        }

        // The cached catalogue is used whenever it is non-empty, and loadApps runs only when it is
        // empty. The daily refresh check is therefore reached only without a cache.
        str = PrefsStore.getString("ss_apps");
        if (CommonUtils.isNotEmptyText(str)) {
            Map<String, SSFAppModel> appModelMap = new HashMap<>();
            JSONArray jsonArray = JSON.parseArray(str);
            for (int i = 0; i < jsonArray.size(); i++) {
                SSFAppModel appModel = JSON.parseObject(jsonArray.getJSONObject(i).toJSONString(), SSFAppModel.class);
                appModelMap.put(appModel.getId(), appModel);
            }

            adapter.setAppMap(appModelMap);
        } else {
            loadApps();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Inflated without a parent; the fragment host attaches the returned view.
        FrameLayout rootView = (FrameLayout) inflater.inflate(R.layout.O5, null);

        listView = rootView.findViewById(R.id.Jt);
        emptyView = rootView.findViewById(R.id.It);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);

        // Load more is disabled, so of the two listener callbacks only onRefresh, which reloads
        // the news, is used.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                loadNews();
            }

            @Override
            public void onLoadMore() {
            }
        });

        // First news load when the view is created; later loads come from pull-to-refresh.
        loadNews();

        return rootView;
    }
}
