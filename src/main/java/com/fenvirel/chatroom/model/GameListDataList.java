/*
 * Typed page of GameModel results. The list setter is bound to the response's list key, and
 * doAfterRequestFinish does nothing after a load.
 */
package com.fenvirel.chatroom.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.model.DataList;

import java.util.List;

public class GameListDataList extends DataList<GameModel> {

    /**
     * 数据列表
     */
    @Override
    @JSONField(name = "list")
    public void setDataList(List<GameModel> dataList) {
        super.setDataList(dataList);
    }

    @Override
    public void doAfterRequestFinish() {

    }
}
