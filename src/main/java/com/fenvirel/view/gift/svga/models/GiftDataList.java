/*
 * Paged list of gift models read from JSON with fastjson: the "list" key fills the inherited data
 * list, and "has_more" says whether another page exists.
 */
package com.fenvirel.view.gift.svga.models;

import app.util2.Logger;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.model.DataList;

import java.util.List;

public class GiftDataList extends DataList<GiftDataModel> {
    /**
     * Starts true, so a response without has_more still reports a further page.
     */
    @JSONField(name = "has_more")
    protected boolean hasMore = true;

    @Override
    public void doAfterRequestFinish() {

    }

    @Override
    public boolean isHasMore() {
        return hasMore;
    }

    @Override
    @JSONField(name = "list")
    public void setDataList(List<GiftDataModel> dataList){
        super.setDataList(dataList);
    }
    @Override
    public void setHasMore(boolean hasMore) {
        Logger.log("sloth, setHasMore: " + hasMore);
        this.hasMore = hasMore;
    }
}
