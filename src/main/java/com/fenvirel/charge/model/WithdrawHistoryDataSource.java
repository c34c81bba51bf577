/*
 * Builds paged requests for the withdrawal history endpoint, taking the page number from the list
 * already loaded and the page size from the constructor's limit.
 */
package com.fenvirel.charge.model;

import com.fenvirel.model.DataSource;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;
import java.util.Map;

public class WithdrawHistoryDataSource extends DataSource {

    private int mCurrentPage;

    public WithdrawHistoryDataSource(int limit) {
        super(limit);
    }

    @Override
    protected ApiRequest loadRequest() {
        HashMap<String, Object> params = new HashMap<>();

        // With no rows loaded, paging restarts at page 1. With rows and more pending, the page
        // advances, for example from 1 to 2. With rows and nothing more, the page number is
        // unchanged, so the same page is asked for again.
        if (this.dataList == null) {
            mCurrentPage = 1;
        } else if (this.dataList.getDataList() == null) {
            mCurrentPage = 1;
        } else if (this.dataList.getDataList().size() == 0) {
            mCurrentPage = 1;
        } else if (this.dataList.isHasMore()) {
            mCurrentPage++;
        }
        params.put("page", mCurrentPage);
        params.put("per_page", limit);

        ApiRequest mRequest = new ApiRequest("api/account/get_withdraw_info", params);
        mRequest.setResponseClass(WithdrawHistoryDataList.class);

        return mRequest;
    }
}
