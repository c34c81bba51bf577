/*
 * Builds paged requests for the channel listing, filtered by a type value, and parses the replies
 * into MusicColumnAllDataList. The page number lives in mCurrentPage and is worked out from the
 * state of the inherited dataList each time loadRequest runs.
 */
package com.fenvirel.music.model;

import com.fenvirel.model.DataSource;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;

public class MusicColumnAllDataSource extends DataSource {


    private int mCurrentPage;
    private int type;
    public MusicColumnAllDataSource(int limit, int type) {
        super(limit);
        this.type = type;
    }


    @Override
    protected ApiRequest loadRequest() {

        HashMap<String, Object> params = new HashMap<>();
        // With no list, no items or an empty list, the request restarts at page 1; when the last
        // reply reported more pages it steps up by one; otherwise the same page is asked for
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
        params.put("type",type);
        params.put("per_page", limit);
        ApiRequest request = new ApiRequest("api/app/music/get_music_channels", params);
        request.setResponseClass(MusicColumnAllDataList.class);
        return request;
    }


    /**
     * Zeroing the page lets the hasMore increment land on page 1 while the old list is still
     * loaded.
     */
    public void setType(int type) {
        mCurrentPage = 0;
        this.type = type;
    }
}
