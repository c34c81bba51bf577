package com.fenvirel.social.model;

import com.fenvirel.model.DataSource;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;
import java.util.Map;

public class NotificationDataSource extends DataSource {

    public NotificationDataSource(int limit) {
        super(limit);
    }

    @Override
    protected ApiRequest loadRequest() {

        HashMap<String, Object> params = new HashMap<>();

        // The first request, or one without pager data, asks for page 1. Otherwise it asks for the
        // page after the one the pager names.
        int page = 1;
        if (dataList != null && dataList.getPageHolder() != null) {
            page = dataList.getPageHolder().getCurrentPage() + 1;
        }

        params.put("page", page);
        // perpage is the limit passed to the constructor.
        params.put("perpage", limit);

        ApiRequest request = new ApiRequest("api/sns/get_notifications", params);
        request.setResponseClass(NotificationDataList.class);

        return request;
    }
}
