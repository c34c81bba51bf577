/*
 * Page container for past live entries, filled from the JSON key "list". It also keeps a cursor
 * used to request the next batch. The cursor is updated after each request and cleared by reset.
 */
package com.fenvirel.live.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.model.DataList;
import com.fenvirel.utils.CheckUtils;

import java.io.Serializable;
import java.util.List;

public class LiveHistoryDataList extends DataList<LiveModel> implements Serializable {

    /**
     * Stays 0 until a request finishes with entries; 0 also results from an empty list or a reset.
     */
    private long lastId = 0;

    @Override
    public void doAfterRequestFinish() {
        if (CheckUtils.isEmpty(dataList)) {
            lastId = 0;
        } else {
            // The cursor is the id of the last entry in the list; e.g. entries with ids 9, 7 and 5
            // give 5.
            lastId = dataList.get(dataList.size() - 1).getId();
        }
    }

    public long getLastId() {
        return lastId;
    }

    @Override
    public void reset() {
        // The cursor is cleared before the base reset runs, so the next request starts from 0.
        lastId = 0;
        super.reset();
    }

    @JSONField(name = "list")
    @Override
    public void setDataList(List<LiveModel> dataList) {
        super.setDataList(dataList);
    }
}
