/*
 * Fastjson bean for one VIP package; @JSONField binds each field to its JSON key.
 */
package com.fenvirel.charge.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One VIP package of vip/get_vip_meal. Prices are in cents.
 */
public class VIPMealModel {

	@JSONField(name = "id")
	private long id;

	@JSONField(name = "name")
	private String name;

	@JSONField(name = "origin")
	private int origin;

	/**
	 * Bound to the key "vcoin"; its accessors are named getVCoin and setVCoin.
	 */
	@JSONField(name = "vcoin")
	private int vCoin;

	/**
	 * Missing keys leave the numeric fields at 0 and name null.
	 */
	@JSONField(name = "days")
	private int days;

	public int getDays() {
		return days;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getOrigin() {
		return origin;
	}

	public int getVCoin() {
		return vCoin;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public void setVCoin(int vCoin) {
		this.vCoin = vCoin;
	}
}
