/*
 * Builds the paged request for more circles, sending page, limit and a fixed total page count,
 * with replies parsed as CircleHotDataList.
 */
package com.fenvirel.circle.model;

import com.fenvirel.model.DataSource;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;

public class CircleHotDataSource extends DataSource{
	private int totalPageCount;
	
	public CircleHotDataSource(int limit,int totalPageCount) {
		super(limit);
		this.totalPageCount = totalPageCount;
	}

	@Override
	protected ApiRequest loadRequest() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Paging here comes from the page holder, not getCurrentPage; when either the list or its
		// holder is missing, the request asks for page 1.
		int cu = dataList == null || dataList.getPageHolder() == null ? 0 : dataList.getPageHolder().getCurrentPage();
		cu++;
		params.put("page", cu);
		params.put("limit", limit);
		// The total page count given to the constructor is sent unchanged on every request.
		params.put("total_page", totalPageCount);
		ApiRequest mRequest = new ApiRequest("api/sns/get_more_topic_circle_list", params);
		mRequest.setResponseClass(CircleHotDataList.class);
		return mRequest;
	}
	
}
