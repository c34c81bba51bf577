/*
 * Page of notifications parsed from a response: fastjson fills the entries from the "list" key and
 * the paging data from the "pager" key through these overriding setters. Nothing runs after a
 * request finishes.
 */
package com.fenvirel.social.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.model.DataList;

import java.util.List;

public class NotificationDataList extends com.fenvirel.model.DataList<NotificationModel>
{

	@Override
	public void doAfterRequestFinish() {
	}

	@JSONField(name = "list")
	@Override
	public void setDataList(List<NotificationModel> dataList) {
		super.setDataList(dataList);
	}

	@JSONField(name = "pager")
	@Override
	public void setPageHolder(DataList.PageHolder pageHolder) {
		super.setPageHolder(pageHolder);
	}

}
