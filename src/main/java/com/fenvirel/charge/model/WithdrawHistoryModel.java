/*
 * Plain bean for one withdrawal history record, filled by fastjson from the response list. Each
 * field is read and written through its own getter and setter. A field with a JSONField name takes
 * its value from that snake_case key instead of from the field's own name.
 */
package com.fenvirel.charge.model;

import com.alibaba.fastjson.annotation.JSONField;

public class WithdrawHistoryModel {

    @JSONField(name = "account_type")
    private int accountType;
    /**
     * The key is alipay_uid while the field and accessors say alipayId, so renaming the field
     * keeps the mapping only while this annotation stays.
     */
    @JSONField(name = "alipay_uid")
    private String alipayId;
    @JSONField(name = "alipay_name")
    private String alipayName;
    @JSONField(name = "audit_msg")
    private String auditMsg;
    /**
     * Timestamps are held as longs; a key absent from the response leaves the primitive default of
     * 0, so 0 can't be told apart from a real zero.
     */
    @JSONField(name = "audit_time")
    private long auditTime;
    @JSONField(name = "finish_time")
    private long finishTime;
    /**
     * id, money, status, time and vcoin carry no annotation, so they bind to JSON keys spelled
     * exactly like the field names; renaming any of them breaks parsing silently.
     */
    private long id;
    private long money;
    private int status;
    private long time;
    @JSONField(name = "user_id")
    private long userId;
    private long vcoin;
    @JSONField(name = "version_id")
    private int versionId;
    /**
     * The JSON key is cashout_type, not way, so getWay and setWay carry that value; both names
     * must be kept in step through this annotation.
     */
    @JSONField(name = "cashout_type")
    private int way;
    @JSONField(name = "wx_name")
    private String wxName;

    public int getAccountType() {
        return accountType;
    }

    public String getAlipayId() {
        return alipayId;
    }

    public String getAlipayName() {
        return alipayName;
    }
    /**
     * 审核信息
     *
     */
    public String getAuditMsg() {
        return auditMsg;
    }

    public long getAuditTime() {
        return auditTime;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public long getId() {
        return id;
    }

    public long getMoney() {
        return money;
    }

    public int getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }

    public long getUserId() {
        return userId;
    }

    public long getVcoin() {
        return vcoin;
    }

    public int getVersionId() {
        return versionId;
    }

    public int getWay() {
        return way;
    }

    public String getWxName() {
        return wxName;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setAlipayId(String alipayId) {
        this.alipayId = alipayId;
    }

    public void setAlipayName(String alipayName) {
        this.alipayName = alipayName;
    }

    public void setAuditMsg(String auditMsg) {
        this.auditMsg = auditMsg;
    }

    public void setAuditTime(long auditTime) {
        this.auditTime = auditTime;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMoney(long money) {
        this.money = money;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setVcoin(long vcoin) {
        this.vcoin = vcoin;
    }

    public void setVersionId(int versionId) {
        this.versionId = versionId;
    }

    public void setWay(int way) {
        this.way = way;
    }

    public void setWxName(String wxName) {
        this.wxName = wxName;
    }
}
