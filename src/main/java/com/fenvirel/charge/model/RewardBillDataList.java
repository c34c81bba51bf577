/*
 * Receives a page of RewardBillModel rows from the JSON list key for the type 3 requests of
 * ConsumeBillDataSource; nothing runs afterwards.
 */
package com.fenvirel.charge.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.model.DataList;

import java.util.List;

public class RewardBillDataList extends DataList<RewardBillModel> {
	
	@Override
	public void doAfterRequestFinish() {

	}

	@Override
	@JSONField(name = "list")
	public void setDataList(List<RewardBillModel> bills) {
		super.setDataList(bills);
	}
}
