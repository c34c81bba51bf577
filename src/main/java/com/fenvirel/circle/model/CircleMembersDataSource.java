/*
 * Builds the paged request for a circle's users, and memType picks the endpoint: 1 selects the
 * block list and any other value the normal user list.
 */
package com.fenvirel.circle.model;

import com.fenvirel.model.DataSource;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;

public class CircleMembersDataSource extends DataSource {

	private String circleId;
	private int memType;

	public CircleMembersDataSource(int limit, String circleId, int memType) {
		super(limit);
		this.memType = memType;
		this.circleId = circleId;
	}

	@Override
	protected ApiRequest loadRequest() {
		String op_name = "api/sns/get_circle_user_list";
		if (memType == 1) {
			// 屏蔽用户
			op_name = "api/sns/get_circle_block_list";
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("circle_id", circleId);
		// The first request asks for page 1. Page size goes out under perpage here, not the limit
		// key the other sources use.
		int page = dataList == null ? 0 : dataList.getCurrentPage();
		page = page + 1;
		params.put("page", page);
		params.put("perpage", limit);
		ApiRequest mRequest = new ApiRequest(op_name, params);
		mRequest.setResponseClass(CircleMembersDataList.class);
		return mRequest;
	}
}
