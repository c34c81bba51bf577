/*
 * Serializable fastjson bean for one reward record; @JSONField binds each field to its JSON key.
 */
package com.fenvirel.charge.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * One reward record (reward type 1 to 5, coins, time).
 */
public class RewardBillModel implements Serializable {

	/**
	 * Keys missing from the JSON leave these fields at 0.
	 */
	@JSONField(name = "type")
	private int type;

	@JSONField(name = "coin")
	private int coin;

	@JSONField(name = "time")
	private long time;

	public int getCoin() {
		return coin;
	}

	public long getTime() {
		return time;
	}

	public int getType() {
		return type;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setType(int type) {
		this.type = type;
	}
}
