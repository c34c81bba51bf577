/*
 * Holds an account's balances and percents, plus id and user_id. No field has an annotation, so a
 * mapper that goes by property names, such as the fastjson used elsewhere here, fills balance_bid
 * through setBalance_bid. The balance and percent keys match those in VIPChargeReturnModel,
 * without its _sum keys or value_time.
 */
package com.fenvirel.charge.model;

public class WithdrawAccountInfoModel {
	/**
	 * Ten integer balances. Renaming a field and its accessors changes which JSON key fills it,
	 * since no annotation pins the key.
	 */
	private int balance;
	private int balance_bid;
	private int balance_charge;
	private int balance_frozen;
	private int balance_live;
	private int balance_ppv;
	private int balance_reward;
	private int balance_sync_reward;
	private int balance_time;
	private int balance_video;

	/**
	 * Seven percent ints, one for each balance except balance, balance_charge and balance_frozen.
	 */
	private int bid_percent;
	private int live_percent;
	private int ppv_percent;
	private int reward_percent;
	private int sync_reward_percent;
	private int time_percent;
	private int video_percent;

	/**
	 * id and user_id are longs, while every balance and percent here is an int; absent keys leave
	 * 0.
	 */
	private long id;
	private long user_id;

	/**
	 * The accessor names keep the underscores of the fields, for example getBalance_bid, unlike
	 * getBid in BalanceInfoModel for the same key.
	 */
	public int getBalance() {
		return balance;
	}

	public int getBalance_bid() {
		return balance_bid;
	}

	public int getBalance_charge() {
		return balance_charge;
	}

	public int getBalance_frozen() {
		return balance_frozen;
	}

	public int getBalance_live() {
		return balance_live;
	}

	public int getBalance_ppv() {
		return balance_ppv;
	}

	public int getBalance_reward() {
		return balance_reward;
	}

	public int getBalance_sync_reward() {
		return balance_sync_reward;
	}

	public int getBalance_time() {
		return balance_time;
	}

	public int getBalance_video() {
		return balance_video;
	}

	public int getBid_percent() {
		return bid_percent;
	}

	public long getId() {
		return id;
	}

	public int getLive_percent() {
		return live_percent;
	}

	public int getPpv_percent() {
		return ppv_percent;
	}

	public int getReward_percent() {
		return reward_percent;
	}

	public int getSync_reward_percent() {
		return sync_reward_percent;
	}

	public int getTime_percent() {
		return time_percent;
	}

	/**
	 * Returns the long user_id as read, or 0 when the key was missing.
	 */
	public long getUser_id() {
		return user_id;
	}

	public int getVideo_percent() {
		return video_percent;
	}

	/**
	 * The setters store each value as given with no range check, and the mapper calls them while
	 * decoding.
	 */
	public void setBalance(int balance) {
		this.balance = balance;
	}

	public void setBalance_bid(int balance_bid) {
		this.balance_bid = balance_bid;
	}

	public void setBalance_charge(int balance_charge) {
		this.balance_charge = balance_charge;
	}

	public void setBalance_frozen(int balance_frozen) {
		this.balance_frozen = balance_frozen;
	}

	public void setBalance_live(int balance_live) {
		this.balance_live = balance_live;
	}

	public void setBalance_ppv(int balance_ppv) {
		this.balance_ppv = balance_ppv;
	}

	public void setBalance_reward(int balance_reward) {
		this.balance_reward = balance_reward;
	}

	public void setBalance_sync_reward(int balance_sync_reward) {
		this.balance_sync_reward = balance_sync_reward;
	}

	public void setBalance_time(int balance_time) {
		this.balance_time = balance_time;
	}

	public void setBalance_video(int balance_video) {
		this.balance_video = balance_video;
	}

	public void setBid_percent(int bid_percent) {
		this.bid_percent = bid_percent;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setLive_percent(int live_percent) {
		this.live_percent = live_percent;
	}

	public void setPpv_percent(int ppv_percent) {
		this.ppv_percent = ppv_percent;
	}

	public void setReward_percent(int reward_percent) {
		this.reward_percent = reward_percent;
	}

	public void setSync_reward_percent(int sync_reward_percent) {
		this.sync_reward_percent = sync_reward_percent;
	}

	public void setTime_percent(int time_percent) {
		this.time_percent = time_percent;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public void setVideo_percent(int video_percent) {
		this.video_percent = video_percent;
	}
}
