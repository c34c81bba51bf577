/*
 * Builds paged requests to api/diy/get_app_users for one app's users of a given type, each
 * response parsed as AppUserDataList.
 */
package com.fenvirel.custom.model;

import com.fenvirel.model.DataSource;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;
import java.util.Map;

public class AppUserDataSource extends DataSource {

	private int mCurrentPage;
	private long appId;
	private int type;
	
	public AppUserDataSource(int limit, long appId, int type) {
		super(limit);
		this.appId = appId;
		this.type = type;
	}
	@Override
	protected ApiRequest loadRequest() {
		// Page 1 when nothing has loaded or the last list was empty; otherwise it advances only on
		// isHasMore, so page 1 with more gives page 2, while without more the same page is asked
		// for again.
		if(dataList == null)
		{
			mCurrentPage = 1;
		}else if(dataList.getDataList()==null)
		{
			mCurrentPage = 1;
		}else if(dataList.getDataList().size()==0){
			mCurrentPage = 1;
		}else{
			if(dataList.isHasMore())
			{
				mCurrentPage +=1;
			}
		}
		HashMap<String,Object> hm = new HashMap<>();
		hm.put("app_id", appId);
		hm.put("page", mCurrentPage);
		hm.put("per_page", limit);
		hm.put("type", type);

		ApiRequest params = new ApiRequest("api/diy/get_app_users",hm);
		params.setResponseClass(AppUserDataList.class);
		return params;
	}
	
	public void setType(int type) {
		this.type = type;
	}

}
