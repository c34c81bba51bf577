/*
 * Blacklist page for fastjson: key "list" fills the inherited data list, "has_more" reaches an
 * empty setter, and the finish hook does nothing.
 */
package com.fenvirel.setting.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.model.DataList;

import java.util.List;

public class BlacklistDataList extends DataList<BlackUserModel>{
    @Override
    @JSONField(name = "list")
    public void setDataList(List<BlackUserModel> dataList) {
        super.setDataList(dataList);
    }

    @Override
    public void doAfterRequestFinish() {

    }

    @Override
    @JSONField(name = "has_more")
    public void setHasMore(boolean has_more) {
    }

}
