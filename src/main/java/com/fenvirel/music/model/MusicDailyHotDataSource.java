/*
 * Builds paged requests for the hot-track list, which needs no filter besides page and per_page,
 * and parses the replies into MusicColumnMusicsDataList.
 */
package com.fenvirel.music.model;

import com.fenvirel.model.DataSource;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;

public class MusicDailyHotDataSource extends DataSource {


    private int mCurrentPage;

    public MusicDailyHotDataSource(int limit) {
        super(limit);
    }


    @Override
    protected ApiRequest loadRequest() {

        HashMap<String, Object> params = new HashMap<>();
        // The page restarts at 1 while no items are loaded and advances only while hasMore is
        // true; this class has no method to reset it.
        if (dataList == null) {
            mCurrentPage = 1;
        } else if (dataList.getDataList() == null) {
            mCurrentPage = 1;
        } else if (dataList.getDataList().size() == 0) {
            mCurrentPage = 1;
        } else if (dataList.isHasMore()) {
            mCurrentPage += 1;
        }
        params.put("page", mCurrentPage);
        params.put("per_page", limit);
        ApiRequest request = new ApiRequest("api/app/music/get_hot_musics", params);
        request.setResponseClass(MusicColumnMusicsDataList.class);
        return request;
    }

}
