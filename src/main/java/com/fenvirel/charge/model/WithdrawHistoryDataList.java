/*
 * Holds one page of withdrawal history records, with fastjson filling the inherited list from the
 * response's "list" key; nothing runs after the request finishes.
 */
package com.fenvirel.charge.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.model.DataList;

import java.util.List;

public class WithdrawHistoryDataList extends DataList<WithdrawHistoryModel> {


    @Override
    public void doAfterRequestFinish() {

    }

    @JSONField(name = "list")
    @Override
    public void setDataList(List<WithdrawHistoryModel> dataList) {
        super.setDataList(dataList);
    }
}
