/*
 * Builds paged track requests from a tag filter. A single TAG_ALL entry switches to the hot-track
 * endpoint, and any other tag array goes to the tag search together with type. Both branches share
 * mCurrentPage, which is worked out from the inherited dataList, and setTagAndType changes the
 * filter between loads.
 */
package com.fenvirel.music.model;

import com.alibaba.fastjson.JSON;
import com.fenvirel.model.DataSource;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;

import app.util2.CommonUtils;

public class MusicFilterDataSource extends DataSource {


    private int mCurrentPage;
    private final int TAG_ALL = 123456;
    private int[] tag;
    private int type;

    public MusicFilterDataSource(int limit, int[] tag, int type) {
        super(limit);
        this.tag = tag;
        this.type = type;
    }


    @Override
    protected ApiRequest loadRequest() {
        HashMap<String, Object> params = new HashMap<>();
        // Only an array of exactly one element equal to TAG_ALL counts; {TAG_ALL, 5} takes the
        // tag-search branch.
        if (tag.length == 1 && tag[0] == TAG_ALL) {
            if (dataList == null) {
                mCurrentPage = 1;
            } else if (dataList.getDataList() == null) {
                mCurrentPage = 1;
            } else if (dataList.getDataList().size() == 0) {
                mCurrentPage = 1;
            } else if (dataList.isHasMore()) {
                mCurrentPage += 1;
            }
            params.put("page", mCurrentPage);
            params.put("per_page", limit);
            ApiRequest request = new ApiRequest("api/app/music/get_hot_musics", params);
            request.setResponseClass(MusicColumnMusicsDataList.class);
            return request;
        } else {
            // The tags are sent as JSON array text, so {3, 7} becomes "[3,7]".
            params.put("tag", CommonUtils.toStringOr(JSON.toJSONString(tag), ""));
            params.put("type", type);
            if (dataList == null) {
                mCurrentPage = 1;
            } else if (dataList.getDataList() == null) {
                mCurrentPage = 1;
            } else if (dataList.getDataList().size() == 0) {
                mCurrentPage = 1;
            } else if (dataList.isHasMore()) {
                mCurrentPage += 1;
            }
            params.put("page", mCurrentPage);
            params.put("per_page", limit);
            ApiRequest request = new ApiRequest("api/app/music/search_music_by_tags", params);
            request.setResponseClass(MusicColumnMusicsDataList.class);
            return request;
        }


    }

    /**
     * A null array keeps the current tags. The page resets only when a different array object is
     * passed, since the check compares references, so changing the contents of the same array does
     * not reset it; type is always replaced without a reset.
     */
    public void setTagAndType(int[] tags, int type) {
        if (tags != null) {
            if (this.tag != tags) {
                this.tag = tags;
                mCurrentPage = 0;
            }
        }
        this.type = type;
    }
}
