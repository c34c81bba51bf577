/*
 * Holds one row of the get_charge_list reply as ConsumeBillDataList decodes it, with JSON keys set
 * by the annotations rather than by the Java names.
 */
package com.fenvirel.charge.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ConsumeBillModel implements Serializable{

	@JSONField(name = "id")
	private long id;

	/**
	 * The key type fills bigType and small_type fills smallType, giving two int codes per row.
	 */
	@JSONField(name = "type")
	private int bigType;

	@JSONField(name = "small_type")
	private int smallType;

	/**
	 * vcoin is an int here, while ChargeBillModel keeps its vcoin as a string.
	 */
	@JSONField(name = "vcoin")
	private int vCoin;

	/**
	 * charge_type is the same key that ConsumeBillDataSource sends as a request parameter; here
	 * the row's value is read into payWay.
	 */
	@JSONField(name = "charge_type")
	private int payWay;
	
	@JSONField(name = "nickname")
	private String nickName;
	
	@JSONField(name = "headicon")
	private String icon;

	@JSONField(name = "remark")
	private String remark;

	@JSONField(name = "time")
	private long time;

	/**
	 * consume_uid and income_uid fill consumeId and earnId as longs; content_id below stays a
	 * string.
	 */
	@JSONField(name = "consume_uid")
	private long consumeId;

	@JSONField(name = "income_uid")
	private long earnId;

	@JSONField(name = "content_id")
	private String contentId;

	public int getBigType() {
		return bigType;
	}

	public long getConsumeId() {
		return consumeId;
	}

	public String getContentId() {
		return contentId;
	}

	public long getEarnId() {
		return earnId;
	}

	public String getIcon() {
		return icon;
	}

	public long getId() {
		return id;
	}

	public String getNickName() {
		return nickName;
	}

	public int getPayWay() {
		return payWay;
	}

	public String getRemark() {
		return remark;
	}

	public int getSmallType() {
		return smallType;
	}

	public long getTime() {
		return time;
	}

	/**
	 * The accessor names getvCoin and setvCoin keep the lowercase v of the field.
	 */
	public int getvCoin() {
		return vCoin;
	}

	public void setBigType(int bigType) {
		this.bigType = bigType;
	}

	public void setConsumeId(long consumeId) {
		this.consumeId = consumeId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public void setEarnId(long earnId) {
		this.earnId = earnId;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setPayWay(int payWay) {
		this.payWay = payWay;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSmallType(int smallType) {
		this.smallType = smallType;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setvCoin(int vCoin) {
		this.vCoin = vCoin;
	}
}
