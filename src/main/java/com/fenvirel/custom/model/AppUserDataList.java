/*
 * Typed DataList of AppUserModel entries whose JSON array arrives under the key list.
 */
package com.fenvirel.custom.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.model.DataList;

import java.util.List;

public class AppUserDataList extends DataList<AppUserModel> {

	@Override
	@JSONField(name="list")
	public void setDataList(List<AppUserModel> dataList) {
		super.setDataList(dataList);
	}
	
	/**
	 * Adds no step after a request finishes; the parsed list stays as it is.
	 */
	@Override
	public void doAfterRequestFinish() {
	}

}
