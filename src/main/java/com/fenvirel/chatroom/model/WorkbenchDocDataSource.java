/*
 * Builds paged requests for the user's office documents. The page number is kept in this object
 * and advanced from the last loaded dataList, and an optional type filter is added.
 */
package com.fenvirel.chatroom.model;

import com.fenvirel.model.DataSource;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;
import java.util.Map;

public class WorkbenchDocDataSource extends DataSource {

    private int mCurrentPage;
    /**
     * Zero means no filter, since only a value above zero is sent.
     */
    private int type = 0;

    public WorkbenchDocDataSource(int limit) {
        super(limit);
    }

    @Override
    protected ApiRequest loadRequest() {
        HashMap<String, Object> params = new HashMap<>();
        // Restarts at page 1 when nothing is loaded or the last list was empty. Otherwise it
        // advances only when hasMore is set; with hasMore false the same page is requested again.
        if (dataList == null) {
            mCurrentPage = 1;
        } else {
            if (dataList.getDataList() == null) {
                mCurrentPage = 1;
            } else {
                if (dataList.getDataList().size() == 0) {
                    mCurrentPage = 1;
                } else {
                    if (dataList.isHasMore()) {
                        mCurrentPage++;
                    }
                }
            }
        }
        params.put("page", mCurrentPage);
        params.put("per_page", limit);
        if (type > 0) {
            params.put("type", type);
        }
        ApiRequest request = new ApiRequest("api/space/get_my_offices", params);
        request.setResponseClass(WorkbenchDocDataList.class);
        return request;
    }

    public void setType(int type) {
        this.type = type;
    }
}
