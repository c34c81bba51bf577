package com.fenvirel.charge.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Reply of api/account/check_order_info: the order and its pay state (2 paid, 1 unpaid).
 */
public class OrderCheckInfoModel extends OrderInfoModel {

	@JSONField(name = "state")
	private int state;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
