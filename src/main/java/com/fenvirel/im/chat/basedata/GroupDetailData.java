/*
 * Describes one friend group (name, position, id and members) and converts it into database rows:
 * gainContacts yields one Contact per member, and gainFriendGroup yields one FriendGroup. Members
 * arrive as a list of maps from user id to FriData, so one list entry may hold several users.
 */
package com.fenvirel.im.chat.basedata;

import com.fenvirel.im.table.Contact;
import com.fenvirel.im.table.FriendGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupDetailData {

	/**
	 * Stays "name" until setGroup_name replaces it.
	 */
	private String group_name = "name";
	private List<Map<Long, FriData>> group_member;
	private long group_id;
	private int position;
	
	public List<Contact> gainContacts(){
		List<Contact> contacts = new ArrayList<Contact>();
		if(group_member == null || group_member.isEmpty()){
			return contacts;
		}
		Contact bean;
		FriData cc;
		for (int i = 0; i < group_member.size(); i++) {
			Set<Long> set = group_member.get(i).keySet();
			if(set == null){
				continue;
			}
			for(Long key : set){
				// Non-positive ids are skipped, so a map {0: a, 7: b} yields a single Contact, for
				// user 7.
				if(key <= 0){
					continue;
				}
				cc = group_member.get(i).get(key);
				bean = new Contact();
				// The Contact's user id comes from the map key, not from FriData's own id field,
				// and every Contact gets this group's id.
				bean.setUserId(key);
				bean.setNickname(cc.getUsername());
				bean.updateNickPingYin(cc.getUsername());
				bean.setHeadicon(cc.getHeadicon());
				bean.setGroupId(getGroup_id());
				bean.setUpdateTime(System.currentTimeMillis());
				bean.setRemark(cc.getRemark());
				bean.updateRemarkPingYin(cc.getRemark());
				bean.setType(0);
				bean.setFlag(1);
				bean.setReserve3(cc.getTime());
				contacts.add(bean);
			}
		}
		return contacts;
	}
	
	public FriendGroup gainFriendGroup(){
		FriendGroup bean = new FriendGroup();
		bean.setGroupId(getGroup_id());
		bean.setGroupName(getGroup_name());
		bean.setPosition(getPosition());
		bean.setUpdateTime(System.currentTimeMillis());
		if(group_member != null){
			// Counts the maps in the list, not the keys inside them: two maps holding three users
			// in total give 2. If group_member is null, the count is left unset.
			bean.setMemberNums(group_member.size());
		}
		return bean;
	}
	
	
	public long getGroup_id() {
		return group_id;
	}

	public List<Map<Long, FriData>> getGroup_member() {
		return group_member;
	}

	public String getGroup_name() {
		return group_name;
	}

	public int getPosition() {
		return position;
	}

	public void setGroup_id(long group_id) {
		this.group_id = group_id;
	}

	public void setGroup_member(List<Map<Long, FriData>> group_member) {
		this.group_member = group_member;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public void setPosition(int position) {
		this.position = position;
	}


	
}
