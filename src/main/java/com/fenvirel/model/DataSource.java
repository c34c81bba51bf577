package com.fenvirel.model;

import com.alibaba.fastjson.JSON;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import app.util2.CommonUtils;
import app.util2.PrefsStore;

/**
 * Loads a paged list page by page. A subclass builds the request for the next page from
 * dataList (what is loaded so far); the reply's DataList replaces dataList with the items of all
 * pages loaded so far.
 */
public abstract class DataSource {

    public interface OnDataSourceFinishListener {
        void onReloadDataFinish(DataSource dataSource, boolean success, int code, String message);

        void onLoadMoreDataFinish(DataSource dataSource, boolean success, int code, String message);
    }

    protected int limit;

    protected DataList dataList;

    private boolean loading;

    private ApiRequest currentRequest;

    private OnDataSourceFinishListener listener;

    private boolean needSaveTheFirstPage;

    private Class<? extends DataList> firstPageClass;

    public DataSource(int limit) {
        this.limit = limit;
    }

    /**
     * The request for the next page, or null when there is nothing to load.
     */
    protected abstract ApiRequest loadRequest();

    /**
     * Called after each page is added, before the listener hears of it.
     */
    protected void afterDataFinished() {
    }

    public void setListener(OnDataSourceFinishListener listener) {
        this.listener = listener;
    }

    public DataList getDataList() {
        return dataList;
    }

    public void setDataList(DataList dataList) {
        this.dataList = dataList;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isHasMore() {
        return dataList != null && dataList.isHasMore();
    }

    /**
     * The items of all pages loaded so far (empty before the first load).
     */
    public List getUsedDataList() {
        if (dataList == null || dataList.getDataList() == null) {
            return new ArrayList();
        }
        return dataList.getDataList();
    }

    /**
     * Keeps the first page in preferences (under this source's toString()) and shows the kept one
     * at once, before the first reload comes back.
     */
    public void setNeedSaveTheFirstPage(boolean need, Class<? extends DataList> listClass) {
        this.needSaveTheFirstPage = need;
        this.firstPageClass = listClass;
        if (need && dataList == null) {
            try {
                String saved = PrefsStore.getString(firstPageKey());
                if (CommonUtils.isNotEmptyText(saved)) {
                    DataList list = JSON.parseObject(saved, listClass);
                    if (list != null) {
                        list.setCurrentPage(1);
                        this.dataList = list;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String firstPageKey() {
        return "first_page_" + toString();
    }

    /**
     * reload: start again from the first page; else load the next page. Ignored while a load
     * runs.
     */
    public void loadData(final boolean reload) {
        if (loading) {
            return;
        }
        if (reload && dataList != null) {
            dataList.reset();
        }
        ApiRequest request = loadRequest();
        if (request == null) {
            return;
        }
        loading = true;
        currentRequest = request;
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest request) {
                boolean ok = false;
                try {
                    DataList page = (DataList) request.getDataModel();
                    if (page != null) {
                        addPage(page, reload);
                        if (reload && needSaveTheFirstPage && CommonUtils.isNotEmptyText(request.getData())) {
                            PrefsStore.putString(firstPageKey(), request.getData());
                        }
                        ok = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish(reload, ok, ok ? 0 : -1, null);
            }

            @Override
            public void requestFailed(ApiRequest request, int code, String message) {
                finish(reload, false, code, message);
            }
        });
        request.execute();
    }

    private void addPage(DataList page, boolean reload) {
        List items = page.getDataList() != null ? page.getDataList() : new ArrayList();
        if (reload || dataList == null || dataList.getDataList() == null) {
            page.setDataList(new ArrayList(items));
            page.setCurrentPage(1);
        } else {
            List all = new ArrayList(dataList.getDataList());
            all.addAll(items);
            page.setDataList(all);
            page.setCurrentPage(dataList.getCurrentPage() + 1);
        }
        page.doAfterRequestFinish();
        this.dataList = page;
        afterDataFinished();
    }

    private void finish(boolean reload, boolean success, int code, String message) {
        loading = false;
        currentRequest = null;
        OnDataSourceFinishListener l = listener;
        if (l == null) {
            return;
        }
        if (reload) {
            l.onReloadDataFinish(this, success, code, message);
        } else {
            l.onLoadMoreDataFinish(this, success, code, message);
        }
    }
}
