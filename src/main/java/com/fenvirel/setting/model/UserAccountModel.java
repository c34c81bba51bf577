/*
 * Account details filled by fastjson, which maps the snake_case JSON keys named in @JSONField onto
 * camelCase fields. email and telephone carry no annotation, so they are matched by field name.
 * The activation flags are kept as strings rather than booleans, and the private helper reads one
 * such flag as active only for the text "t". userType and identityType stay 0 when their keys are
 * absent, while the string fields stay null.
 */
package com.fenvirel.setting.model;

import com.alibaba.fastjson.annotation.JSONField;

import app.util2.CommonUtils;

public class UserAccountModel {

    /**
     * Kept as text; isActive(String) shows how such a flag is read.
     */
    @JSONField(name = "is_active")
    private String isActive;

    @JSONField(name = "user_type")
    private int userType;

    private String email;

    @JSONField(name = "is_email_active")
    private String isEmailActive;

    private String telephone;

    @JSONField(name = "is_tel_active")
    private String isTelActive;

    /**
     * The key is identify_idcard while the next field's key is identity_type; each annotation must
     * match the server spelling exactly or the field stays unset.
     */
    @JSONField(name = "identify_idcard")
    private String identifyIdcard;

    @JSONField(name = "identity_type")
    private int identityType;

    public String getEmail() {
        return email;
    }

    public String getIdentifyIdcard() {
        return identifyIdcard;
    }

    public int getIdentityType() {
        return identityType;
    }

    public String getIsActive() {
        return isActive;
    }

    public String getIsEmailActive() {
        return isEmailActive;
    }

    public String getIsTelActive() {
        return isTelActive;
    }

    public String getTelephone() {
        return telephone;
    }

    public int getUserType() {
        return userType;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setIdentifyIdcard(String identifyIdcard) {
        this.identifyIdcard = identifyIdcard;
    }

    public void setIdentityType(int identityType) {
        this.identityType = identityType;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public void setIsEmailActive(String isEmailActive) {
        this.isEmailActive = isEmailActive;
    }

    public void setIsTelActive(String isTelActive) {
        this.isTelActive = isTelActive;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * Returns true only for the exact string "t"; null, empty or any other text, including "T" or
     * "true", gives false.
     */
    private boolean isActive(String isStr) {
        return CommonUtils.isNotEmptyText(isStr) && isStr.equals("t");
    }
}
