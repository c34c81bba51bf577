/*
 * A typed page of CircleApplyModel entries that maps the response's list key onto the inherited
 * data list; nothing is done after a request finishes.
 */
package com.fenvirel.circle.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.model.DataList;

import java.util.List;

public class CircleApplyDataList extends DataList<CircleApplyModel>{

	@Override
	@JSONField(name = "list")
	public void setDataList(List<CircleApplyModel> dataObjectList){
		super.setDataList(dataObjectList);
	}

	@Override
	public void doAfterRequestFinish() {
		
	}
	
	
}
