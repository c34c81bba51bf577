/*
 * A typed page of CircleTopicCommentModel entries filled from the response's list key; nothing is
 * done after a request finishes.
 */
package com.fenvirel.circle.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.model.DataList;

import java.util.List;

public class CircleTopicCommentDataList extends DataList<CircleTopicCommentModel>{

	@Override
	@JSONField(name = "list")
	public void setDataList(List<CircleTopicCommentModel> dataObjectList){
		super.setDataList(dataObjectList);
	}
	
	@Override
	public void doAfterRequestFinish() {

	}
	
}
