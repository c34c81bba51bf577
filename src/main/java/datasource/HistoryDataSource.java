/*
 * Builds the request for the next page of paid videos from the page already loaded, and parses the
 * reply into a data list whose items come from the "list" field.
 */
package datasource;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.model.DataList;
import com.fenvirel.model.DataSource;
import com.fenvirel.video.model.VideoPurchaseHis;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;
import java.util.List;

/**
 * The user's video purchases, page by page (newest first as the server sends them).
 */
public class HistoryDataSource extends DataSource {

    public HistoryDataSource(int limit) {
        super(limit);
    }

    @Override
    protected ApiRequest loadRequest() {
        HashMap<String, Object> params = new HashMap<>();
        // Before any page has loaded, dataList is null and the current page counts as 0, so the
        // first request asks for page 1; after page 3 it asks for page 4.
        int currentPage = dataList == null ? 0 : dataList.getCurrentPage();
        params.put("page", currentPage + 1);
        params.put("per_page", limit);
        ApiRequest request = new ApiRequest("api/video/get_pay_video_list", params);
        request.setResponseClass(HistoryDataList.class);
        return request;
    }

    /** The reply: purchases under "list". */
    public static class HistoryDataList extends DataList<VideoPurchaseHis> {

        @Override
        @JSONField(name = "list")
        public void setDataList(List<VideoPurchaseHis> dataList) {
            super.setDataList(dataList);
        }

        @Override
        public void doAfterRequestFinish() {
        }
    }
}
