/*
 * Abstract base for paged list responses: a subclass owns the real list through getRealDataList
 * and initListObject, and this class tracks page, total_page, hasMore and error. addDataList
 * merges another response into this one. It creates the list if absent and clears it on request.
 * It then copies page, and also total_page and a recomputed hasMore when the incoming total is
 * positive.
 */
package com.fenvirel.im.chat.recvbodys;

import app.util2.Logger;

import android.os.Parcelable;

import com.fenvirel.im.chat.MessageGetBody;

import java.util.List;

/**
 * 此抽象类是用于，预处理一些get请求过来请求到得数据
 *  1,主要是为了处理分页加载；
 *  2,处理继承类数据处理操作的通用方法
 * 单个协议的数据处理者，需要实现此类
 *
 */
public abstract class GetDataList extends MessageGetBody implements Parcelable {


    /**
     * 错误码，默认 -10000
     */
    public int error = -10000;

    // 是否还有更多
    protected boolean hasMore = true;
    // 接口返回页数
    protected int page = 1;

    // 接口返回总页数
    protected int total_page = 0;

    /**
     * 判断是否还有更多，根据page和total_page进行判断
     * @return 是否还有更多
     */
    public boolean caculateHasMore() {
        // Example: page 2 of total_page 3 gives true, and page 3 of 3 gives false; while
        // total_page is still 0, any page of 0 or more gives false.
        return this.page < this.total_page;
    }

    public abstract void doAfterRequestFinish();

    /**
     * 获取分页数据
     */
    public abstract List getRealDataList();

    public abstract void initListObject(int initSize);

    /**
     * 数据类对象加新数据时，处理相关数据状态逻辑，
     * @param anotherList 另一个数据对象
     */
    public void addDataList(GetDataList anotherList, boolean isDelOldData) {
        // myList is read first so the final log can report it; when it was null and a list is
        // created below, it is read again afterwards.
        List myList = getRealDataList();
        if (anotherList == null) return;
        if (anotherList.getRealDataList() != null) {
            if (myList == null) {
                // Sizes the new list to the incoming batch, then re-reads it, because
                // initListObject creates the list inside the subclass.
                initListObject(anotherList.getRealDataList().size());
                myList = getRealDataList();
            }
            // A reload empties the old items so only the incoming batch remains; a load-more keeps
            // them and appends.
            if (isDelOldData) myList.clear();
            myList.addAll(anotherList.getRealDataList());
        }
        // page is always taken from the incoming response, even when it carried no list.
        setPage(anotherList.getPage());
        // A total_page of 0 or less is treated as unknown, so the previous total and hasMore are
        // kept.
        if (anotherList.getTotal_page() > 0) {
            setTotal_page(anotherList.getTotal_page());
            hasMore = caculateHasMore();
        }
        Logger.log("sloth, \u5f53\u524dlist\u9875\u6570\u4e3a\uff1a "+getPage()+"--\u603b\u9875\u6570\u4e3a\uff1a "+getTotal_page()+"\u662f\u5426\u8fd8\u6709\u66f4\u591a\uff1a "+hasMore+"\u5f53\u524d\u603b\u6570\u636e\u6761\u6570\uff1a "+(myList != null ? myList.size() : 0) + "----" +(getRealDataList() != null ? getRealDataList().size() : 0));
    }

    /** 重置数据对象
     */
    public abstract void reset();

    public boolean isHasMore() {
        return hasMore;
    }

    public int getPage() {
        return page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setTotal_page(int total_page) {
        this.total_page = total_page;
    }

    @Override
    public int getError() {
        return error;
    }

    @Override
    public void setError(int error) {
        this.error = error;
    }

    @Override
    public GetDataList gainGetDataList() {
        // Returns null here; GetDataSource ignores any reply whose body returns null, so
        // list-carrying bodies must override this.
        return null;
    }

    @Override
    public String toString() {
        // 数据集合可能为空，防止空指针异常
        return String.format("Size of data list = %s, hasmore = %s ,errorCode = %s" ,
                getRealDataList() != null ? getRealDataList().size() : 0 , hasMore , getRealDataList() != null ? getError() : "null" );
    }
}
