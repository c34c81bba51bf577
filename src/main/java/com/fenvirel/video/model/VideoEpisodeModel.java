/*
 * A VideoModel that keeps its series number in its own field, read from the same series_set_num
 * key through the overridden accessors.
 */
package com.fenvirel.video.model;

import com.alibaba.fastjson.annotation.JSONField;

public class VideoEpisodeModel extends VideoModel {
    @JSONField(name = "series_set_num")
    private int numInSeries;

    @Override
    public int getNumInSeries() {
        return numInSeries;
    }

    @Override
    public void setNumInSeries(int numInSeries) {
        this.numInSeries = numInSeries;
    }

}
