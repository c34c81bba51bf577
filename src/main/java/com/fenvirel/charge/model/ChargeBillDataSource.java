/*
 * Builds paged requests for api/account/get_rechg_list, decoded as ChargeBillDataList, with
 * state_type fixed at 2.
 */
package com.fenvirel.charge.model;

import com.fenvirel.model.DataSource;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;

public class ChargeBillDataSource extends DataSource {
	
	private int mCurrentPage;

	public ChargeBillDataSource(int page_size) {
		super(page_size);
	}

	@Override
	protected ApiRequest loadRequest() {
		HashMap<String, Object> param = new HashMap<String, Object>();
		// Requests page 1 when nothing is loaded or the list is null or empty. After page 2 with
		// hasMore set it sends 3; without hasMore it resends 2.
		if (dataList == null) {
			mCurrentPage = 1;
		} else {
			if (dataList.getDataList() == null) {
				mCurrentPage = 1;
			} else if (dataList.getDataList().size() == 0) {
				mCurrentPage = 1;
			} else if (dataList.isHasMore()) {
				mCurrentPage += 1;
			}
		}
		param.put("page", mCurrentPage);
		param.put("per_page", limit);
		param.put("state_type", 2);
		ApiRequest req = new ApiRequest("api/account/get_rechg_list", param);
		req.setResponseClass(ChargeBillDataList.class);
		return req;
	}

}
