/*
 * Response list for the channel listing: fastjson fills the inherited item list from the JSON
 * "channels" array, and nothing runs after the request.
 */
package com.fenvirel.music.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.model.DataList;

import java.util.List;

public class MusicColumnAllDataList extends DataList<MusicColumnModel> {
    @JSONField(name = "channels")
    @Override
    public void setDataList(List<MusicColumnModel> dataList) {
        super.setDataList(dataList);
    }

    @Override
    public void doAfterRequestFinish() {

    }


}
