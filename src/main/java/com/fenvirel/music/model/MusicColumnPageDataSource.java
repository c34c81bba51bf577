/*
 * Builds paged requests for the tracks of one channel, sending channel_id with page and per_page,
 * and parses the replies into MusicColumnMusicsDataList. mCurrentPage is worked out from the
 * inherited dataList on every call.
 */
package com.fenvirel.music.model;

import com.fenvirel.model.DataSource;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;

public class MusicColumnPageDataSource extends DataSource {


    private int mCurrentPage;
    private int channelId;

    public MusicColumnPageDataSource(int limit, int channelId) {
        super(limit);
        this.channelId = channelId;
    }


    @Override
    protected ApiRequest loadRequest() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("channel_id", channelId);
        // Without a loaded, non-empty list the page is 1; when the last reply said more pages
        // exist the page steps up, for example from 2 to 3; otherwise the same page is requested
        // again.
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
        ApiRequest request = new ApiRequest("api/app/music/get_music_in_channel", params);
        request.setResponseClass(MusicColumnMusicsDataList.class);
        return request;
    }

}
