/*
 * Builds the paged request for the game list. Paging comes from the inherited dataList, and a
 * fixed flag picks the from_type.
 */
package com.fenvirel.chatroom.model;

import com.fenvirel.model.DataSource;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;
import java.util.Map;

public class GameListDataSource extends DataSource {

    private boolean isPrivate;

    public GameListDataSource(int limit, boolean isPrivate) {
        super(limit);
        this.isPrivate = isPrivate;
    }

    @Override
    protected ApiRequest loadRequest() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("per_page", limit);
        // Asks for the page after the last loaded one, for example page 3 after page 2, or page 1
        // when nothing is loaded yet.
        params.put("page", (dataList == null ? 0 : dataList.getCurrentPage()) + 1);
        // Sends 1 for the private list and 2 otherwise.
        params.put("from_type", isPrivate ? 1 : 2);
        ApiRequest request = new ApiRequest("api/synch/get_games", params);
        request.setResponseClass(GameListDataList.class);
        return request;
    }
}
