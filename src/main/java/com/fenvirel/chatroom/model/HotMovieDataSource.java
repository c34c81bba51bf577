/*
 * Builds paged requests for recommended movies. The page number is kept in this object and is
 * advanced from the state of the last loaded dataList. An optional type filter and a private or
 * public flag are added to each request.
 */
package com.fenvirel.chatroom.model;

import com.fenvirel.model.DataSource;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;
import java.util.Map;

public class HotMovieDataSource extends DataSource {

    /**
     * -1 means no filter: only a value above zero is sent as type.
     */
    int type = -1;
    private int mCurrentPage;
    private boolean isPrivateCinema;

    public HotMovieDataSource(int limit, boolean isPrivateCinema) {
        super(limit);
        this.isPrivateCinema = isPrivateCinema;
    }

    @Override
    protected ApiRequest loadRequest() {
        HashMap<String, Object> params = new HashMap<>();
        // Restarts at page 1 when nothing is loaded or the last list was empty. Otherwise it
        // advances only when more pages were reported. After page 2 with hasMore true the next
        // request asks for 3; with hasMore false it asks for page 2 again.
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
        // Sends 1 for the private cinema and 2 otherwise.
        params.put("from_type", isPrivateCinema ? 1 : 2);
        ApiRequest request = new ApiRequest("api/space/get_recommend_movies", params);
        request.setResponseClass(MovieDataList.class);
        return request;
    }

    public void setType(int type) {
        this.type = type;
    }
}
