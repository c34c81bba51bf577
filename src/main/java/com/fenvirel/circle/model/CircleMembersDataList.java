/*
 * A page of SimpleUser entries filled from the list key; CircleMembersDataSource uses it for both
 * ordinary members and blocked users.
 */
package com.fenvirel.circle.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.model.DataList;
import com.fenvirel.model.SimpleUser;

import java.util.List;

public class CircleMembersDataList extends DataList<SimpleUser>{

	@Override
	@JSONField(name = "list")
	public void setDataList(List<SimpleUser> dataObjectList){
		super.setDataList(dataObjectList);
	}

	@Override
	public void doAfterRequestFinish() {
	}
	
}
