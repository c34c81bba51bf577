/*
 * Binds the JSON key list to the inherited list of GTModel entries, and does nothing once a
 * request finishes.
 */
package com.fenvirel.group.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.model.DataList;

import java.util.List;

public class GTListDataList extends DataList<GTModel> {

	@Override
	@JSONField(name = "list")
	public void setDataList(List<GTModel> dataList) {
		super.setDataList(dataList);
	}
	@Override
	public void doAfterRequestFinish() {

		
	}

	

}
