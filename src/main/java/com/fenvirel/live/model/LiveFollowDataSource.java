/*
 * Builds paged requests to the fan-list endpoint for the user and type stored by setParams, with
 * the page tracked in a local counter. Each loadRequest moves that counter according to what
 * dataList holds. It then sends the page, the type, the page size and the user id.
 */
package com.fenvirel.live.model;

import com.fenvirel.model.DataSource;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;
import java.util.Map;

public class LiveFollowDataSource extends DataSource {

    /**
     * Set to 1 whenever no entries are loaded and increased only while the last response reported
     * more pages; otherwise it keeps its value, so the same page is requested again.
     */
    private int mCurrentPage;

    private long usrId;

    /**
     * Both type and usrId stay 0 until setParams is called.
     */
    private int type;

    public LiveFollowDataSource(int limit) {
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
        body.put("type",type);
        body.put("per_page", limit);
        body.put("user_id",usrId);

        ApiRequest liveFollowRequest = new ApiRequest("api/gift/check_fan_list", body);
        liveFollowRequest.setResponseClass(LiveFollowDataList.class);
        return liveFollowRequest;
    }

    /**
     * Zeroes the counter; when entries are still loaded and more pages are reported, the next
     * loadRequest increments it to 1.
     */
    public void setParams(long usrId,int type){
        mCurrentPage = 0;
        this.type = type;
        this.usrId = usrId;
    }
}
