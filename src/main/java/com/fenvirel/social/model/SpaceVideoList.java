/*
 * Holds a page of space videos deserialized from the JSON list field and keeps the paging cursor
 * that the data sources read through getLastId.
 */
package com.fenvirel.social.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.model.DataList;

import java.io.Serializable;
import java.util.List;

import app.util2.CommonUtils;

public class SpaceVideoList extends DataList<SpaceVideoItem> implements Serializable {

	private long	folderLastId	= 0;

	@Override
	public void doAfterRequestFinish() {
		if (CommonUtils.isEmptyCollection(dataList)) {
			folderLastId = 0;
		} else {
			// The cursor is the last video's upload time in epoch milliseconds, or 0 for an empty
			// page; this expects that last item to have its time set.
			folderLastId = dataList.get(dataList.size() - 1).getTime().getTime();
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
	public void setDataList(List<SpaceVideoItem> dataList) {
		super.setDataList(dataList);
	}
}
