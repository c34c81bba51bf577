/*
 * Receives a page of ConsumeBillModel rows from the JSON list key; nothing further runs once the
 * request finishes.
 */
package com.fenvirel.charge.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.model.DataList;

import java.util.List;

public class ConsumeBillDataList extends DataList<ConsumeBillModel> {

	@Override
	public void doAfterRequestFinish() {

	}

	@Override
	@JSONField(name = "list")
	public void setDataList(List<ConsumeBillModel> bills) {
		super.setDataList(bills);
	}
	
}
