/*
 * Builds the paged request for a user's space items across all folders, with video, album or music
 * handling chosen by spaceType. Each request takes its last_id cursor from the list already
 * loaded, or 0 when nothing is loaded yet. It then sets the response class that matches the same
 * spaceType.
 */
package com.fenvirel.social.model;

import com.fenvirel.model.DataList;
import com.fenvirel.model.DataSource;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;
import java.util.Map;

public class SpaceAllItemDataSource extends DataSource{

	protected interface SpaceItemListener {
		public long getLastId();
	}
	
	private int	spaceType;
	private long userId;
	private int fromType;
	private String fromId;

	
	public SpaceAllItemDataSource(int maxRetryTimes, int spaceType, long userId, int fromType, String fromId) {
		super(maxRetryTimes);
		this.spaceType = spaceType;
		this.userId = userId;
		this.fromId = fromId;
		this.fromType = fromType;
	}

	protected ApiRequest loadRequest() {
		long lastId = 0;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", this.spaceType);
		
		DataList list = getDataList();
		// The cast assumes the loaded list has the response class chosen below for this same
		// spaceType; a list of any other class would throw ClassCastException.
		if (list != null) {
			// 0: 视频, 1: 相册, 其他: 音乐
			if(this.spaceType == 0){
				lastId = ((SpaceVideoList) list).getLastId();
			}else if(this.spaceType == 1){
				lastId = ((SpaceAlbumList) list).getLastId();
			}else{
				lastId = ((SpaceMusicList) list).getLastId();
			}
		}
		
		params.put("last_id", lastId);
		params.put("limit", limit);
		params.put("user_id", userId);
		params.put("sort", 0);
		params.put("from", fromType);
		params.put("from_id", fromId);
		ApiRequest rq = new ApiRequest("api/space/get_user_list", params);
		
		if(this.spaceType == 0){
			rq.setResponseClass(SpaceVideoList.class);
		}else if(this.spaceType == 1){
			rq.setResponseClass(SpaceAlbumList.class);
		}else{
			rq.setResponseClass(SpaceMusicList.class);
		}
		return rq;
	}
}
