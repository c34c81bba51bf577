/*
 * Builds the paged request for the blacklist endpoint, choosing the page from the previously
 * loaded page.
 */
package com.fenvirel.setting.model;

import com.fenvirel.model.DataSource;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;

public class BlacklistDataSource extends DataSource{
    private int mCurrentPage;

    public BlacklistDataSource(int limit) {
        super(limit);
    }

    @Override
    protected ApiRequest loadRequest() {

        // Restarts at page 1 when nothing is loaded yet or the last page was null or empty;
        // otherwise it advances one page only if the last page reported more, and else it asks for
        // the same page again.
        if (dataList == null) {
            mCurrentPage = 1;
        } else if(dataList.getDataList() == null) {
            mCurrentPage = 1;
        }else if(dataList.getDataList().size() == 0) {
            mCurrentPage = 1;
        } else { boolean hasMore = dataList.isHasMore();
            if (hasMore) {
                mCurrentPage += 1;
            }
        }

        HashMap<String, Object> paramBuilder = new HashMap<>();
        paramBuilder.put("page", mCurrentPage);
        // limit comes from the superclass, as given to the constructor.
        paramBuilder.put("per_page", limit);

        ApiRequest mRequest = new ApiRequest("api/synch/blacklist", paramBuilder);
        mRequest.setResponseClass(BlacklistDataList.class);

        return mRequest;
    }

}
