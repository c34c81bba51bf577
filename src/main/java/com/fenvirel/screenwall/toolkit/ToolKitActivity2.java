/*
 * Toolbox screen with two modes: a home mode showing a grid of recent items, a grid of links and
 * tool panels, and a content mode showing one list fed by one of four remote endpoints. onClick
 * switches mode by toggling view visibility and setting sourceIndex, which searchSelectedSource
 * later uses to pick a search URL template. onCreate wires the grids, list, tabs and text fields,
 * then calls loadMainPageInfo, which fills the link grid and may overwrite the four templates.
 * Each source loader runs only while its adapter is empty, except the ranking loader, which each
 * tab change reruns. Recent items reload when ToolKitItemActivity returns result code 1, and a
 * long-press popup can remove one.
 */
package com.fenvirel.screenwall.toolkit;

import app.dialog.ClickItemHolder;

import actionsheet.PopupMenuHelper;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.base.AnalyticsUtils;
import com.fenvirel.screenshare.ScreenShareController;
import com.fenvirel.screenshare.home.model.SSFAppModel;
import com.fenvirel.screenshare.home.model.SSFContentModel;
import com.fenvirel.screenwall.adapter.SSToolAppAdapter;
import com.fenvirel.screenwall.adapter.SSToolBiliAdapter;
import com.fenvirel.screenwall.adapter.SSToolGridAdapter;
import com.fenvirel.screenwall.adapter.SSToolToutiaoAdapter;
import com.fenvirel.screenwall.adapter.SSToolWeiboAdapter;
import com.fenvirel.screenwall.adapter.SSToolZhiHuAdapter;
import com.fenvirel.screenwall.model.SSToolContentModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.HorizontalTabView2;
import com.fenvirel.web.ApiRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util2.UriFileUtils;
import app.util2.ActivityNavigator;
import app.util2.CommonUtils;
import app.util2.ScreenInfo;
import app.util2.ToastUtils;
import app.util2.BitmapUtil;
import app.util2.UrlUtils;

/**
 * 工具箱
 */
public class ToolKitActivity2 extends BaseActivity implements View.OnClickListener {

    /**
     * Shows whichever source adapter onClick set last; its item click handler relies on every
     * source adapter holding SSFContentModel items.
     */
    private ListView contentList;
    private GridView appGrid;
    /**
     * Backed by recentAdapter; its height is set from recentAdapter.getTotalWidth() rather than
     * measured by the layout.
     */
    private GridView toolGrid;
    private RelativeLayout topBar;

    private EditText searchInput;
    private EditText urlInput;
    private ImageView sourceIcon;

    /**
     * The four panels are shown and hidden only in onClick; searchPanel is visible for sourceIndex
     * 2, 3 and 4 and hidden for 1, which shows tabView instead.
     */
    private View searchPanel;
    private View emptyView;
    private View contentPanel;
    private View toolsPanel;

    /**
     * Created on the first long press and reused; its view type holds the pressed grid position
     * and its items hold the menu values, which onItemMenuSelected reads back.
     */
    private ClickItemHolder itemMenu;
    private PopupMenuHelper popupMenu;

    private HorizontalTabView2 tabView;

    private SSToolGridAdapter recentAdapter;
    private SSToolAppAdapter appAdapter;

    /**
     * Each template takes one %s for the URL-encoded keyword; loadMainPageInfo may replace them
     * with server templates, matched by order 1 bilibili, 2 weibo, 3 toutiao, 4 zhihu.
     */
    private String bilibiliUrlFormat = "https://m.bilibili.com/search?keyword=%s";
    private String weiboUrlFormat = "https://m.weibo.cn/search?containerid=100103type=1&q=%s";
    private String toutiaoUrlFormat = "https://m.toutiao.com/search?keyword=%s";
    private String zhihuUrlFormat = "https://www.zhihu.com/search?q=%s&type=content";

    private SSToolZhiHuAdapter zhihuAdapter;
    private SSToolWeiboAdapter weiboAdapter;
    private SSToolBiliAdapter bilibiliAdapter;
    private SSToolToutiaoAdapter toutiaoAdapter;

    /**
     * Untyped backing lists, each cleared and refilled by its own loader and then passed to the
     * matching adapter.
     */
    private ArrayList zhihuList = new ArrayList();
    private ArrayList weiboList = new ArrayList();
    private ArrayList bilibiliList = new ArrayList();
    private ArrayList toutiaoList = new ArrayList();

    /**
     * 0 home, 1 bilibili, 2 toutiao, 3 weibo, 4 zhihu; this numbering differs from the order ids
     * in loadMainPageInfo, so the two mappings must not be swapped.
     */
    private int sourceIndex = 0;

    /**
     * The bilibili ranking type most recently requested. Responses for other types are dropped.
     */
    private int bilibiliRankSeq = 0;


    @Override
    protected int myLayoutId() {
        return R.layout.c1;
    }

    /**
     * Any request code is accepted; all three startActivityForResult calls use 1, and only result
     * code 1 reloads the recent items and resyncs the empty view with the new count.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 1 && recentAdapter != null) {
            recentAdapter.loadItems();
            emptyView.setVisibility(recentAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Dispatches by view id: three ids open ToolKitItemActivity, five switch mode, and two run a
     * search.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.ez) {
            AnalyticsUtils.trackEvent("tool_kit_pic");

            // Type 2 matches the item type the recent grid opens in the image viewer.
            Intent intent = new Intent(this, ToolKitItemActivity.class);
            intent.putExtra("type", 2);
            startActivityForResult(intent, 1);

        } else if (id == R.id.gz) {
            AnalyticsUtils.trackEvent("tool_kit_video");

            // Type 3 matches the item type the recent grid opens in the video player.
            Intent intent = new Intent(this, ToolKitItemActivity.class);
            intent.putExtra("type", 3);
            startActivityForResult(intent, 1);

        } else if (id == R.id.cz) {
            AnalyticsUtils.trackEvent("tool_kit_doc");

            // Type 4 falls into the recent grid's final branch, which opens the file only if it
            // exists.
            Intent intent = new Intent(this, ToolKitItemActivity.class);
            intent.putExtra("type", 4);
            startActivityForResult(intent, 1);

        } else if (id == R.id.dz) {
            AnalyticsUtils.trackEvent("tool_kit_home");

            // sourceIndex 0 matches no template in searchSelectedSource; the content list keeps
            // its last adapter but is hidden.
            sourceIndex = 0;

            toolGrid.setVisibility(View.VISIBLE);
            emptyView.setVisibility(recentAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);

            toolsPanel.setVisibility(View.VISIBLE);
            appGrid.setVisibility(View.VISIBLE);

            contentList.setVisibility(View.GONE);
            contentPanel.setVisibility(View.GONE);

        } else if (id == R.id.iz) {
            AnalyticsUtils.trackEvent("tool_kit_zhihu");

            sourceIndex = 4;

            // The adapter is created before the load because the response callback writes into
            // zhihuAdapter; because it is kept, switching back reuses loaded items, and a failed
            // load leaves it empty so the next click retries.
            if (zhihuAdapter == null) {
                zhihuAdapter = new SSToolZhiHuAdapter(this);
            }
            if (zhihuAdapter.getCount() == 0) {
                loadZhihuBillboard();
            }
            contentList.setAdapter(zhihuAdapter);

            // Same visibility sequence as the other sources: home views hidden, list shown.
            toolGrid.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);

            toolsPanel.setVisibility(View.GONE);
            appGrid.setVisibility(View.GONE);

            contentList.setVisibility(View.VISIBLE);
            contentPanel.setVisibility(View.VISIBLE);
            // The icon and hint reflect sourceIndex, which decides the template a typed keyword is
            // searched with.
            sourceIcon.setImageResource(R.drawable.r1);
            searchPanel.setVisibility(View.VISIBLE);
            tabView.setVisibility(View.GONE);

            searchInput.setHint(R.string.bl);

        } else if (id == R.id.hz) {
            AnalyticsUtils.trackEvent("tool_kit_weibo");

            sourceIndex = 3;

            if (weiboAdapter == null) {
                weiboAdapter = new SSToolWeiboAdapter(this);
            }
            if (weiboAdapter.getCount() == 0) {
                loadWeiboHot();
            }
            contentList.setAdapter(weiboAdapter);

            toolGrid.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);

            toolsPanel.setVisibility(View.GONE);
            appGrid.setVisibility(View.GONE);

            contentList.setVisibility(View.VISIBLE);
            contentPanel.setVisibility(View.VISIBLE);
            sourceIcon.setImageResource(R.drawable.q1);
            searchPanel.setVisibility(View.VISIBLE);
            tabView.setVisibility(View.GONE);

            searchInput.setHint(R.string.al);

        } else if (id == R.id.fz) {
            AnalyticsUtils.trackEvent("tool_kit_toutiao");

            sourceIndex = 2;

            if (toutiaoAdapter == null) {
                toutiaoAdapter = new SSToolToutiaoAdapter(this);
            }
            if (toutiaoAdapter.getCount() == 0) {
                loadToutiaoHot();
            }
            contentList.setAdapter(toutiaoAdapter);

            toolGrid.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);

            toolsPanel.setVisibility(View.GONE);
            appGrid.setVisibility(View.GONE);

            contentList.setVisibility(View.VISIBLE);
            contentPanel.setVisibility(View.VISIBLE);
            sourceIcon.setImageResource(R.drawable.p1);
            searchPanel.setVisibility(View.VISIBLE);
            tabView.setVisibility(View.GONE);

            searchInput.setHint(R.string.Zk);

        } else if (id == R.id.bz) {
            AnalyticsUtils.trackEvent("tool_kit_bilibili");

            sourceIndex = 1;

            if (bilibiliAdapter == null) {
                bilibiliAdapter = new SSToolBiliAdapter(this);
            }
            // Rank type 1 is the tab at position 0, since the tab listener passes position + 1.
            if (bilibiliAdapter.getCount() == 0) {
                loadBilibiliRank(1);
            }
            contentList.setAdapter(bilibiliAdapter);

            toolGrid.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);

            toolsPanel.setVisibility(View.GONE);
            appGrid.setVisibility(View.GONE);

            contentList.setVisibility(View.VISIBLE);
            contentPanel.setVisibility(View.VISIBLE);
            sourceIcon.setImageResource(R.drawable.o1);
            // The keyword search is hidden here and the ranking tabs shown; the template for
            // sourceIndex 1 still exists but this mode offers no field to use it.
            searchPanel.setVisibility(View.GONE);
            tabView.setVisibility(View.VISIBLE);

        } else if (id == R.id.oz) {
            AnalyticsUtils.trackEvent("tool_kit_search_item");

            searchSelectedSource();

        } else if (id == R.id.vz) {
            AnalyticsUtils.trackEvent("tool_kit_search");

            searchUrl();
        }
    }

    /**
     * The keyword is read and the field cleared before the empty check, so a blank entry is
     * discarded silently. The encoded keyword replaces %s in the template chosen by sourceIndex;
     * with sourceIndex 3 it is formatted into weiboUrlFormat.
     */
    private void searchSelectedSource() {
        String keyword = searchInput.getEditableText().toString();
        searchInput.setText("");
        if (CommonUtils.isEmptyText(keyword)) {
            return;
        }

        keyword = UrlUtils.encode(keyword);

        String url = "";
        if (sourceIndex == 1) {
            url = String.format(bilibiliUrlFormat, keyword);
        } else if (sourceIndex == 2) {
            url = String.format(toutiaoUrlFormat, keyword);
        } else if (sourceIndex == 3) {
            url = String.format(weiboUrlFormat, keyword);
        } else if (sourceIndex == 4) {
            url = String.format(zhihuUrlFormat, keyword);
        }

        ActivityNavigator.openWebPage(this, url);
    }

    private void searchUrl() {
        String url = urlInput.getEditableText().toString();
        urlInput.setText("");
        if (CommonUtils.isEmptyText(url)) {
            return;
        }

        if (url.startsWith("http:") || url.startsWith("https:")) {
            ActivityNavigator.openWebPage(this, url);
        } else {
            ActivityNavigator.openWebPage(this, String.format("http://www.baidu.com/s?word=%s", UrlUtils.encode(url)));
        }
    }

    /**
     * Views and adapters are set up before loadMainPageInfo runs, because its callback writes into
     * appAdapter and the URL template fields.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.ap);

        topBar = findViewById(R.id.tz);

        contentList = findViewById(R.id.jz);
        toolGrid = findViewById(R.id.qz);
        // The callback resizes the grid whenever the adapter invokes it, in addition to the
        // immediate resize below.
        recentAdapter = new SSToolGridAdapter(false, 0, false, (isSuccess, data) -> {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toolGrid.getLayoutParams();
            layoutParams.height = recentAdapter.getTotalWidth();
            toolGrid.setLayoutParams(layoutParams);
        });
        recentAdapter.loadItems();
        toolGrid.setAdapter(recentAdapter);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) toolGrid.getLayoutParams();
        layoutParams.height = recentAdapter.getTotalWidth();
        toolGrid.setLayoutParams(layoutParams);

        emptyView = findViewById(R.id.sz);
        emptyView.setVisibility(recentAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);

        toolsPanel = findViewById(R.id.uz);
        appGrid = findViewById(R.id.rz);
        // Five equal columns share the screen width minus 10 dp; at 1080 px and a density of 3,
        // (1080 - 30) / 5 = 210 px each.
        appGrid.setNumColumns(5);
        appGrid.setColumnWidth((ScreenInfo.screenWidth - BitmapUtil.dpToPx(10)) / 5);
        appAdapter = new SSToolAppAdapter();
        appGrid.setAdapter(appAdapter);

        toolGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Type 1 is a tool entry: only the file path "pen" triggers an action, and any
                // other type-1 entry does nothing. For other types an empty path shows a toast
                // before any branch runs.
                SSToolContentModel item = (SSToolContentModel) adapterView.getItemAtPosition(i);
                if (item.getType() == 1) {
                    AnalyticsUtils.trackEvent("tool_kit_recent_item_tool");

                    if ("pen".equals(item.getFilePath())) {
                        ScreenShareController.getInstance().showPenTool();
                    }
                    return;
                }

                String filePath = item.getFilePath();
                if (CommonUtils.isEmptyText(filePath)) {
                    ToastUtils.show(R.string.bp);
                    return;
                }

                if (item.getType() == 2) {
                    AnalyticsUtils.trackEvent("tool_kit_recent_item_pic");

                    // The image viewer takes a list, so the single path becomes a one-element list
                    // opened at index 0.
                    ArrayList<String> path = new ArrayList<>();
                    path.add(filePath);
                    ActivityNavigator.openImageViewerAtMode(ToolKitActivity2.this, path, 0, 1);

                } else if (item.getType() == 3) {
                    AnalyticsUtils.trackEvent("tool_kit_recent_item_video");

                    ActivityNavigator.openVideoPlayer(ToolKitActivity2.this, filePath);

                } else {
                    AnalyticsUtils.trackEvent("tool_kit_recent_item_doc");

                    // Only this branch checks that the file exists; types 2 and 3 pass the path on
                    // unchecked.
                    File file = new File(item.getFilePath());
                    if (file.exists()) {
                        UriFileUtils.openFile(ToolKitActivity2.this, file);
                    } else {
                        ToastUtils.show(R.string.bp);
                    }
                }
            }
        });

        toolGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            // Returning true consumes the long press so the item click listener does not also
            // fire.
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                showItemMenu(i);
                return true;
            }
        });

        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AnalyticsUtils.trackEvent("tool_kit_app_item");

                // Items are the SSFAppModel entries that loadMainPageInfo gives appAdapter.
                SSFAppModel item = (SSFAppModel) adapterView.getAdapter().getItem(i);
                ActivityNavigator.openWebPage(ToolKitActivity2.this, item.getLink());
            }
        });

        contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                SSFContentModel item = (SSFContentModel) adapterView.getAdapter().getItem(i);
                ActivityNavigator.openWebPage(ToolKitActivity2.this, item.getUrl());
            }
        });

        contentPanel = findViewById(R.id.kz);
        searchPanel = findViewById(R.id.nz);

        tabView = findViewById(R.id.pz);
        // Tab positions are zero-based and rank types one-based: tab 0 requests type 1, tab 4
        // requests type 5.
        tabView.setListener(new HorizontalTabView2.OnTab2SelectListener() {
            @Override
            public void onTabSelected(int position, TextView view) {
                loadBilibiliRank(position + 1);
            }
        });
        ArrayList<String> tabList = new ArrayList();
        tabList.add("全站");
        tabList.add("游戏");
        tabList.add("动画");
        tabList.add("鬼畜");
        tabList.add("音乐");
        tabList.add("舞蹈");
        tabList.add("美食");
        tabList.add("时尚");
        tabList.add("娱乐");
        tabList.add("生活");
        tabView.setTabs(tabList, 0, true);

        sourceIcon = findViewById(R.id.mz);

        searchInput = findViewById(R.id.lz);
        // The search runs for any editor action, not only IME_ACTION_SEARCH; only that action
        // hides the keyboard. Returning false leaves the event to default handling.
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    BitmapUtil.hideKeyboard(ToolKitActivity2.this);
                }
                searchSelectedSource();
                return false;
            }
        });

        urlInput = findViewById(R.id.wz);
        urlInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    BitmapUtil.hideKeyboard(ToolKitActivity2.this);
                }
                searchUrl();
                return false;
            }
        });

        loadMainPageInfo();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A failed request or empty data leaves the grid empty and the default templates in place.
     */
    private void loadMainPageInfo() {
        ApiRequest request = new ApiRequest("api/news/main_page_info");
        request.setResponseClass(SSFAppModel.class);
        request.setCallback(new ApiRequest.RequestCallback2() {

            @Override
            public void requestFinished(ApiRequest request) {
                if (CommonUtils.isNotEmptyText(request.getData())) {
                    ArrayList<SSFAppModel> modelList = new ArrayList<>();
                    JSONArray jsonArray = JSON.parseArray(request.getDataObject().getString("app_list"));
                    // At most 10 links are shown: 14 entries give 10, 3 give 3.
                    int appCount = Math.min(jsonArray.size(), 10);
                    for (int i = 0; i < appCount; ++i) {
                        modelList.add(JSON.parseObject(jsonArray.getJSONObject(i).toJSONString(), SSFAppModel.class));
                    }
                    appAdapter.setItems(modelList);

                    String keyword;
                    String link;
                    JSONArray searchArr = JSON.parseArray(request.getDataObject().getString("search_list"));
                    for (int i = 0, len = searchArr.size(); i < len; ++i) {
                        JSONObject obj = searchArr.getJSONObject(i);
                        int type = obj.getIntValue("type");
                        int order = obj.getIntValue("id");
                        keyword = obj.getString("key");
                        // Type 1 appends %s after the link, so the keyword goes at the end; any
                        // other type replaces each occurrence of the key text in the link with %s.
                        // Example: link ending "q=abc" with key "abc" becomes "q=%s".
                        link = obj.getString("link") + "%s";
                        String link2 = obj.getString("link").replace(keyword, "%s");
                        String url = (type == 1 ? link : link2);
                        // Order ids other than 1 to 4 are ignored, and a later entry with the same
                        // id overwrites an earlier one.
                        if (order == 1) {
                            bilibiliUrlFormat = url;
                        } else if (order == 2) {
                            weiboUrlFormat = url;
                        } else if (order == 3) {
                            toutiaoUrlFormat = url;
                        } else if (order == 4) {
                            zhihuUrlFormat = url;
                        }
                    }
                }
            }

            @Override
            public void requestFailed(ApiRequest request, int state, String exceptionInfo) {
            }
        }).execute();
    }

    private void loadZhihuBillboard() {
        ApiRequest request = new ApiRequest("api/news/zhihu_billboard");
        request.setResponseClass(SSFContentModel.class);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest request) {
                if (CommonUtils.isNotEmptyText(request.getData())) {
                    // zhihuList is refilled from this response. This runs only from the zhihu
                    // click, and only while its adapter is empty.
                    JSONArray jsonArray = request.getDataObject().getJSONArray("list");
                    int count = jsonArray.size();
                    zhihuList.clear();
                    for (int i = 0; i < count; ++i) {
                        zhihuList.add(JSON.parseObject(jsonArray.getJSONObject(i).toJSONString(), SSFContentModel.class));
                        zhihuAdapter.setItems(zhihuList);
                    }
                }
            }

            @Override
            public void requestFailed(ApiRequest request, int i, String s) {

            }
        }).execute();
    }

    /**
     * Unlike the zhihu and weibo loaders, this request sends a fixed type parameter of 1.
     */
    private void loadToutiaoHot() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", 1);
        ApiRequest request = new ApiRequest("api/news/toutiao_hot", params);
        request.setResponseClass(SSFContentModel.class);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest request) {
                if (CommonUtils.isNotEmptyText(request.getData())) {
                    JSONArray jsonArray = request.getDataObject().getJSONArray("list");
                    int count = jsonArray.size();
                    toutiaoList.clear();
                    for (int i = 0; i < count; ++i) {
                        toutiaoList.add(JSON.parseObject(jsonArray.getJSONObject(i).toJSONString(), SSFContentModel.class));
                        toutiaoAdapter.setItems(toutiaoList);
                    }
                }
            }

            @Override
            public void requestFailed(ApiRequest request, int i, String s) {

            }
        }).execute();
    }

    private void loadWeiboHot() {
        ApiRequest request = new ApiRequest("api/news/weibo_hot");
        request.setResponseClass(SSFContentModel.class);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest request) {
                if (CommonUtils.isNotEmptyText(request.getData())) {
                    JSONArray jsonArray = request.getDataObject().getJSONArray("list");
                    int count = jsonArray.size();
                    weiboList.clear();
                    for (int i = 0; i < count; ++i) {
                        weiboList.add(JSON.parseObject(jsonArray.getJSONObject(i).toJSONString(), SSFContentModel.class));
                        weiboAdapter.setItems(weiboList);
                    }
                }
            }

            @Override
            public void requestFailed(ApiRequest request, int i, String s) {

            }
        }).execute();
    }

    /**
     * bilibiliRankSeq is set before the request is sent so that a newer call always supersedes it.
     * Example: tab 1 then tab 4 gives seq 2 then 5; if the seq 2 reply arrives last, 2 != 5 and it
     * is dropped.
     */
    private void loadBilibiliRank(int seq) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", seq);
        bilibiliRankSeq = seq;
        ApiRequest request = new ApiRequest("api/news/b_rank", params);
        request.setResponseClass(SSFContentModel.class);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest request) {
                if (CommonUtils.isNotEmptyText(request.getData())) {
                    // The check runs only after non-empty data, so an empty reply is ignored
                    // regardless of seq.
                    if (seq != bilibiliRankSeq) {
                        return;
                    }
                    // The list is cleared first because every tab switch replaces the whole
                    // ranking. The other sources also replace their list on each response.
                    bilibiliList.clear(); // 先清空
                    JSONArray jsonArray = request.getDataObject().getJSONArray("list");
                    int count = jsonArray.size();
                    for (int i = 0; i < count; ++i) {
                        bilibiliList.add(JSON.parseObject(jsonArray.getJSONObject(i).toJSONString(), SSFContentModel.class));
                        bilibiliAdapter.setItems(bilibiliList);
                    }
                }
            }

            @Override
            public void requestFailed(ApiRequest request, int i, String s) {

            }
        }).execute();
    }

    /**
     * The pressed position is stored in itemMenu's view type so the delete can find it after the
     * popup closes. The menu has one entry whose value is 2, and the popup is anchored to
     * toolGrid.
     */
    private void showItemMenu(int itemIndex) {
        if (itemMenu == null) {
            itemMenu = new ClickItemHolder();
            itemMenu.setClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The view tag is an index into the menu values, not the value itself: tag 0
                    // maps to value 2.
                    onItemMenuSelected((Integer) view.getTag());
                    if (popupMenu != null) {
                        popupMenu.dismiss();
                    }
                }
            });
        }

        itemMenu.setViewType(itemIndex);

        if (popupMenu == null) {
            popupMenu = new PopupMenuHelper();
        }

        ArrayList<String> menuNames = new ArrayList<>();
        ArrayList<Integer> menuValues = new ArrayList<>();
        menuNames.add(getString(R.string.m6));
        menuValues.add(2);

        itemMenu.setItems(menuValues);
        String[] strings = menuNames.toArray(new String[menuNames.size()]);
        popupMenu.show(strings, this, toolGrid, itemMenu);
    }

    private void onItemMenuSelected(int tag) {
        // Deletion needs a non-negative stored position that the adapter resolves to an item and a
        // tag within the values list; otherwise the selection is ignored.
        if (itemMenu.getViewType() >= 0 && recentAdapter.getItem(itemMenu.getViewType()) != null) {
            List<Integer> tagList = itemMenu.getItems();
            if (tagList != null && tag < tagList.size()) {
                int value = tagList.get(tag);
                if (value == 2) {
                    deleteRecentItem(itemMenu.getViewType(), 2);
                }
            }
        }
    }

    /**
     * Only type 2 does anything; an exception from removeItem shows a failure toast instead of
     * propagating.
     */
    public void deleteRecentItem(int index, int type) {
        if (type == 2) {
            try {
                recentAdapter.removeItem(index);
                ToastUtils.show(R.string.k6);
            } catch (Exception e) {
                ToastUtils.show(R.string.h6);
            }
        }
    }
}
