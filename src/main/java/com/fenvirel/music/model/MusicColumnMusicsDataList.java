/*
 * Response list for track lists: fastjson fills the inherited item list from the JSON "musics"
 * array, and no extra step runs afterwards.
 */
package com.fenvirel.music.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.model.DataList;

import java.util.List;

public class MusicColumnMusicsDataList extends DataList<MusicColumnMusicsModel> {
    @JSONField(name = "musics")
    @Override
    public void setDataList(List<MusicColumnMusicsModel> dataList) {
        super.setDataList(dataList);
    }

    @Override
    public void doAfterRequestFinish() {

    }
}
