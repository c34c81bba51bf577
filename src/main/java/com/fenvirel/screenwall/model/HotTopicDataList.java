/*
 * Maps a paged reply onto DataList with HotTopicModel items. Fastjson reads the "list" and
 * "has_more" keys through these setter overrides, which only pass the values to the superclass.
 */
package com.fenvirel.screenwall.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.model.DataList;

import java.util.List;

public class HotTopicDataList extends DataList<HotTopicModel> {
    @Override
    public void doAfterRequestFinish() {

    }

    @Override
    @JSONField(name = "list")
    public void setDataList(List<HotTopicModel> datas) {
        super.setDataList(datas);
    }

    @Override
    @JSONField(name="has_more")
    public void setHasMore(boolean hasMore) {
        super.setHasMore(hasMore);
    }
}
