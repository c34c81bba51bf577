/*
 * Builds paged requests for received gift records, tracking the page in a local counter that each
 * loadRequest moves before sending the page and page size.
 */
package com.fenvirel.live.model;

import com.fenvirel.model.DataSource;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;
import java.util.Map;

public class LiveGiftRecordDataSource extends DataSource {

    /**
     * Starts at 0 and is set to 1 whenever no entries are loaded. It grows by one only while the
     * last response reported more pages.
     */
    private int mCurrentPage;

    public LiveGiftRecordDataSource(int limit) {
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
                // When the last response reported no more pages, the counter keeps its value, so
                // the same page is fetched again.
                if (dataList.isHasMore()) {
                    mCurrentPage++;
                }
            }
        }
        body.put("page", mCurrentPage);
        body.put("per_page", limit);

        ApiRequest liveGiftRecordRequest = new ApiRequest("api/gift/check_received_gift_records", body);
        liveGiftRecordRequest.setResponseClass(LiveGiftRecordDataList.class);
        return liveGiftRecordRequest;
    }
}
