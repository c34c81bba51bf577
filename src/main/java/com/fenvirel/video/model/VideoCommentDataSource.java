/*
 * Builds the paged request for one video's comments, using the limit and loaded dataList from the
 * base DataSource and parsing replies into VideoCommentDataList.
 */
package com.fenvirel.video.model;

import com.fenvirel.model.DataSource;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;
import java.util.Map;

public class VideoCommentDataSource extends DataSource {

    private long mVideoId;

    public VideoCommentDataSource(int limit, long videoId) {
        super(limit);
        mVideoId = videoId;
    }

    @Override
    protected ApiRequest loadRequest() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", mVideoId);
        // The next page is one past the last loaded page, so with nothing loaded yet the request
        // asks for page 1.
        int currentPage = (this.dataList == null ? 0 : this.dataList.getCurrentPage());
        params.put("page", currentPage + 1);
        params.put("perpage", limit);

        ApiRequest request = new ApiRequest("api/app/video/get_video_comment", params);
        request.setResponseClass(VideoCommentDataList.class);
        return request;
    }

}
