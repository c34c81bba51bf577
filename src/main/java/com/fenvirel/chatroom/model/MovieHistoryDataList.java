/*
 * Typed page of watch-history rooms. Each entry is a CinemaModel, so each entry's movie is parsed
 * lazily through getMovie.
 */
package com.fenvirel.chatroom.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.model.DataList;

import java.util.List;

public class MovieHistoryDataList extends DataList<CinemaModel> {

    /**
     * 数据列表
     * @param dataList
     */
    @Override
    @JSONField(name = "list")
    public void setDataList(List<CinemaModel> dataList) {
        super.setDataList(dataList);
    }

    @Override
    public void doAfterRequestFinish() {

    }
}
