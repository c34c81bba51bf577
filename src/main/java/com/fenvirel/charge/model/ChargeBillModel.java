/*
 * Holds one row of the get_rechg_list reply as ChargeBillDataList decodes it. Each field takes the
 * JSON key named in its annotation, which often differs from the Java name.
 */
package com.fenvirel.charge.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ChargeBillModel implements Serializable{

	@JSONField(name = "id")
	private long id;

	/**
	 * Filled from rechg_uid, while target below takes rechged_uid; the two keys differ by one
	 * letter, so keep them apart when editing.
	 */
	@JSONField(name = "rechg_uid")
	private long payer;

	@JSONField(name = "state")
	private int state;

	/**
	 * The amount is kept as the text the server sends, with no parsing here. The vcoin below is
	 * text too, unlike the int vcoin in ConsumeBillModel.
	 */
	@JSONField(name = "money")
	private String money;

	@JSONField(name = "order_id")
	private String orderId;

	/**
	 * A long, like the uid fields; a missing key leaves it 0.
	 */
	@JSONField(name = "time")
	private long time;

	@JSONField(name = "rechg_type")
	private int rechargeType;

	@JSONField(name = "rechged_uid")
	private long target;

	@JSONField(name = "vcoin")
	private String vCoin;

	@JSONField(name = "rechg_nickname")
	private String nickName;

	@JSONField(name = "rechg_headicon")
	private String icon;

	/**
	 * The JSON key type lands in payType and rechg_type lands in rechargeType, so the two int
	 * codes are separate fields that are easy to confuse.
	 */
	@JSONField(name = "type")
	private int payType;
	
	@JSONField(name="client")
	private int client;
	
	@JSONField(name="acty_id")
	private long saleId;

	public int getClient() {
		return client;
	}

	public String getIcon() {
		return icon;
	}

	public long getId() {
		return id;
	}

	public String getMoney() {
		return money;
	}

	public String getNickName() {
		return nickName;
	}

	public String getOrderId() {
		return orderId;
	}

	public int getPayType() {
		return payType;
	}

	public long getPayer() {
		return payer;
	}

	public int getRechargeType() {
		return rechargeType;
	}

	public long getSaleId() {
		return saleId;
	}

	public int getState() {
		return state;
	}

	public long getTarget() {
		return target;
	}

	public long getTime() {
		return time;
	}

	public String getVCoin() {
		return vCoin;
	}

	public void setClient(int client) {
		this.client = client;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	public void setPayer(long payer) {
		this.payer = payer;
	}

	public void setRechargeType(int rechargeType) {
		this.rechargeType = rechargeType;
	}

	public void setSaleId(long saleId) {
		this.saleId = saleId;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setTarget(long target) {
		this.target = target;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setVCoin(String vCoin) {
		this.vCoin = vCoin;
	}
}
