/*
 * Typed page of SynchFileInfo entries for workbench documents. The list setter is bound to the
 * list key, and doAfterRequestFinish does nothing after a load.
 */
package com.fenvirel.chatroom.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.chatroom.workbench.whiteboard.model.SynchFileInfo;
import com.fenvirel.model.DataList;

import java.util.List;

public class WorkbenchDocDataList extends DataList<SynchFileInfo> {

    @Override
    @JSONField(name = "list")
    public void setDataList(List<SynchFileInfo> dataList) {
        super.setDataList(dataList);
    }

    @Override
    public void doAfterRequestFinish() {

    }
}
