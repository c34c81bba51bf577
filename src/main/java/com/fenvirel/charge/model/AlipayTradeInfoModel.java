/*
 * Adds a trade_info text field to the inherited order fields, so fastjson fills both from one JSON
 * object.
 */
package com.fenvirel.charge.model;

import com.alibaba.fastjson.annotation.JSONField;

public class AlipayTradeInfoModel extends OrderInfoModel {

	@JSONField(name = "trade_info")
	private String tradeInfo;

	public String getTradeInfo() {
		return tradeInfo;
	}

	public void setTradeInfo(String tradeInfo) {
		this.tradeInfo = tradeInfo;
	}
}
