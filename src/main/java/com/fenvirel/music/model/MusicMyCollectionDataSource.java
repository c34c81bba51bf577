/*
 * Builds paged requests for one user's collected tracks, sending user_id with page and per_page,
 * and parses the replies into MusicColumnMusicsDataList. The page is worked out from the inherited
 * dataList on each loadRequest call.
 */
package com.fenvirel.music.model;

import com.fenvirel.model.DataSource;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;

public class MusicMyCollectionDataSource extends DataSource {


    private int mCurrentPage;
    private int userId;

    public MusicMyCollectionDataSource(int limit,int userId) {
        super(limit);
        this.userId = userId;
    }


    @Override
    protected ApiRequest loadRequest() {

        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id",userId);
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
        ApiRequest request = new ApiRequest("api/app/music/get_collect_music", params);
        request.setResponseClass(MusicColumnMusicsDataList.class);
        return request;
    }

    /**
     * Setting 0 means the next loadRequest asks for page 1 when the old list is still loaded and
     * hasMore is true.
     */
    public void resetPage(){
        mCurrentPage = 0;
    }


}
