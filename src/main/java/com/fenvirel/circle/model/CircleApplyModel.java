/*
 * A join application: a SimpleUser extended with the application id, the reason from the reason
 * key and the submission time from the time key, which fastjson converts into a Date.
 */
package com.fenvirel.circle.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.model.SimpleUser;

import java.util.Date;

public class CircleApplyModel extends SimpleUser{
	private long applyId;
	@JSONField(name = "reason")
	private String applyReason;
	@JSONField(name = "time")
	private Date applyTime;
	public long getApplyId() {
		return applyId;
	}
	public String getApplyReason() {
		return applyReason;
	}
	public Date getApplyTime() {
		return applyTime;
	}
	public void setApplyId(long applyId) {
		this.applyId = applyId;
	}
	public void setApplyReason(String applyReason) {
		this.applyReason = applyReason;
	}

	public void setApplyTime(Date applyTime) {
		this.applyTime = applyTime;
	}
}
