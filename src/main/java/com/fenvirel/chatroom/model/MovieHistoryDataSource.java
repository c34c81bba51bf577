/*
 * Builds the paged watch-history request for the signed-in user. Results are sorted with a fixed
 * sort value of 1.
 */
package com.fenvirel.chatroom.model;

import com.fenvirel.manager.SessionManager;
import com.fenvirel.model.DataSource;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;
import java.util.Map;

public class MovieHistoryDataSource extends DataSource {

    public MovieHistoryDataSource(int limit) {
        super(limit);
    }

    @Override
    protected ApiRequest loadRequest() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("per_page", limit);
        // Requests the page after the last loaded one, or page 1 before any load.
        params.put("page", (dataList == null ? 0 : dataList.getCurrentPage()) + 1);
        // The user id is read from the session on every request, so a change of user affects the
        // next page.
        params.put("user_id", SessionManager.getInstance().getUserId());
        params.put("sort", 1);
        ApiRequest request = new ApiRequest("api/sync/get_video_history", params);
        request.setResponseClass(MovieHistoryDataList.class);
        return request;
    }
}
