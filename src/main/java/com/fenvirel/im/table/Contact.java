/*
 * Represents one contact (friend, group member or stranger) as profile fields plus the AbsContact
 * behaviour the chat layer calls. The allot methods write incoming data into fields. The gain
 * methods derive what is shown: a display name that prefers the remark over the nickname, and a
 * one-letter index header taken from the first character of the matching abbreviation field. Those
 * abbreviation and full pinyin fields come from the constructor and setters or from the
 * update...PingYin methods, so the header is "#" until one of these fills the field for the name
 * in use.
 */
package com.fenvirel.im.table;

import crypto.RoomIdFetcher;

import android.content.Intent;

import app.util2.CommonUtils;

import com.fenvirel.im.chat.AbsContact;
import com.fenvirel.im.chat.BaseUser;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.model.SimpleUser;
import com.fenvirel.synchfun.R;

public class Contact extends AbsContact {
	public static final int TYPE_TROOP = 1;// 群
	public static final int TYPE_STRANGER = 2;// 陌生人
	/**
	 * TYPE and FLAG number the same kinds differently: a friend is TYPE_FRI 0 but FLAG_USER 1, and
	 * a group is TYPE_TROOP 1 but FLAG_TROOP 2. A type value must never be tested against a FLAG
	 * constant.
	 */
	public static final int TYPE_FRI = 0;// 好友
	public static final int TYPE_DELETE = 3;// 删除好友
	public static final int TYPE_OFFICIAL_NUMBER = 4;// 官方号码
	public static final int FLAG_USER = 1;// 好友
	public static final int FLAG_TROOP = 2;// 群
	public static final int FLAG_STRANGER = 3;// 陌生人
	public static final int TEMP_FLAG_ADD = 1;
	public static final int TEMP_FLAG_DELETE = 2;
	public static final int TEMP_FLAG_NORMAL = 0;
	private Long id;
	/**
	 * These fields are primitives while their getters return wrappers, so those getters never
	 * return null. A fresh Contact reports 0 for userId, type, flag, groupId, updateTime and the
	 * numeric reserves.
	 */
	private long userId;
	private String nickname;
	private String remark;
	private String email;
	private String telephone;
	private String headicon;
	private String signature;
	private String country;
	private String province;
	private String city;
	private String sex;
	private String birthday;
	private String realname;
	private int type;
	private int flag;
	private long groupId;
	private String nicknamePinyin;
	private String nicknamePy;
	private String remarkPinyin;
	private String remarkPy;
	private String realnamePinyin;
	private String realnamePy;
	private long updateTime;
	private int reserve1;
	private int reserve2;
	private long reserve3;
	private long reserve4;
	private String reserve5;
	private String reserve6;

	public Contact() {
	}

	public Contact(Long id) {
		this.id = id;
	}

	public Contact(Long id, Long userId, String nickname, String remark,
				   String email, String telephone, String headicon, String signature,
				   String country, String province, String city, String sex,
				   String birthday, String realname, Integer type, Integer flag,
				   Long groupId, String nicknamePinyin, String nicknamePy,
				   String remarkPinyin, String remarkPy, String realnamePinyin,
				   String realnamePy, Long updateTime, Integer reserve1, Integer reserve2,
				   Long reserve3, Long reserve4, String reserve5, String reserve6) {
		// userId, type, flag, groupId, updateTime and reserve1 to reserve4 unbox into primitive
		// fields, so null for any of them throws NullPointerException.
		this.id = id;
		this.userId = userId;
		this.nickname = nickname;
		this.remark = remark;
		this.email = email;
		this.telephone = telephone;
		this.headicon = headicon;
		this.signature = signature;
		this.country = country;
		this.province = province;
		this.city = city;
		this.sex = sex;
		this.birthday = birthday;
		this.realname = realname;
		this.type = type;
		this.flag = flag;
		this.groupId = groupId;
		this.nicknamePinyin = nicknamePinyin;
		this.nicknamePy = nicknamePy;
		this.remarkPinyin = remarkPinyin;
		this.remarkPy = remarkPy;
		this.realnamePinyin = realnamePinyin;
		this.realnamePy = realnamePy;
		this.updateTime = updateTime;
		this.reserve1 = reserve1;
		this.reserve2 = reserve2;
		this.reserve3 = reserve3;
		this.reserve4 = reserve4;
		this.reserve5 = reserve5;
		this.reserve6 = reserve6;
	}

	@Override
	public void allotAvatar(String avatar) {
		this.setHeadicon(avatar);
	}

	@Override
	public void allotId(long userId) {
		this.setUserId(userId);
	}

	@Override
	public void allotName(String name) {
		// Recomputing the remark pinyin here lets gainHeader see the new name at once. With null,
		// the remark is cleared but the old remark pinyin fields remain, and gainHeader falls back
		// to nicknamePy because the remark is now null.
		this.setRemark(name);
		updateRemarkPingYin(name);
	}

	@Override
	public String gainAvatar() {
		return this.getHeadicon();
	}

	public BaseUser gainBaseUser() {
		return new BaseUser(0, getUserId(), this.gainDisplayName(),
				getHeadicon(), this.gainHeader());
	}

	@Override
	public Intent gainBroadCastIntent() {
		// The action is read from SlothChat at call time. The extras carry the user id as a long
		// under "id" and the fixed int 9060 under "type".
		Intent intent = new Intent(
				SlothChat.getInstance().getContactUpdateBroAction());
		intent.putExtra("id", getUserId());
		intent.putExtra("type", 9060);
		return intent;
	}

	/**
	 * 显示名称
	 */
	public String gainDisplayName() {
		// Takes the first non-empty of remark, then nickname, and otherwise a string resource from
		// the app context. For example, remark "" and nickname "Li" give "Li".
		if(getRemark() !=null && getRemark().length() >0){
			return getRemark();
		} else if(getNickname() != null && getNickname().length() >0){
			return getNickname();
		} else {
			return SlothChat.getInstance().getAppContext().getString(R.string.yp);
		}
	}

	@Override
	public String gainHeader() {
		// The source follows gainDisplayName's choice: a non-empty remark uses remarkPy, otherwise
		// nicknamePy is used, with no switch to nicknamePy when remarkPy is empty. Only an
		// uppercase ASCII first letter is kept: "ZS" gives "Z", while "zs", "3x", null or "" give
		// "#". Any exception is printed and also ends in "#".
		if(getRemark() != null && getRemark().length() >0) {
			try {
				if (CommonUtils.isNotEmptyText(this.getRemarkPy())) {
					char ch = this.getRemarkPy().charAt(0);
					if (ch >= 'A' && ch <= 'Z') {
						return String.valueOf(ch);
					} else {
						return "#";
					}
				} else {
					return "#";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			try {
				if (CommonUtils.isNotEmptyText(this.getNicknamePy())) {
					char ch = this.getNicknamePy().charAt(0);
					if (ch >= 'A' && ch <= 'Z') {
						return String.valueOf(ch);
					} else {
						return "#";
					}
				} else {
					return "#";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "#";
	}

	@Override
	public long gainId() {
		return this.getUserId();
	}

	@Override
	public String gainName() {
		return this.gainDisplayName();
	}

	/**
	 * 获取群成员聊天单元入口参数
	 */
	public BaseUser gainTroopBaseUser(){
		// Takes the name from the remark-aware gainDisplayName but the index letter from the
		// nickname-only gainTroopHeader.
		return new BaseUser(0, getUserId(), this.gainDisplayName(),
				getHeadicon(), this.gainTroopHeader());
	}

	/**
	 * 群聊中显示名称
	 */
	public String gainTroopDisplayName() {
		// Unlike gainDisplayName, this ignores the remark entirely.
		if(getNickname() != null && getNickname().length() >0){
			return getNickname();
		} else {
			return SlothChat.getInstance().getAppContext().getString(R.string.yp);
		}
	}

	/**
	 * 群聊中的拼音
	 */
	public String gainTroopHeader() {
		// Same letter rule as gainHeader but always from nicknamePy: "WW" gives "W", and a missing
		// or lowercase abbreviation gives "#".
		if(CommonUtils.isNotEmptyText(this.getNicknamePy())) {
			try {
				char ch = this.getNicknamePy().charAt(0);
				if (ch >= 'A' && ch <= 'Z') {
					return String.valueOf(ch);
				} else {
					return "#";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return  "#";
	}

	@Override
	public int gainType() {
		// Returns the constant 0, equal to TYPE_FRI, whatever the type field holds.
		return 0;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public String getEmail() {
		return email;
	}

	public Integer getFlag() {
		return flag;
	}

	public Long getGroupId() {
		return groupId;
	}

	public String getHeadicon() {
		return headicon;
	}

	public Long getId() {
		return id;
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

	public String getSex() {
		return sex;
	}

	public String getSignature() {
		return signature;
	}
	public SimpleUser getSimpleUser(){
		// Copies the user id, nickname and avatar only; the remark is left out, so this name can
		// differ from gainDisplayName.
		SimpleUser user = new SimpleUser();
		user.setUserId(userId);
		user.setUserName(nickname);
		user.setAvatarUrl(headicon);
		return user;
	}

	public String getTelephone() {
		return telephone;
	}

	public Integer getType() {
		return type;
	}


	public Long getUpdateTime() {
		return updateTime;
	}

	public long getUserId() {
		return userId;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFlag(Integer flag) {
		this.flag = flag;
	}

	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}

	public void setHeadicon(String headicon) {
		this.headicon = headicon;
	}

	public void setId(Long id) {
		this.id = id;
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

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setSignature(String signature) {
		this.signature = signature;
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

	public void setUserId(Long userId) {
		this.userId = userId;
	}
	
	public void updateNickPingYin(String name) {
		// A null name leaves both nickname pinyin fields unchanged. Otherwise the toPinyinAbbr
		// result goes to nicknamePy, which gainHeader and gainTroopHeader read, and the toPinyin
		// result goes to nicknamePinyin.
		if (null != name) {
			String nickPy=RoomIdFetcher.toPinyinAbbr(name);
			String nicknamePinyin=RoomIdFetcher.toPinyin(name);
			this.setNicknamePy(nickPy);
			this.setNicknamePinyin(nicknamePinyin);
		}
	}


	public void updateRemarkPingYin(String remarkName) {
		if (null != remarkName) {
			String remarkPy=RoomIdFetcher.toPinyinAbbr(remarkName);
			String remarkPinyin=RoomIdFetcher.toPinyin(remarkName);
			this.setRemarkPy(remarkPy);
			this.setRemarkPinyin(remarkPinyin);
		}
	}

	public void updateRealNamePingYin(String name) {
		// Same pattern for the realname pair, with null leaving both fields unchanged.
		if (null != name) {
			String realNamePy=RoomIdFetcher.toPinyinAbbr(name);
			String realnamePinyin=RoomIdFetcher.toPinyin(name);
			this.setRealnamePy(realNamePy);
			this.setRealnamePinyin(realnamePinyin);
		}
	}
}
