/*
 * Plain bean for a user's withdrawal account binding, filled by fastjson. Each field has a
 * matching getter and setter, and annotated fields read snake_case keys instead of their own
 * names.
 */
package com.fenvirel.charge.model;

import com.alibaba.fastjson.annotation.JSONField;

public class WithdrawInfoModel {

    @JSONField(name = "alipay_uid")
    private String alipayId;
    @JSONField(name = "alipay_name")
    private String alipayName;
    /**
     * The avatar keys feed the *Portrait fields, so alipay_avatar becomes alipayPortrait and
     * wx_avatar becomes wxPortrait; searching by key name won't find these accessors.
     */
    @JSONField(name = "alipay_avatar")
    private String alipayPortrait;
    @JSONField(name = "alipay_time")
    private long alipayTime;
    /**
     * id and time have no annotation and bind to keys spelled like the fields; missing numeric
     * keys leave 0.
     */
    private long id;
    private long time;
    @JSONField(name = "user_id")
    private long userId;
    @JSONField(name = "wx_name")
    private String wxName;
    @JSONField(name = "wx_avatar")
    private String wxPortrait;

    public String getAlipayId() {
        return alipayId;
    }

    public String getAlipayName() {
        return alipayName;
    }

    public String getAlipayPortrait() {
        return alipayPortrait;
    }

    public long getAlipayTime() {
        return alipayTime;
    }

    public long getId() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public long getUserId() {
        return userId;
    }

    public String getWxName() {
        return wxName;
    }

    public String getWxPortrait() {
        return wxPortrait;
    }

    public void setAlipayId(String alipayId) {
        this.alipayId = alipayId;
    }

    public void setAlipayName(String alipayName) {
        this.alipayName = alipayName;
    }

    public void setAlipayPortrait(String alipayPortrait) {
        this.alipayPortrait = alipayPortrait;
    }

    public void setAlipayTime(long alipayTime) {
        this.alipayTime = alipayTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setWxName(String wxName) {
        this.wxName = wxName;
    }

    public void setWxPortrait(String wxPortrait) {
        this.wxPortrait = wxPortrait;
    }
}
