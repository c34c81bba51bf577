/*
 * Receives a page of ChargeBillModel rows from the JSON list key; nothing further runs once the
 * request finishes.
 */
package com.fenvirel.charge.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.model.DataList;

import java.util.List;

public class ChargeBillDataList extends DataList<ChargeBillModel> {

	@Override
	public void doAfterRequestFinish() {

	}

	@Override
	@JSONField(name = "list")
	public void setDataList(List<ChargeBillModel> bills) {
		super.setDataList(bills);
	}
	
}
