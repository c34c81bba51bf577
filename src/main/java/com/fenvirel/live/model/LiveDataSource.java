/*
 * Builds paged requests to the live-list endpoint, filtered by a type value that can be switched
 * between loads.
 */
package com.fenvirel.live.model;

import com.fenvirel.model.DataList;
import com.fenvirel.model.DataSource;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;
import java.util.Map;

public class LiveDataSource extends DataSource {

    private int type;

    public LiveDataSource(int limit, int type) {
        super(limit);
        this.type = type;
    }

    /**
     * Changes only the stored type, which the next loadRequest sends; paging state in dataList is
     * left unchanged.
     */
    public void changeType(int type) {
        this.type = type;
    }

    @Override
    protected ApiRequest loadRequest() {
        Map<String, Object> body = new HashMap<>();
        body.put("type", type);

        final DataList list = this.dataList;
        // Asks for page 1 when nothing is loaded, otherwise for the holder's current page plus
        // one; e.g. current page 3 asks for page 4.
        int page = 1;
        if (list != null && list.getPageHolder() != null) {
            page = list.getPageHolder().getCurrentPage() + 1;
        }
        body.put("page", page);
        body.put("per_page", limit);

        ApiRequest liveRequest = new ApiRequest("api/app/live/get_live", body);
        liveRequest.setDataClass(LiveDataList.class);
        return liveRequest;
    }

}
