/*
 * Builds paged requests for a troop's shared files, either from the top level or from inside one
 * folder. The cursor comes from the time of the last loaded GroupFileModel, and the reply is
 * parsed as GroupFileDataList. setFolderID and setTroopId change what the next loadRequest call
 * asks for.
 */
package com.fenvirel.group.model;

import com.fenvirel.model.DataSource;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;

import app.util2.CommonUtils;

public class GroupFileDataSource extends DataSource {

	
	/**
	 * A null, empty or root value lists the troop's top-level files; any other text lists the
	 * contents of that folder.
	 */
	private String folderId;
	
	private long troopId;
	
	/**
	 * Holds a file time, not an id, even though it is sent as last_id.
	 */
	private long lastId;
	public GroupFileDataSource(int limit,long troopId) {
		super(limit);
		this.troopId = troopId;
		
	}
	@Override
	protected ApiRequest loadRequest() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// A null, missing or empty list resets the cursor to 0. When hasMore is set, the cursor is
		// the time of the final loaded file. In any other case, the previous value is kept.
		if (dataList == null) {
			lastId = 0;
		} else if (dataList.getDataList() == null) {
			lastId = 0;
		} else if (dataList.getDataList().size() == 0) {
			lastId = 0;
		} else if (dataList.isHasMore()) {
			int count = dataList.getDataList().size();
			lastId = ((GroupFileModel) dataList.getDataList().get(count-1)).getTime();
		}
		params.put("last_id", lastId);
		params.put("limit", limit);
		params.put("troop_id", troopId);
		ApiRequest request = null;
		
		// For example, folderId "root" sends only last_id, limit and troop_id to get_troop_files,
		// while folderId "a1" also sends folder_id "a1" to get_files_in_folder.
		if(CommonUtils.isNotEmptyText(folderId)&&!folderId.equals("root")){
			params.put("folder_id", folderId);
			request	 = new ApiRequest("api/space/get_files_in_folder", params);
		}else{
			request	 = new ApiRequest("api/space/get_troop_files", params);
		}
		
		request.setResponseClass(GroupFileDataList.class);
		return request;
	}
	/**
	 * Call this before loadRequest; the value is read only when a request is built.
	 */
	public void setFolderID(String folderId) {
		this.folderId = folderId;
	}
	public void setTroopId(long troopId) {
		this.troopId = troopId;
	}

	

}
