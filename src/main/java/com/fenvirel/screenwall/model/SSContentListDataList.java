/*
 * Response page for the content list; the annotated setter overrides route the JSON keys list and
 * has_more into the base DataList, and nothing runs after the request finishes.
 */
package com.fenvirel.screenwall.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.model.DataList;

import java.util.List;

public class SSContentListDataList extends DataList<SSWallContentModel> {

	@Override
	@JSONField(name = "list")
	public void setDataList(List<SSWallContentModel> dataList) {
		super.setDataList(dataList);
	}

	@Override
	@JSONField(name = "has_more")
	public void setHasMore(boolean hasMore) {
		super.setHasMore(hasMore);
	}
	
	@Override
	public void doAfterRequestFinish() {

	}
}
