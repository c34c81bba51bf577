/*
 * Builds paged requests whose endpoint and reply class depend on type. A type of 3 selects
 * api/account/get_reward_list, decoded as RewardBillDataList. Any other value selects
 * api/account/get_charge_list, decoded as ConsumeBillDataList, and sends type as charge_type.
 */
package com.fenvirel.charge.model;

import com.fenvirel.model.DataSource;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;

public class ConsumeBillDataSource extends DataSource {

	private int type;

	/**
	 * Shared by both branches. setType does not reset it, so after a type change the next page
	 * still follows the loaded dataList.
	 */
	private int mCurrentPage;

	public ConsumeBillDataSource(int page_size, int type) {
		super(page_size);
		this.setType(type);
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	protected ApiRequest loadRequest() {
		// Both branches pick the page the same way: 1 when nothing usable is loaded, plus one when
		// hasMore is set, and unchanged otherwise.
		if (type == 3) {
			HashMap<String, Object> param = new HashMap<String, Object>();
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
			ApiRequest req = new ApiRequest("api/account/get_reward_list",
					param);
			req.setResponseClass(RewardBillDataList.class);
			return req;
		}else{
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("charge_type", type);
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
			ApiRequest req = new ApiRequest("api/account/get_charge_list", param);
			req.setResponseClass(ConsumeBillDataList.class);
			return req;
		}
	
	}

}
