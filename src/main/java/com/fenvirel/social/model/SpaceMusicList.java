/*
 * Holds a page of music items deserialized from the JSON list field and keeps the paging cursor
 * that the space data sources read through getLastId.
 */
package com.fenvirel.social.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.model.DataList;

import java.io.Serializable;
import java.util.List;

import app.util2.CommonUtils;

public class SpaceMusicList extends DataList<MusicModel> implements Serializable {

	private long	folderLastId	= 0;

	@Override
	public void doAfterRequestFinish() {
		// The cursor is the last item's getLongTime value, or 0 for an empty page; getFolderLastId
		// and getLastId both return it.
		if (CommonUtils.isEmptyCollection(dataList)) {
			folderLastId = 0;
		} else {
			folderLastId = dataList.get(dataList.size() - 1).getLongTime();
		}
	}

	public long getFolderLastId() {
		return folderLastId;
	}

	public long getLastId() {
		return folderLastId;
	}

	@Override
	public void reset() {
		folderLastId = 0;
		super.reset();
	}
	
	@JSONField(name="list")
	public void setDataList(List<MusicModel> dataList) {
		super.setDataList(dataList);
	}
}
