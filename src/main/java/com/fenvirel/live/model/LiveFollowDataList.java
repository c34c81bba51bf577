/*
 * Page container for fan-list entries, which fastjson fills from the JSON key "list"; nothing
 * extra happens after a request finishes.
 */
package com.fenvirel.live.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.model.DataList;

import java.util.List;

public class LiveFollowDataList extends DataList<LiveFollowModel>{
    @JSONField(name = "list")
    @Override
    public void setDataList(List<LiveFollowModel> dataList) {
        super.setDataList(dataList);
    }

    @Override
    public void doAfterRequestFinish() {
    }
}
