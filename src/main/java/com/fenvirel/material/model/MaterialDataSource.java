/*
 * Supplies DataSource with the request for the next page of material in the current category. It
 * derives the page number from the pages dataList has counted. Changing the category goes through
 * refresh, which resets the loaded pages before the request is built.
 */
package com.fenvirel.material.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.model.DataList;
import com.fenvirel.model.DataSource;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Pages of the material library for one category (type); refresh switches the category and
 * reloads from page 1.
 */
public class MaterialDataSource extends DataSource {

    /**
     * Sent as the "type" param of every request.
     */
    private int type;

    public MaterialDataSource(int limit, int type) {
        super(limit);
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * loadData returns at once while a load runs, so the type then changes but nothing reloads
     * until the next call.
     */
    public void refresh(int type) {
        this.type = type;
        loadData(true);
    }

    /** The items loaded so far (empty before the first page). */
    public List<MaterialModel> getUsedDataList() {
        // A new list, so callers can change it without touching the loaded pages.
        List<MaterialModel> list = new ArrayList<>();
        if (dataList != null && dataList.getDataList() != null) {
            list.addAll(dataList.getDataList());
        }
        return list;
    }

    @Override
    protected ApiRequest loadRequest() {
        HashMap<String, Object> params = new HashMap<>();
        // currentPage is 0 with no dataList or after reset, so page 1 is asked for; after two
        // pages have been added, page 3 is asked for.
        int currentPage = dataList == null ? 0 : dataList.getCurrentPage();
        params.put("type", type);
        params.put("page", currentPage + 1);
        params.put("per_page", limit);
        ApiRequest request = new ApiRequest("api/material/get_material_list", params);
        // DataSource's addPage merges the parsed MaterialDataList with the pages already loaded.
        request.setResponseClass(MaterialDataList.class);
        return request;
    }

    /** The reply: materials under "list". */
    public static class MaterialDataList extends DataList<MaterialModel> {

        @Override
        @JSONField(name = "list")
        public void setDataList(List<MaterialModel> dataList) {
            super.setDataList(dataList);
        }

        @Override
        public void doAfterRequestFinish() {
        }
    }
}
