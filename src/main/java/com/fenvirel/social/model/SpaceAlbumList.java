/*
 * Page of albums parsed from "list". After each request it keeps a cursor, folderLastId, taken
 * from the last album's getLongTime.
 */
package com.fenvirel.social.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.model.DataList;

import java.io.Serializable;
import java.util.List;

import app.util2.CommonUtils;

/**
 * 相册列表
 * 
 */
public class SpaceAlbumList extends DataList<SpaceAlbumModel> implements Serializable{

	private long folderLastId = 0;

	public long getLastId() {
		return folderLastId;
	}

	@Override
	public void doAfterRequestFinish() {
		if (CommonUtils.isEmptyCollection(dataList)) {
			// An empty or null page sets the cursor back to 0 instead of keeping the old value.
			folderLastId = 0;
			return;
		}

		SpaceAlbumModel spaceAM = dataList.get(dataList.size() - 1);
		folderLastId = spaceAM.getLongTime();
	}

	@Override
	public void reset() {
		// The cursor is cleared before the inherited reset, so it starts at 0 again.
		this.folderLastId = 0;
		super.reset();
	}

	@JSONField(name = "list")
	@Override
	public void setDataList(List<SpaceAlbumModel> dataList) {
		super.setDataList(dataList);
	}

}
