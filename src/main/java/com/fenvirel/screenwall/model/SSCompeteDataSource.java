/*
 * Builds the request for one page of api/synch/auction_rank for a single wall. It keeps its own
 * page counter, derives the next page from the inherited dataList, and has the reply parsed as
 * SSCompeteDataList.
 */
package com.fenvirel.screenwall.model;

import com.fenvirel.model.DataSource;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;

public class SSCompeteDataSource extends DataSource {


    /**
     * Set once in the constructor and sent as wall_id on every page. A null value is still put
     * into the HashMap, which permits null values.
     */
    private String wallId;
    private int mCurrentPage;

    public SSCompeteDataSource(int limit, String wallId) {
        super(limit);
        this.wallId = wallId;
    }

    /**
     * Example with limit 10: after a non-empty reply with has_more true, the next call sends
     * page=2 and per_page=10.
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
        params.put("wall_id", wallId);
        params.put("page", mCurrentPage);
        params.put("per_page", limit);


        ApiRequest request = new ApiRequest("api/synch/auction_rank", params);


        request.setResponseClass(SSCompeteDataList.class);
        return request;
    }

}
