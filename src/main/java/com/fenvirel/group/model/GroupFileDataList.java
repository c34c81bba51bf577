/*
 * Binds the JSON key list to the inherited list of GroupFileModel entries; doAfterRequestFinish
 * adds nothing.
 */
package com.fenvirel.group.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.model.DataList;

import java.util.List;

public class GroupFileDataList extends DataList<GroupFileModel> {

	@Override
	@JSONField(name = "list")
	public void setDataList(List<GroupFileModel> dataList) {
		super.setDataList(dataList);
	}
	@Override
	public void doAfterRequestFinish() {

		
	}

	

}
