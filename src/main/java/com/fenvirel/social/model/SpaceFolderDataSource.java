/*
 * Builds the paged request for a user's folders in one space type. It sends the stored type, user
 * and source values plus a last_id cursor taken from the loaded SpaceFolderList, or 0 before
 * anything has loaded.
 */
package com.fenvirel.social.model;

import com.fenvirel.model.DataSource;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;
import java.util.Map;

public class SpaceFolderDataSource extends DataSource{
	
	private int	spaceType;
	private long userId;
	private int fromType;
	private String fromId;
	
	public SpaceFolderDataSource(int maxRetryTimes, int spaceType, long userId, int fromType, String fromId) {
		super(maxRetryTimes);
		this.spaceType = spaceType;
		this.userId = userId;
		this.fromId = fromId;
		this.fromType = fromType;
	}

	protected ApiRequest loadRequest() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", this.spaceType);
		
		// The cursor is the getTime value of the last folder loaded, which SpaceFolderList stores
		// after each request.
		long lastId = (getDataList() == null ? 0 : ((SpaceFolderList) getDataList()).getFolderLastId());
		params.put("last_id", lastId);
		params.put("limit", limit);
		params.put("user_id", userId);
		params.put("from", fromType);
		params.put("from_id", fromId);
		
		ApiRequest rq = new ApiRequest("api/app/space/get_user_folder", params);
		rq.setResponseClass(SpaceFolderList.class);
		
		return rq;
	}
	
}
