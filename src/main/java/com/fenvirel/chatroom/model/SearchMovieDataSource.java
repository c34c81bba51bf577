/*
 * Builds paged requests for a movie search. doSearch stores the query and resets the page counter,
 * and each load reads the last dataList to choose the next page.
 */
package com.fenvirel.chatroom.model;

import com.fenvirel.model.DataSource;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;
import java.util.Map;

public class SearchMovieDataSource extends DataSource {

    private int mCurrentPage;
    private String search;
    private boolean isPrivateCinema;

    /**
     * Leaves isPrivateCinema false, so requests send from_type 2.
     */
    public SearchMovieDataSource(int limit) {
        super(limit);
    }

    public SearchMovieDataSource(int limit, boolean isPrivateCinema) {
        super(limit);
        this.isPrivateCinema = isPrivateCinema;
    }

    /**
     * Zero is a marker: on the next load, a non-empty old list still moves the page from 0 to 1.
     * An empty or missing list also gives page 1, so a new search always starts at page 1.
     */
    public void doSearch(String search) {
        mCurrentPage = 0;
        this.search = search;
    }

    @Override
    protected ApiRequest loadRequest() {
        HashMap<String, Object> params = new HashMap<>();
        // Page 1 when nothing is loaded or the last list was empty. Otherwise it advances only
        // when more was reported or after a new search, and repeats the page if not.
        if (dataList == null) {
            mCurrentPage = 1;
        } else {
            if (dataList.getDataList() == null) {
                mCurrentPage = 1;
            } else {
                if (dataList.getDataList().size() == 0) {
                    mCurrentPage = 1;
                } else {
                    if (dataList.isHasMore() || mCurrentPage == 0) {
                        mCurrentPage++;
                    }
                }
            }
        }
        // search stays null if doSearch has not been called.
        params.put("search", search);
        params.put("page", mCurrentPage);
        params.put("per_page", limit);
        params.put("from_type", isPrivateCinema ? 1 : 2);
        ApiRequest request = new ApiRequest("api/space/search_movies", params);
        request.setResponseClass(MovieDataList.class);
        return request;
    }
}
