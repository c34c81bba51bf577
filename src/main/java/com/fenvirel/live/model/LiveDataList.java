/*
 * Page container for live entries whose list fastjson fills from the JSON key "lives"; nothing
 * extra happens after a request finishes.
 */
package com.fenvirel.live.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.model.DataList;

import java.util.List;

public class LiveDataList extends DataList<LiveModel> {

    @JSONField(name = "lives")
    @Override
    public void setDataList(List<LiveModel> dataList) {
        super.setDataList(dataList);
    }

    @Override
    public void doAfterRequestFinish() {
    }
}
