/*
 * Binds the JSON key list to the inherited list of GTLogModel entries; doAfterRequestFinish adds
 * no step.
 */
package com.fenvirel.group.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.model.DataList;

import java.util.List;

public class GTLogDataList extends DataList<GTLogModel>
{

	@Override
	@JSONField(name="list")
	public void setDataList(List<GTLogModel> dataList)
	{
		super.setDataList(dataList);
	}
	@Override
	public void doAfterRequestFinish()
	{

	}

}
