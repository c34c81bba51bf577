/*
 * Typed page of MovieModel results, shared by the hot, my-movie and search data sources. The list
 * setter is bound to the list key.
 */
package com.fenvirel.chatroom.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.model.DataList;

import java.util.List;

public class MovieDataList extends DataList<MovieModel> {
    @Override
    @JSONField(name = "list")
    public void setDataList(List<MovieModel> dataList) {
        super.setDataList(dataList);
    }

    @Override
    public void doAfterRequestFinish() {

    }
}
