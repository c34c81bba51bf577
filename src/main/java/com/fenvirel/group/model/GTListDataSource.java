/*
 * Builds paged requests for task lists, and the presence of a troop id decides which list is
 * fetched. Each call to loadRequest reads the DataList loaded so far to choose the last_id cursor,
 * and tells the request to parse its reply as GTListDataList.
 */
package com.fenvirel.group.model;

import com.fenvirel.model.DataSource;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;

public class GTListDataSource extends DataSource {

	
	/**
	 * Stays 0 when the one-argument constructor is used, and 0 selects the joined-task endpoint.
	 */
	long troopId;
	
	long lastId;
	public GTListDataSource(int limit, long troopId) {
		super(limit);
		this.troopId  = troopId;
	}
	public GTListDataSource(int limit) {
		super(limit);
	}
	@Override
	protected ApiRequest loadRequest() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// A null list, a missing inner list or an empty list resets the cursor to 0, which starts
		// paging from the first page. When hasMore is set, the id of the last loaded GTModel
		// becomes the cursor: 20 loaded rows ending in id 57 send last_id 57. If none of these
		// branches match, lastId keeps its value from the previous call.
		if (dataList == null) {
			lastId = 0;
		} else if (dataList.getDataList() == null) {
			lastId = 0;
		} else if (dataList.getDataList().size() == 0) {
			lastId = 0;
		} else if (dataList.isHasMore()) {
			int count = dataList.getDataList().size();
			lastId = ((GTModel) dataList.getDataList().get(count -1)).getId();
		}
		params.put("last_id", lastId);
		params.put("limit", limit);
		
		ApiRequest request = null;
		if(troopId!=0){
			params.put("troop_id", troopId);
			request	 = new ApiRequest("api/task/get_troop_task_list", params);
		}else{
			request	 = new ApiRequest("api/task/get_joined_task_list", params);
			
		}
		request.setResponseClass(GTListDataList.class);
		return request;
	}

	

}
