/*
 * Holds a troop's full detail with its member list and writes it to the local database in one
 * call, insertToDb. That call builds a Troop row, one Contact and one TroopMember per valid
 * member, and a map from id to name. It then stores the troop, opens a conversation for it, and
 * stores the members and contacts, in that order. The troop's headicon is joined from member
 * headicons; troop_headicon goes into a reserve slot instead.
 */
package com.fenvirel.im.chat.basedata;

import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.table.Contact;
import com.fenvirel.im.table.Troop;
import com.fenvirel.im.table.TroopMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util2.CommonUtils;

public class TroopMembersDetailData {
	

    private int  troop_version_id;
    private int  troop_max;
    private long troop_id;
    private long leader_id;
    private String  troop_headicon;
    private String  troop_name;
    private int  troop_member_count;
    private String  troop_intro;
    private int  troop_circle_state;
    private List<TroopContact> troop_member;
    private int troop_type;
    /**
     * User ids of the troop's managers; when this is null or empty, insertToDb leaves the Troop's
     * manager fields untouched.
     */
    private ArrayList<Long> manager;
	
	
	public void setTroop_id(long troop_id) {
		this.troop_id = troop_id;
	}
	/**
	 * Unboxes tid, so passing null throws a NullPointerException.
	 */
	public void setTroop_id(Long tid) {
		this.troop_id = tid;
	}
	
	public long getLeader_id() {
		return leader_id;
	}
	public ArrayList<Long> getManager() {
		return manager;
	}
	public int getTroop_circle_state() {
		return troop_circle_state;
	}
	public String getTroop_headicon() {
		return troop_headicon;
	}
	public long getTroop_id() {
		return troop_id;
	}
	public String getTroop_intro() {
		return troop_intro;
	}
	public int getTroop_max() {
		return troop_max;
	}
	public List<TroopContact> getTroop_member() {
		return troop_member;
	}
	public int getTroop_member_count() {
		return troop_member_count;
	}
	public String getTroop_name() {
		return troop_name;
	}
	public int getTroop_type() {
		return troop_type;
	}
	public int getTroop_version_id() {
		return troop_version_id;
	}
	
	public void insertToDb(){
		// Writes nothing when troop_id or leader_id is not positive, or when the member list is
		// null or empty.
		if(troop_id <= 0 || leader_id <= 0){
			return;
		}
		if(troop_member == null || troop_member.isEmpty()){
			return;
		}
		Troop bean = new Troop();
		bean.setTroopId(troop_id);
		bean.setType(troop_type);
		bean.setOpenCircle(troop_circle_state);
		bean.setTroopName(troop_name);
		bean.setTroopIntro(troop_intro);
		bean.setLeaderId(leader_id);
		bean.setReserve1(troop_version_id);
		bean.setReserve3(troop_headicon);
		bean.setUpdateTime(System.currentTimeMillis());
		if(manager != null && !manager.isEmpty()){
			// The ids are allotted first, because gainTroopManagerIdsStr is read back from the
			// same bean.
			bean.allotManagerIds(manager);
			bean.setManagerId(bean.gainTroopManagerIdsStr());
		}
		ArrayList<Contact> contacts = new ArrayList<Contact>();
		List<TroopMember> troopMembers = new ArrayList<TroopMember>();
		HashMap<Long, String> members = new HashMap<Long, String>();
		Contact aa;
		TroopMember cc;
		int numm = 0;
		String temStr = null;
		TroopContact cb;
		for (int i = 0; i < troop_member.size(); i++) {
			if(troop_member.get(i) == null){
				continue;
			}
			cb = troop_member.get(i);
			// An entry with a non-positive user id produces no Contact, no TroopMember and no map
			// entry.
			if(cb == null || cb.getUserId() <= 0){
				continue;
			}
			aa = new Contact();
			aa.setUserId(cb.getUserId());
			aa.setNickname(cb.getNickname());
			aa.updateNickPingYin(cb.getNickname());
			aa.setHeadicon(cb.getHeadicon());
			// Uses type 1 here, whereas FriendBaseData and GroupDetailData use type 0 for the
			// Contacts they build.
			aa.setType(1);
			aa.setFlag(1);
			aa.setUpdateTime(System.currentTimeMillis());
			contacts.add(aa);
			cc = new TroopMember();
			cc.setMemberId(cb.getUserId());
			cc.setTroopId(troop_id);
			cc.setTroopNickname(cb.getTroop_nickname());
			troopMembers.add(cc);
			// Only the first occurrence of a user id enters the map, but contacts and troopMembers
			// still get one entry per occurrence. A member with an empty nickname is stored under
			// a fixed placeholder name.
			if(members.containsKey(cb.getUserId()) == false){
				members.put(cb.getUserId(),
						CommonUtils.isNotEmptyText(cb.getNickname()) == true ? cb.getNickname() : "无名");
			}
			// the troop's headicon joins the headicons of up to five members
			if(numm < 5 && cb.getHeadicon() != null && cb.getHeadicon().length() > 0){
				// Example: headicons "a", "" and "b" give "a" + separator + "b" with numm at 2;
				// the empty one neither counts nor joins.
				if(numm == 0){
					temStr = cb.getHeadicon();
				}else{
					temStr += ChatConfig.GLOBAL_SEPATATOR + cb.getHeadicon();
				}
				numm++;
			}
		}
		// If no member has a headicon, temStr stays null and the Troop keeps the headicon it was
		// built with.
		if(temStr != null){
			bean.setHeadicon(temStr);
		}
		// allotMembers must run before the member id and nickname strings are read back from the
		// bean.
		bean.allotMembers(members);
		bean.setMemberId(bean.gainMemberIds());
		bean.setMemberNickname(bean.gainMemberNickNames());
		// The conversation is created from the same bean right after the troop row is stored,
		// before the member and contact rows exist.
		ImDbOpera.getInstance().insertOneTroop(bean);
		ManagerConversation.getInstance().createNewConversation(bean);
		ImDbOpera.getInstance().insertOneTroopMembers(troopMembers);
		ImDbOpera.getInstance().insertTroopContact(contacts);
	}
	
	
	public void setLeader_id(long leader_id) {
		this.leader_id = leader_id;
	}
	public void setManager(ArrayList<Long> manager) {
		this.manager = manager;
	}
	public void setTroop_circle_state(int troop_circle_state) {
		this.troop_circle_state = troop_circle_state;
	}
	public void setTroop_headicon(String troop_headicon) {
		this.troop_headicon = troop_headicon;
	}
	public void setTroop_intro(String troop_intro) {
		this.troop_intro = troop_intro;
	}
	public void setTroop_max(int troop_max) {
		this.troop_max = troop_max;
	}
	public void setTroop_member(List<TroopContact> troop_member) {
		this.troop_member = troop_member;
	}
	public void setTroop_member_count(int troop_member_count) {
		this.troop_member_count = troop_member_count;
	}
	public void setTroop_name(String troop_name) {
		this.troop_name = troop_name;
	}
	public void setTroop_type(int troop_type) {
		this.troop_type = troop_type;
	}
	public void setTroop_version_id(int troop_version_id) {
		this.troop_version_id = troop_version_id;
	}
	
	
	
	/**
	 * Plain holder for one member's id, name, headicon and in-troop nickname, visible only inside
	 * this class.
	 */
	private static class TroopMemberData{
	    private long   userId;
	    private String  user_name;
	    private String  user_headicon;
	    private String  troop_nickname;

		public TroopMemberData() {
			super();
		}

		public String getTroop_nickname() {
			return troop_nickname;
		}

		public long getUserId() {
			return userId;
		}

		public String getUser_headicon() {
			return user_headicon;
		}

		public String getUser_name() {
			return user_name;
		}

		public void setTroop_nickname(String troop_nickname) {
			this.troop_nickname = troop_nickname;
		}

		public void setUserId(long userId) {
			this.userId = userId;
		}

		public void setUser_headicon(String user_headicon) {
			this.user_headicon = user_headicon;
		}

		public void setUser_name(String user_name) {
			this.user_name = user_name;
		}
    	
    }
}
