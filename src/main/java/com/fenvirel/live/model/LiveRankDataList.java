/*
 * Page container for ranking entries, which fastjson fills from the JSON key "list"; nothing extra
 * happens after a request finishes.
 */
package com.fenvirel.live.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.model.DataList;

import java.util.List;

public class LiveRankDataList extends DataList<LiveRankModel>{
    @JSONField(name = "list")
    @Override
    public void setDataList(List<LiveRankModel> dataList) {
        super.setDataList(dataList);
    }

    @Override
    public void doAfterRequestFinish() {
    }
}
