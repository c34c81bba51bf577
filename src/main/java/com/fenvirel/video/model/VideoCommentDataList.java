/*
 * Paged comment list whose setDataList is bound to the JSON key list, so that array fills the list
 * held by the inherited DataList.
 */
package com.fenvirel.video.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.model.DataList;

import java.util.List;

public class VideoCommentDataList extends DataList<VideoCommentModel> {
    @Override
    public void doAfterRequestFinish() {
    }

    @Override
    @JSONField(name = "list")
    public void setDataList(List<VideoCommentModel> dataList) {
        super.setDataList(dataList);
    }
}
