/*
 * Holds a page of folders deserialized from the JSON list field and keeps the paging cursor that
 * SpaceFolderDataSource reads.
 */
package com.fenvirel.social.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.model.DataList;

import java.io.Serializable;
import java.util.List;

import app.util2.CommonUtils;

public class SpaceFolderList extends DataList<SpaceFolderModel> implements Serializable {

	private long	folderLastId	= 0;

	@Override
	public void doAfterRequestFinish() {
		// An empty page resets the cursor to 0, the same value sent for a first page; otherwise it
		// takes the last folder's getTime value.
		if (CommonUtils.isEmptyCollection(dataList)) {
			folderLastId = 0;
		} else {
			folderLastId = dataList.get(dataList.size() - 1).getTime();
		}
	}

	public long getFolderLastId() {
		return folderLastId;
	}

	@Override
	public void reset() {
		folderLastId = 0;
		super.reset();
	}
	
	@JSONField(name="list")
	public void setDataList(List<SpaceFolderModel> dataList) {
		super.setDataList(dataList);
	}
}
