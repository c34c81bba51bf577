/*
 * Builds the paged request for a circle's join applications. It sends the circle id, the page size
 * and the next page number, and asks for the reply to be parsed as CircleApplyDataList.
 */
package com.fenvirel.circle.model;

import com.fenvirel.model.DataSource;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;

public class CircleApplyDataSource extends DataSource{
	private String circleId;

	public CircleApplyDataSource(int limit, String circleId) {
		super(limit);
		this.circleId = circleId;
	}

	@Override
	protected ApiRequest loadRequest() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("circle_id", circleId);
		params.put("limit", limit);
		// With no list loaded yet the page is 0 + 1 = 1; after page 3 has loaded, the next request
		// asks for 4.
		int cu = dataList == null ? 0 : dataList.getCurrentPage();
		cu++;
		params.put("page", cu);
		ApiRequest mRequest = new ApiRequest("api/sns/get_circle_applications", params);
		mRequest.setResponseClass(CircleApplyDataList.class);
		return mRequest;
	}


}
