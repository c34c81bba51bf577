/*
 * Holds balance figures that fastjson decodes from one JSON object. Bid, live, ppv, reward,
 * sync_reward, time and video each have three keys: balance_X, balance_X_sum and X_percent. Charge
 * has a balance and a sum but no percent, frozen has only its balance, and value_time is the only
 * long. The ten plain balance keys are the same ones BalanceInfoModel reads, so a change to one
 * model's keys may need the same change in the other.
 */
package com.fenvirel.charge.model;

import com.alibaba.fastjson.annotation.JSONField;

public class VIPChargeReturnModel {
	
	/**
	 * balance is the only figure with no prefix, and it has no sum or percent.
	 */
	@JSONField(name = "balance")
	private int balance;
	
	@JSONField(name = "balance_bid")
	private int bid;
	
	/**
	 * Each _sum key sits in its own field next to the matching balance. Decoding does not relate
	 * the two, so a sum is whatever the server sends, and it is not recomputed from the balance.
	 */
	@JSONField(name="balance_bid_sum")
	private int bidSum;
	
	@JSONField(name = "balance_charge")
	private int charge;
	
	@JSONField(name = "balance_charge_sum")
	private int chargeSum;
	
	@JSONField(name = "balance_frozen")
	private int frozen;
	
	@JSONField(name="balance_live")
	private int live;
	
	@JSONField(name="balance_live_sum")
	private int liveSum;
	
	@JSONField(name="balance_ppv")
	private int ppv;
	
	@JSONField(name="balance_ppv_sum")
	private int ppvSum;
	
	@JSONField(name="balance_reward")
	private int reward;
	
	@JSONField(name="balance_reward_sum")
	private int rewardSum;
	
	/**
	 * The Java names here are spelled sycnReward and sycnRewardSum, so their accessors are
	 * getSycnReward and getSycnRewardSum. The percent field below uses getSyncRewardPercent, and
	 * all three JSON keys use sync.
	 */
	@JSONField(name="balance_sync_reward")
	private int sycnReward;
	
	@JSONField(name="balance_sync_reward_sum")
	private int sycnRewardSum;
	
	@JSONField(name="balance_time")
	private int time;
	
	@JSONField(name="balance_time_sum")
	private int timeSum;
	
	@JSONField(name="balance_video")
	private int video;
	
	@JSONField(name="balance_video_sum")
	private int videoSum;
	
	/**
	 * value_time is read as a long, unlike balance_time above, which is an int.
	 */
	@JSONField(name="value_time")
	private long valueTime;
	
	/**
	 * The percent keys hold plain ints; nothing here checks their range or that they add up to any
	 * total.
	 */
	@JSONField(name="video_percent")
	private int videoPercent;
	
	@JSONField(name="time_percent")
	private int timePercent;
	
	@JSONField(name="bid_percent")
	private int bidPercent;
	
	@JSONField(name="live_percent")
	private int livePercent;
	
	@JSONField(name="ppv_percent")
	private int ppvPercent;
	
	@JSONField(name="reward_percent")
	private int rewardPercent;

	@JSONField(name="sync_reward_percent")
	private int syncRewardPercent;

	
	/**
	 * The accessors only read and write the fields, with no derived values; fastjson calls the
	 * setters while decoding, and a key missing from the reply leaves its field at 0.
	 */
	public int getBalance() {
		return balance;
	}

	public int getBid() {
		return bid;
	}

	public int getBidPercent() {
		return bidPercent;
	}

	public int getBidSum() {
		return bidSum;
	}

	public int getCharge() {
		return charge;
	}

	public int getChargeSum() {
		return chargeSum;
	}

	public int getFrozen() {
		return frozen;
	}

	public int getLive() {
		return live;
	}

	public int getLivePercent() {
		return livePercent;
	}

	public int getLiveSum() {
		return liveSum;
	}

	public int getPpv() {
		return ppv;
	}

	public int getPpvPercent() {
		return ppvPercent;
	}

	public int getPpvSum() {
		return ppvSum;
	}

	public int getReward() {
		return reward;
	}

	public int getRewardPercent() {
		return rewardPercent;
	}

	public int getRewardSum() {
		return rewardSum;
	}
	
	public int getSycnReward() {
		return sycnReward;
	}

	public int getSycnRewardSum() {
		return sycnRewardSum;
	}

	public int getSyncRewardPercent() {
		return syncRewardPercent;
	}

	public int getTime() {
		return time;
	}

	public int getTimePercent() {
		return timePercent;
	}

	public int getTimeSum() {
		return timeSum;
	}

	public long getValueTime() {
		return valueTime;
	}

	public int getVideo() {
		return video;
	}

	public int getVideoPercent() {
		return videoPercent;
	}

	public int getVideoSum() {
		return videoSum;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public void setBid(int bid) {
		this.bid = bid;
	}

	public void setBidPercent(int bidPercent) {
		this.bidPercent = bidPercent;
	}

	public void setBidSum(int bidSum) {
		this.bidSum = bidSum;
	}

	public void setCharge(int charge) {
		this.charge = charge;
	}

	public void setChargeSum(int chargeSum) {
		this.chargeSum = chargeSum;
	}

	public void setFrozen(int frozen) {
		this.frozen = frozen;
	}

	public void setLive(int live) {
		this.live = live;
	}

	public void setLivePercent(int livePercent) {
		this.livePercent = livePercent;
	}

	public void setLiveSum(int liveSum) {
		this.liveSum = liveSum;
	}

	public void setPpv(int ppv) {
		this.ppv = ppv;
	}

	public void setPpvPercent(int ppvPercent) {
		this.ppvPercent = ppvPercent;
	}

	public void setPpvSum(int ppvSum) {
		this.ppvSum = ppvSum;
	}

	public void setReward(int reward) {
		this.reward = reward;
	}

	public void setRewardPercent(int rewardPercent) {
		this.rewardPercent = rewardPercent;
	}

	public void setRewardSum(int rewardSum) {
		this.rewardSum = rewardSum;
	}

	public void setSycnReward(int sycnReward) {
		this.sycnReward = sycnReward;
	}

	public void setSycnRewardSum(int sycnRewardSum) {
		this.sycnRewardSum = sycnRewardSum;
	}

	public void setSyncRewardPercent(int syncRewardPercent) {
		this.syncRewardPercent = syncRewardPercent;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public void setTimePercent(int timePercent) {
		this.timePercent = timePercent;
	}

	public void setTimeSum(int timeSum) {
		this.timeSum = timeSum;
	}

	public void setValueTime(long valueTime) {
		this.valueTime = valueTime;
	}

	public void setVideo(int video) {
		this.video = video;
	}

	public void setVideoPercent(int videoPercent) {
		this.videoPercent = videoPercent;
	}

	public void setVideoSum(int videoSum) {
		this.videoSum = videoSum;
	}

}
