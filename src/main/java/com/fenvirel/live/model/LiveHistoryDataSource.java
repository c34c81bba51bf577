/*
 * Builds cursor-paged requests for past lives. Each request sends the owner id, the requester
 * type, the requester value and a page size. The cursor comes from the last entry of the loaded
 * LiveHistoryDataList.
 */
package com.fenvirel.live.model;

import com.fenvirel.model.DataList;
import com.fenvirel.model.DataSource;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;
import java.util.Map;

public class LiveHistoryDataSource extends DataSource {

    private String fromId;

    private int fromType = 0;

    private long userId;

    /**
     * This constructor leaves fromId null and fromType and userId at 0.
     */
    public LiveHistoryDataSource(int limit) {
        super(limit);
    }

    public LiveHistoryDataSource(int limit, int fromType, long userId, String fromId) {
        super(limit);
        this.fromId = fromId;
        this.fromType = fromType;
        this.userId = userId;
    }


    @Override
    protected ApiRequest loadRequest() {
        Map<String, Object> body = new HashMap<>();
        body.put("own_id", userId);
        body.put("requester_type", fromType);
        body.put("requester_master", fromId);
        DataList list = getDataList();
        // The cast relies on the data list being a LiveHistoryDataList, which is the response
        // class set below; with nothing loaded the cursor is 0.
        long lastId = list != null ? ((LiveHistoryDataList) list).getLastId() : 0;
        body.put("last_id", lastId);
        body.put("limit", limit);

        ApiRequest liveHistoryRequest = new ApiRequest("api/live/get_all_lives", body);
        liveHistoryRequest.setResponseClass(LiveHistoryDataList.class);
        return liveHistoryRequest;
    }

}
