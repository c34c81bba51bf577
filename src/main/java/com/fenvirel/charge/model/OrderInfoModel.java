/*
 * Holds order fields decoded by fastjson, and AlipayTradeInfoModel extends it. The JSON key
 * order_id fills id; money stays text while vcoin is an int.
 */
package com.fenvirel.charge.model;

import com.alibaba.fastjson.annotation.JSONField;

public class OrderInfoModel {
	
	@JSONField(name = "order_id")
	private String id;
	
	@JSONField(name = "time")
	private long time;
	
	@JSONField(name = "vcoin")
	private int vCoin;
	
	/**
	 * expire_time and time are longs; a key absent from the JSON leaves them 0.
	 */
	@JSONField(name = "expire_time")
	private long expireTime;
	
	@JSONField(name = "money")
	private String money;

	public long getExpireTime() {
		return expireTime;
	}

	public String getId() {
		return id;
	}

	public String getMoney() {
		return money;
	}

	public long getTime() {
		return time;
	}

	public int getvCoin() {
		return vCoin;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setvCoin(int vCoin) {
		this.vCoin = vCoin;
	}
}
