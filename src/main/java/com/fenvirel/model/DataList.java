package com.fenvirel.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * One paged reply of a list API ("list", "has_more", optional "pager"). The DataSource that loads
 * it keeps the items of all pages loaded so far in dataList and counts the pages in currentPage.
 */
public abstract class DataList<T> {

    /**
     * The "pager" object some replies carry.
     */
    public static class PageHolder {

        @JSONField(name = "current_page", alternateNames = {"page", "currentPage"})
        private int currentPage;

        @JSONField(name = "total_page", alternateNames = {"totalPage", "page_count"})
        private int totalPage;

        @JSONField(name = "total", alternateNames = {"count"})
        private int total;

        public int getCurrentPage() {
            return currentPage;
        }

        public void setCurrentPage(int currentPage) {
            this.currentPage = currentPage;
        }

        public int getTotalPage() {
            return totalPage;
        }

        public void setTotalPage(int totalPage) {
            this.totalPage = totalPage;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }

    protected List<T> dataList;

    private boolean hasMore;

    private PageHolder pageHolder;

    private int currentPage;

    public List<T> getDataList() {
        return dataList;
    }

    @JSONField(name = "list")
    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    @JSONField(name = "has_more")
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public PageHolder getPageHolder() {
        return pageHolder;
    }

    @JSONField(name = "pager")
    public void setPageHolder(PageHolder pageHolder) {
        this.pageHolder = pageHolder;
    }

    /** Pages loaded so far (0 before the first). */
    @JSONField(serialize = false, deserialize = false)
    public int getCurrentPage() {
        return currentPage;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * Called once a page has been added, with dataList holding all items loaded so far.
     */
    public abstract void doAfterRequestFinish();

    /**
     * Forgets what was loaded, so the next request starts from the first page.
     */
    public void reset() {
        this.dataList = new ArrayList<T>();
        this.hasMore = false;
        this.pageHolder = null;
        this.currentPage = 0;
    }
}
