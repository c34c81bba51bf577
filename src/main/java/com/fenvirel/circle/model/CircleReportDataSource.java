/*
 * Builds the paged request for a circle's reports, sending the circle id, the next page number and
 * the page size, with replies parsed as CircleReportDataList.
 */
package com.fenvirel.circle.model;

import com.fenvirel.model.DataSource;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;

public class CircleReportDataSource extends DataSource {
	private String circleId;

	public CircleReportDataSource(int limit, String circleId) {
		super(limit);
		this.circleId = circleId;
	}

	@Override
	protected ApiRequest loadRequest() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("circle_id", circleId);
		// With no list yet the page is 0 + 1 = 1; otherwise it is one past the page the list
		// reports.
		int cu = dataList == null ? 0 : dataList.getCurrentPage();
		cu++;
		params.put("page", cu);
		params.put("limit", limit);
		ApiRequest mRequest = new ApiRequest("api/sns/get_circle_reports", params);
		mRequest.setResponseClass(CircleReportDataList.class);
		return mRequest;
	}
}
