/*
 * A page of BaseCircleModel entries for the hot-circle listing; besides list, it maps the pager
 * key to the page holder that CircleHotDataSource reads to find the current page.
 */
package com.fenvirel.circle.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.model.DataList;

import java.util.List;

public class CircleHotDataList extends DataList<BaseCircleModel> {

	@JSONField(name = "list")
	@Override
	public void setDataList(List<BaseCircleModel> daList) {
		super.setDataList(daList);
	}

	@JSONField(name = "pager")
	@Override
	public void setPageHolder(PageHolder pageHolder) {
		super.setPageHolder(pageHolder);
	}

	@Override
	public void doAfterRequestFinish() {
	}

}
