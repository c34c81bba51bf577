/*
 * Holds the rules attached to wall entries, bid results and records, parsed by fastjson with most
 * keys renamed. Only getType does more than return its field.
 */
package com.fenvirel.screenwall.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class SSWallRuleModel implements Serializable {

	/**
	 * auction_deadline and auction_duration fill competeDeadline and competeTimeLimit, so the
	 * field names don't match the keys.
	 */
	@JSONField(name = "auction_deadline")
	private long competeDeadline;

	@JSONField(name = "auction_duration")
	private int competeTimeLimit;

	private String description;

	/**
	 * max_member fills maxMember, which defaults to 0 if absent.
	 */
	@JSONField(name = "max_member")
	private int maxMember;

	/**
	 * multiRoomId comes from synch_room_id, and tpDuration comes from synch_duration.
	 */
	@JSONField(name = "synch_room_id")
	private long multiRoomId;

	@JSONField(name = "renewal_price")
	private int renewPrice;
		
	@JSONField(name = "start_price")
	private int startPrice;

	@JSONField(name = "synch_duration")
	private int tpDuration;

	/**
	 * Holds the raw synch_type code; setType writes it unchanged, and only getType remaps it.
	 */
	@JSONField(name = "synch_type")
	private int type;

	public long getCompeteDeadline() {
		return competeDeadline;
	}

	public int getCompeteTimeLimit() {
		return competeTimeLimit;
	}

	public String getDescription() {
		return description;
	}

	public int getMaxMember() {
		return maxMember;
	}

	public long getMultiRoomId() {
		return multiRoomId;
	}

	public int getRenewPrice() {
		return renewPrice;
	}

	public int getStartPrice() {
		return startPrice;
	}

	public int getTpDuration() {
		return tpDuration;
	}

	public int getType() {
		// map the extended types onto the basic ones without changing the stored value
		int type = this.type;
		// For example, a stored 5 returns 4, 6 returns 1 and 7 returns 3, while 8 or above, and
		// anything up to 4, comes back as stored.
		if(type > 4){
			if(type == 5){
				type = 4;
			}else if(type == 6){
				type = 1;
			}else if(type == 7){
				type = 3;
			}
		}
		return type;
	}

	public void setCompeteDeadline(long competeDeadline) {
		this.competeDeadline = competeDeadline;
	}

	public void setCompeteTimeLimit(int competeTimeLimit) {
		this.competeTimeLimit = competeTimeLimit;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setMaxMember(int maxMember) {
		this.maxMember = maxMember;
	}

	public void setMultiRoomId(long multiRoomId) {
		this.multiRoomId = multiRoomId;
	}

	public void setRenewPrice(int renewPrice) {
		this.renewPrice = renewPrice;
	}

	public void setStartPrice(int startPrice) {
		this.startPrice = startPrice;
	}

	public void setTpDuration(int tpDuration) {
		this.tpDuration = tpDuration;
	}

	public void setType(int type) {
		this.type = type;
	}

}
