/*
 * A typed page of CircleReportModel entries filled from the response's list key; nothing is done
 * after a request finishes.
 */
package com.fenvirel.circle.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.model.DataList;

import java.util.List;

public class CircleReportDataList extends DataList<CircleReportModel> {

	@Override
	@JSONField(name = "list")
	public void setDataList(List<CircleReportModel> dataObjectList) {
		super.setDataList(dataObjectList);
	}

	@Override
	public void doAfterRequestFinish() {

	}
}
