/*
 * Builds the paged request for the gift list. Each load asks for the page after the current one,
 * sized by the constructor's limit, with language, region and OS status taken from shared app
 * state.
 */
package com.fenvirel.view.gift.svga.models;

import app.util2.Logger;

import com.fenvirel.base.AppConfig;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.model.DataSource;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;
import java.util.Map;

public class GiftDataSource extends DataSource {

    public GiftDataSource(int limit) {
        super(limit);
    }

    @Override
    protected ApiRequest loadRequest() {
        HashMap<String, Object> params = new HashMap<String, Object>();

        Logger.log("sloth, ");
        // Pages count from one: with no list yet the request asks for page 1, and after page 2 it
        // asks for page 3.
        params.put("page", (dataList == null ? 0 : dataList.getCurrentPage()) + 1);
        params.put("per_page", this.limit);
        params.put("lang", AppConfig.languageType);
        params.put("area", AppConfig.getRegionCode());
        params.put("os", SessionManager.getInstance().getStatusCode());

        ApiRequest request = new ApiRequest("api/synch/get_gift_list_v2", params);
        request.setResponseClass(GiftDataList.class);
        return request;
    }

    /**
     * The cupids argument is not read. Any existing list is reset before loadData(true).
     */
    public void refresh(long cupids) {
        if (dataList != null) {
            dataList.reset();
        }
        loadData(true);
    }
}
