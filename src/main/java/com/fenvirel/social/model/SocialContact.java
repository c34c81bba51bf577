/*
 * Bean for one friend's profile, bound from JSON by fastjson. It holds names with their pinyin
 * forms, location, contact details, VIP values, remaining edit counts and several reserve slots.
 * Most fields bind by their own names; the annotated ones read other JSON keys, such as "id" into
 * userId and "state_say" into signature. getSimpleUser builds a SimpleUser from the id, nickname
 * and head icon for code that needs the smaller user type. When a key is absent, sex stays at 2
 * and over_ride at 1, other primitives read 0 and boxed fields read null.
 */
package com.fenvirel.social.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.model.SimpleUser;

import java.io.Serializable;

/**
 * 好友
 */
public class SocialContact implements Serializable{
	private String birthday;
	private String city;
	private String code;
	private String country;
	private String email;
	private String nicknamePinyin;
	private String nicknamePy;
	private String province;
	private String realname;
	private String realnamePinyin;
	private String realnamePy;
	private String remarkPinyin;
	private String remarkPy;
	private String tag1;
	private String tag2;
	private String tag3;
	private String telephone;
	/**
	 * The boxed fields, such as type, flag, groupId, updateTime and the reserve slots, read null
	 * when their key is missing, while the int and long fields read 0.
	 */
	private Integer type;

	/**
	 * Bound from the JSON key "a_remain_times", not from the field name.
	 */
	@JSONField(name = "a_remain_times")
	private int ageModifyLeft; // 年龄可修改的次数

	private String dynamic_data;

	private String dynamic_data_1;

	private Integer flag;

	/**
	 * Bound from "s_remain_times". Like ageModifyLeft, it reads 0 when the key is missing.
	 */
	@JSONField(name = "s_remain_times")
	private int genderModifyLeft;// 性别修改的次数

	private Long groupId;

	private String headIcon; // friend head

	private int hide_phone; // 是否隐藏手机号码

	private String nickname;

	private String remark; // 昵称备注
	private Integer reserve1;
	private Integer reserve2;
	private Long reserve3;
	private Long reserve4;
	private String reserve5;
	private String reserve6;

	/**
	 * Starts at 2, so a contact parsed without a sex key reports 2 rather than 0.
	 */
	private int sex = 2;

	/**
	 * Bound from the JSON key "state_say".
	 */
	@JSONField(name = "state_say")
	private String signature;

	private Long updateTime;

	/**
	 * Bound from "id". getSimpleUser copies this into the SimpleUser's user id.
	 */
	@JSONField(name = "id")
	private long userId; // friend id

	private int user_type;
	private int vip;

	/**
	 * vipState and vipSynchState bind from "vip_state" and "vip_synch_state". They are separate
	 * from the int fields vip and vip_synch, which bind by their own names.
	 */
	@JSONField(name = "vip_state")
	private long vipState;

	@JSONField(name = "vip_synch_state")
	private long vipSynchState;

	private int vip_synch;

	/**
	 * Bound from "override" and starts at 1, so a missing key reads 1.
	 */
	@JSONField(name = "override")
	private int over_ride = 1;
	private long register_time;

	public int getAgeModifyLeft() {
		return ageModifyLeft;
	}
	public String getBirthday() {
		return birthday;
	}
	public String getCity() {
		return city;
	}
	public String getCode() {
		return code;
	}
	public String getCountry() {
		return country;
	}
	public String getDynamic_data() {
		return dynamic_data;
	}
	public String getDynamic_data_1() {
		return dynamic_data_1;
	}
	public String getEmail() {
		return email;
	}
	public Integer getFlag() {
		return flag;
	}
	public int getGenderModifyLeft() {
		return genderModifyLeft;
	}
	public Long getGroupId() {
		return groupId;
	}
	public String getHeadIcon() {
		return headIcon;
	}
	public int getHide_phone() {
		return hide_phone;
	}
	public String getNickname() {
		return nickname;
	}
	public String getNicknamePinyin() {
		return nicknamePinyin;
	}
	public String getNicknamePy() {
		return nicknamePy;
	}
	public int getOver_ride() {
		return over_ride;
	}
	public String getProvince() {
		return province;
	}
	public String getRealname() {
		return realname;
	}
	public String getRealnamePinyin() {
		return realnamePinyin;
	}
	public String getRealnamePy() {
		return realnamePy;
	}
	public long getRegister_time() {
		return register_time;
	}
	public String getRemark() {
		return remark;
	}
	public String getRemarkPinyin() {
		return remarkPinyin;
	}
	public String getRemarkPy() {
		return remarkPy;
	}
	public Integer getReserve1() {
		return reserve1;
	}
	public Integer getReserve2() {
		return reserve2;
	}
	public Long getReserve3() {
		return reserve3;
	}
	public Long getReserve4() {
		return reserve4;
	}
	public String getReserve5() {
		return reserve5;
	}
	public String getReserve6() {
		return reserve6;
	}
	public int getSex() {
		return sex;
	}
	public String getSignature() {
		return signature;
	}
	/**
	 * Builds a new SimpleUser on each call holding only three values: userId as user id, nickname
	 * as user name and headIcon as avatar URL. Remark, realname and the other profile fields are
	 * not passed on.
	 */
	public SimpleUser getSimpleUser() {
		SimpleUser su = new SimpleUser();
		su.setUserId(userId);
		su.setUserName(nickname);
		su.setAvatarUrl(headIcon);
		return su;
	}
	public String getTag1() {
		return tag1;
	}
	public String getTag2() {
		return tag2;
	}
	public String getTag3() {
		return tag3;
	}
	public String getTelephone() {
		return telephone;
	}
	/**
	 * Returns the boxed value, so unboxing it to int throws NullPointerException if type was never
	 * set.
	 */
	public Integer getType() {
		return type;
	}
	/**
	 * Also boxed, so it is null until an update time is parsed or set.
	 */
	public Long getUpdateTime() {
		return updateTime;
	}
	public long getUserId() {
		return userId;
	}
	public int getUser_type() {
		return user_type;
	}
	public int getVip() {
		return vip;
	}
	public long getVipState() {
		return vipState;
	}
	public long getVipSynchState() {
		return vipSynchState;
	}
	public int getVip_synch() {
		return vip_synch;
	}
	public void setAgeModifyLeft(int ageModifyLeft) {
		this.ageModifyLeft = ageModifyLeft;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public void setDynamic_data(String dynamic_data) {
		this.dynamic_data = dynamic_data;
	}
	public void setDynamic_data_1(String dynamic_data_1) {
		this.dynamic_data_1 = dynamic_data_1;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setFlag(Integer flag) {
        this.flag = flag;
    }
	public void setGenderModifyLeft(int genderModifyLeft) {
		this.genderModifyLeft = genderModifyLeft;
	}
	/**
	 * Accepts null, which clears the group id.
	 */
	public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }
	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}
	public void setHide_phone(int hide_phone) {
		this.hide_phone = hide_phone;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public void setNicknamePinyin(String nicknamePinyin) {
		this.nicknamePinyin = nicknamePinyin;
	}
	public void setNicknamePy(String nicknamePy) {
		this.nicknamePy = nicknamePy;
	}
	public void setOver_ride(int over_ride) {
		this.over_ride = over_ride;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public void setRealnamePinyin(String realnamePinyin) {
		this.realnamePinyin = realnamePinyin;
	}
	public void setRealnamePy(String realnamePy) {
		this.realnamePy = realnamePy;
	}
	public void setRegister_time(long register_time) {
		this.register_time = register_time;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setRemarkPinyin(String remarkPinyin) {
		this.remarkPinyin = remarkPinyin;
	}
	public void setRemarkPy(String remarkPy) {
		this.remarkPy = remarkPy;
	}
	public void setReserve1(Integer reserve1) {
		this.reserve1 = reserve1;
	}
	public void setReserve2(Integer reserve2) {
		this.reserve2 = reserve2;
	}
	public void setReserve3(Long reserve3) {
		this.reserve3 = reserve3;
	}
	public void setReserve4(Long reserve4) {
		this.reserve4 = reserve4;
	}
	public void setReserve5(String reserve5) {
		this.reserve5 = reserve5;
	}
	public void setReserve6(String reserve6) {
		this.reserve6 = reserve6;
	}
	/**
	 * Replaces the default of 2.
	 */
	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}
	public void setTag1(String tag1) {
		this.tag1 = tag1;
	}
	public void setTag2(String tag2) {
		this.tag2 = tag2;
	}
	public void setTag3(String tag3) {
		this.tag3 = tag3;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * Sets the id that getSimpleUser reads. fastjson reaches it through the "id" key on the field.
	 */
	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setUser_type(int user_type) {
		this.user_type = user_type;
	}
	public void setVip(int vip) {
		this.vip = vip;
	}

	public void setVipState(long vipState) {
		this.vipState = vipState;
	}
	public void setVipSynchState(long vipSynchState) {
		this.vipSynchState = vipSynchState;
	}
	/**
	 * vip_synch is an int bound by its own name, separate from the long vipSynchState.
	 */
	public void setVip_synch(int vip_synch) {
		this.vip_synch = vip_synch;
	}

}
