/*
 * Holds ten integer balances that fastjson reads from JSON. The balance field keeps its own key.
 * Every other field is filled from a balance_-prefixed key, for example balance_bid into bid.
 * VIPChargeReturnModel and WithdrawAccountInfoModel read the same ten keys and add more fields.
 */
package com.fenvirel.charge.model;

import com.alibaba.fastjson.annotation.JSONField;

public class BalanceInfoModel {
	
	/**
	 * Has no annotation, so fastjson matches it by its property name, which is the key balance.
	 */
	private int balance;
	
	@JSONField(name = "balance_bid")
	private int bid;
	
	@JSONField(name = "balance_charge")
	private int charge;
	
	@JSONField(name = "balance_frozen")
	private int frozen;
	
	/**
	 * All values are plain ints, so a key missing from the JSON leaves its field at 0.
	 */
	@JSONField(name="balance_live")
	private int live;
	
	@JSONField(name="balance_ppv")
	private int ppv;
	
	@JSONField(name="balance_reward")
	private int reward;
	
	@JSONField(name="balance_sync_reward")
	private int syncReward;
	
	@JSONField(name="balance_time")
	private int time;
	
	@JSONField(name="balance_video")
	private int video;

	public int getBalance() {
		return balance;
	}

	public int getBid() {
		return bid;
	}

	public int getCharge() {
		return charge;
	}

	public int getFrozen() {
		return frozen;
	}

	public int getLive() {
		return live;
	}

	public int getPpv() {
		return ppv;
	}

	public int getReward() {
		return reward;
	}

	public int getSyncReward() {
		return syncReward;
	}

	public int getTime() {
		return time;
	}

	public int getVideo() {
		return video;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public void setBid(int bid) {
		this.bid = bid;
	}

	public void setCharge(int charge) {
		this.charge = charge;
	}

	public void setFrozen(int frozen) {
		this.frozen = frozen;
	}

	public void setLive(int live) {
		this.live = live;
	}

	public void setPpv(int ppv) {
		this.ppv = ppv;
	}

	public void setReward(int reward) {
		this.reward = reward;
	}

	public void setSyncReward(int syncReward) {
		this.syncReward = syncReward;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public void setVideo(int video) {
		this.video = video;
	}
	
	
}
