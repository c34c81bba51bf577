/*
 * Fastjson bean that adds the WeChat payment request fields, read from their lower-case JSON keys,
 * to the order fields it inherits.
 */
package com.fenvirel.charge.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A WeChat pay order: the order fields of OrderInfoModel plus what PayReq takes.
 */
public class WeChatTradeInfoModel extends OrderInfoModel {

	@JSONField(name = "appid")
	private String appId;

	@JSONField(name = "partnerid")
	private String partnerId;

	@JSONField(name = "prepayid")
	private String prepayId;

	/**
	 * package is a Java keyword, so the JSON key "package" is bound to a field named packageName.
	 */
	@JSONField(name = "package")
	private String packageName;

	@JSONField(name = "noncestr")
	private String noncestr;

	/**
	 * Kept as the String received rather than parsed into a number.
	 */
	@JSONField(name = "timestamp")
	private String timeStamp;

	@JSONField(name = "sign")
	private String sign;

	public String getAppId() {
		return appId;
	}

	public String getNoncestr() {
		return noncestr;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public String getPrepayId() {
		return prepayId;
	}

	public String getSign() {
		return sign;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setNoncestr(String noncestr) {
		this.noncestr = noncestr;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public void setPrepayId(String prepayId) {
		this.prepayId = prepayId;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
}
