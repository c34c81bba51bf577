/*
 * Holds an anchor profile parsed by fastjson. JSONField annotations map the reply's keys onto
 * differently named fields, and nested rule objects are read from synch_rule, order_rule and
 * time_rule. gainExistPrice reads only those three rule fields to report whether any of them is
 * set. The other members are plain accessors, and toString prints every field.
 */
package com.fenvirel.screenwall.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class SSAnchorInfoModel {

    /**
     * The JSON key "id" lands in anchorId, not in a field named id, so the profile's id is read
     * through getAnchorId.
     */
    @JSONField(name = "id")
    private long anchorId;
    @JSONField(name = "user_id")
    private long userId;
    /**
     * The keys "username" and "avatar" fill userName and portrait. The annotation carries the JSON
     * name, so renaming either field keeps the mapping.
     */
    @JSONField(name = "username")
    private String userName;
    private String tag1;
    private String tag2;
    private String tag3;
    private int fans;
    private int likes;
    private int followings;
    /**
     * synch_num and content_num fill synchs and contents. Both are int counts and default to 0
     * when the key is missing.
     */
    @JSONField(name = "synch_num")
    private int synchs;
    private int age;
    private String location;
    private int gender;
    private String background;
    @JSONField(name = "content_num")
    private int contents;
    private String description;
    @JSONField(name = "avatar")
    private String portrait;
    /**
     * id_auth, validTime, time and user_type carry no annotation, so their JSON keys are the names
     * as spelled, including the camel-case "validTime".
     */
    private int id_auth;
    private long validTime;
    private long time;
    private int user_type;
    /**
     * is_follow and is_mutual are stored as whatever int the reply sends; nothing here maps them
     * to true or false.
     */
    @JSONField(name = "is_follow")
    private int isFollow;
    @JSONField(name = "is_mutual")
    private int isMutual;

    /**
     * rule and the two lists are nested objects parsed by fastjson. Any of them may be null when
     * the reply omits the key, which gainExistPrice guards against.
     */
    @JSONField(name = "synch_rule")
    private SSWallRuleModel rule;
    @JSONField(name = "order_rule")
    private ArrayList<ChatRuleModel> orderRule;
    @JSONField(name = "time_rule")
    private ArrayList<ChatRuleModel> timeRule;
    @JSONField(name = "anchor_type")
    private int anchorType;
    /**
     * v_url and v_duration fill voiceUrl and voiceDuration. The duration is a long with no unit
     * check.
     */
    @JSONField(name = "v_url")
    private String voiceUrl;
    @JSONField(name = "v_duration")
    private long voiceDuration;
    @JSONField(name = "set_hide")
    private int setHide;
    @JSONField(name = "hide_vip_log")
    private int hideVipLog;

    /**
     * service_type, fc_switch and fc_price are plain ints kept as sent; nothing here links fcPrice
     * to fcSwitch.
     */
    @JSONField(name = "service_type")
    private int serviceType;
    @JSONField(name = "fc_switch")
    private int fcSwitch;
    @JSONField(name = "fc_price")
    private int fcPrice;



    /**
     * Returns true as soon as one check passes, in this order: a non-empty orderRule, a synch rule
     * whose type is 3 with a positive renew price, then a non-empty timeRule. Each null test comes
     * first, so a missing key gives false for that check instead of a NullPointerException.
     * Example: orderRule null, a rule of type 3 with renew price 0, and a timeRule holding one
     * entry give false, false, true, so the result is true. The name does not start with get or
     * is, so fastjson does not treat it as a property.
     */
    public boolean gainExistPrice() {
        if (orderRule != null && orderRule.size() > 0) {
            return true;
        }
        // The type is checked before the price, and both only after rule is known to be non-null.
        // A type other than 3 skips this check whatever the price.
        if (rule != null && rule.getType() == 3 && rule.getRenewPrice() > 0) {
            return true;
        }
        if (timeRule != null && timeRule.size() > 0) {
            return true;
        }

        // Reached only when all three checks fail, including when every rule field is null or
        // empty.
        return false;
    }

    public int getSetHide() {
        return setHide;
    }

    public void setSetHide(int setHide) {
        this.setHide = setHide;
    }

    public int getHideVipLog() {
        return hideVipLog;
    }

    public void setHideVipLog(int hideVipLog) {
        this.hideVipLog = hideVipLog;
    }

    public int getAnchorType() {
        return anchorType;
    }

    public void setAnchorType(int anchorType) {
        this.anchorType = anchorType;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public long getVoiceDuration() {
        return voiceDuration;
    }

    public void setVoiceDuration(long voiceDuration) {
        this.voiceDuration = voiceDuration;
    }

    public SSWallRuleModel getRule() {
        return rule;
    }

    /**
     * The rule and list accessors hand out and store the same object references. Editing a
     * returned list or rule therefore changes what gainExistPrice sees.
     */
    public ArrayList<ChatRuleModel> getOrderRule() {
        return orderRule;
    }

    public void setOrderRule(ArrayList<ChatRuleModel> orderRule) {
        this.orderRule = orderRule;
    }

    public ArrayList<ChatRuleModel> getTimeRule() {
        return timeRule;
    }

    public void setTimeRule(ArrayList<ChatRuleModel> timeRule) {
        this.timeRule = timeRule;
    }

    public void setRule(SSWallRuleModel rule) {
        this.rule = rule;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public int getFcSwitch() {
        return fcSwitch;
    }

    public void setFcSwitch(int fcSwitch) {
        this.fcSwitch = fcSwitch;
    }

    public int getFcPrice() {
        return fcPrice;
    }

    public void setFcPrice(int fcPrice) {
        this.fcPrice = fcPrice;
    }

    public long getAnchorId() {
        return anchorId;
    }

    public void setAnchorId(long anchorId) {
        this.anchorId = anchorId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public int getFans() {
        return fans;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getFollowings() {
        return followings;
    }

    public void setFollowings(int followings) {
        this.followings = followings;
    }

    public int getSynchs() {
        return synchs;
    }

    public void setSynchs(int synchs) {
        this.synchs = synchs;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }

    public int getIsMutual() {
        return isMutual;
    }

    public void setIsMutual(int isMutual) {
        this.isMutual = isMutual;
    }

    public long getValidTime() {
        return validTime;
    }

    public void setValidTime(long validTime) {
        this.validTime = validTime;
    }

    public String getTag1() {
        return tag1;
    }

    public void setTag1(String tag1) {
        this.tag1 = tag1;
    }

    public String getTag2() {
        return tag2;
    }

    public void setTag2(String tag2) {
        this.tag2 = tag2;
    }

    public String getTag3() {
        return tag3;
    }

    public void setTag3(String tag3) {
        this.tag3 = tag3;
    }

    public int getContents() {
        return contents;
    }

    public void setContents(int contents) {
        this.contents = contents;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getId_auth() {
        return id_auth;
    }

    public void setId_auth(int id_auth) {
        this.id_auth = id_auth;
    }

    public int getUser_type() {
        return user_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    /**
     * Rule and lists print through their own toString, and null objects print as "null" rather
     * than failing.
     */
    @Override
    public String toString() {
        return "SSAnchorInfoModel{" +
                "anchorId=" + anchorId +
                ", userId=" + userId +
                ", userName='" + userName + '\'' +
                ", portrait='" + portrait + '\'' +
                ", fans=" + fans +
                ", likes=" + likes +
                ", followings=" + followings +
                ", synchs=" + synchs +
                ", contents=" + contents +
                ", description='" + description + '\'' +
                ", background='" + background + '\'' +
                ", location='" + location + '\'' +
                ", gender=" + gender +
                ", age=" + age +
                ", isFollow=" + isFollow +
                ", isMutual=" + isMutual +
                ", validTime=" + validTime +
                ", tag1='" + tag1 + '\'' +
                ", tag2='" + tag2 + '\'' +
                ", tag3='" + tag3 + '\'' +
                ", anchorType=" + anchorType +
                ", voiceUrl='" + voiceUrl + '\'' +
                ", voiceDuration=" + voiceDuration +
                ", setHide=" + setHide +
                ", hideVipLog=" + hideVipLog +
                ", rule=" + rule +
                ", orderRule=" + orderRule +
                ", timeRule=" + timeRule +
                ", serviceType=" + serviceType +
                ", fcSwitch=" + fcSwitch +
                ", fcPrice=" + fcPrice +
                ", id_auth=" + id_auth +
                ", time=" + time +
                ", user_type=" + user_type +
                '}';
    }

}
