/*
 * Builds paged ranking requests for the id stored by setParams, tracking the page in a local
 * counter. Each loadRequest moves the counter according to what dataList holds. It then sends the
 * page, the page size and that id.
 */
package com.fenvirel.live.model;

import com.fenvirel.model.DataSource;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;
import java.util.Map;

public class LiveRankDataSource extends DataSource {

    private long liverId;

    /**
     * Set to 1 whenever no entries are loaded and increased only while more pages are reported;
     * otherwise the same page is asked for again.
     */
    private int mCurrentPage;

    public LiveRankDataSource(int limit) {
        super(limit);
    }

    @Override
    protected ApiRequest loadRequest() {
        Map<String, Object> body = new HashMap<>();
        // Start over at page 1 when nothing is loaded, otherwise advance while more pages exist
        if (dataList == null) {
            mCurrentPage = 1;
        } else {
            if (dataList.getDataList() == null) {
                mCurrentPage = 1;
            } else if (dataList.getDataList().size() == 0) {
                mCurrentPage = 1;
            } else {
                if (dataList.isHasMore()) {
                    mCurrentPage++;
                }
            }
        }
        body.put("page", mCurrentPage);
        body.put("per_page", limit);
        body.put("liver_id",liverId);

        ApiRequest liveRankRequest = new ApiRequest("api/gift/get_live_rank", body);
        liveRankRequest.setDataClass(LiveRankDataList.class);
        return liveRankRequest;
    }

    /**
     * Zeroes the counter; when entries are still loaded and more pages are reported, the next
     * loadRequest increments it to 1.
     */
    public void setParams(long liverId){
        mCurrentPage = 0;
        this.liverId = liverId;
    }
}
