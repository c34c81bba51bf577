/*
 * Builds the paged request for the items inside one folder of a user's space, with video, album or
 * music handling chosen by spaceType as in SpaceAllItemDataSource. It adds a folder_id parameter
 * and uses a different endpoint. setFolderId stores the folder and then calls loadData(true).
 */
package com.fenvirel.social.model;

import com.fenvirel.model.DataList;
import com.fenvirel.model.DataSource;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;
import java.util.Map;

public class SpaceItemDataSource extends DataSource{
	
	private int	spaceType;
	private long userId;
	/**
	 * The constructor does not set this field; it stays null until setFolderId is called and is
	 * sent as folder_id either way.
	 */
	private String folderId;
	private int fromType;
	private String fromId;
	

	public SpaceItemDataSource(int maxRetryTimes, int spaceType, long userId, int fromType, String fromId) {
		super(maxRetryTimes);
		this.spaceType = spaceType;
		this.userId = userId;
		this.fromId = fromId;
		this.fromType = fromType;
	}
	
	public String getFolderId(){
		return folderId;
	}
	

	protected ApiRequest loadRequest() {
		long lastId = 0;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("type", this.spaceType);
		
		DataList list = getDataList();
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
		params.put("folder_id", folderId);
		params.put("from", fromType);
		params.put("from_id", fromId);
		params.put("sort", 0);

		ApiRequest rq = new ApiRequest("api/space/get_user_folder_list", params);
		if(this.spaceType == 0){
			rq.setResponseClass(SpaceVideoList.class);
		}else if(this.spaceType == 1){
			rq.setResponseClass(SpaceAlbumList.class);
		}else{
			rq.setResponseClass(SpaceMusicList.class);
		}
		return rq;
	}
	
	/**
	 * The id is stored before loadData(true) so that any request loadRequest builds afterwards
	 * carries the new folder_id.
	 */
	public void setFolderId(String folderId){
		this.folderId = folderId;
		loadData(true);
	}
}
