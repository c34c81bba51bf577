/*
 * Builds the paged request for the current session user's content list, choosing the page number
 * from the inherited dataList before each load.
 */
package com.fenvirel.screenwall.model;

import com.fenvirel.manager.SessionManager;
import com.fenvirel.model.DataSource;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;

public class SSContentListDataSource extends DataSource {
	private int mCurrentPage;

	public SSContentListDataSource(int limit) {
		super(limit);
	}

	@Override
	protected ApiRequest loadRequest() {
		// The page resets to 1 when dataList or its list is null or empty; otherwise it advances
		// only if has_more was true, so after page 2 with has_more false the next call asks for
		// page 2 again.
		if (dataList == null) {
			mCurrentPage = 1;
		} else {
			if (dataList.getDataList() == null) {
				mCurrentPage = 1;
			} else {
				if (dataList.getDataList().size() == 0) {
					mCurrentPage = 1;
				} else {
					if (dataList.isHasMore()) {
						mCurrentPage++;
					}
				}
			}
		}

		HashMap<String, Object> pairs = new HashMap<>();
		pairs.put("anchor_uid", SessionManager.getInstance().getUserId());
		pairs.put("page", mCurrentPage);
		pairs.put("per_page", limit);
		
		ApiRequest request = new ApiRequest("api/synch/anchor_content", pairs);
		request.setResponseClass(SSContentListDataList.class);
		return request;
	}
}
