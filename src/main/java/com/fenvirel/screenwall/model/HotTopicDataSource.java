/*
 * Builds the request for one page of api/synch/topic. It keeps its own page counter, derives the
 * next page from the inherited dataList, and has the reply parsed as HotTopicDataList.
 */
package com.fenvirel.screenwall.model;

import com.fenvirel.model.DataSource;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;

public class HotTopicDataSource extends DataSource{

    private int mCurrentPage;
    public HotTopicDataSource(int limit) {
        super(limit);
    }

    /**
     * Example with limit 20: with no data loaded, the request sends page=1 and per_page=20. After
     * items arrive with has_more true, it sends page=2. If has_more was false, the page is left
     * unchanged.
     */
    @Override
    protected ApiRequest loadRequest() {

        // start over when nothing is loaded yet, otherwise advance while more pages exist
        if (dataList == null) {
            mCurrentPage = 1;
        } else if (dataList.getDataList() == null) {
            mCurrentPage = 1;
        } else if (dataList.getDataList().size() == 0) {
            mCurrentPage = 1;
        } else if (dataList.isHasMore()) {
            mCurrentPage++;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("page", mCurrentPage);
        params.put("per_page", limit);


        ApiRequest request = new ApiRequest("api/synch/topic", params);


        request.setResponseClass(HotTopicDataList.class);
        return request;
    }

}
