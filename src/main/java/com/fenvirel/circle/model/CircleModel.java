/*
 * Full circle detail that extends BaseCircleModel with the creator, member, topic and golden
 * counts, and membership and subscription flags read from is_member and had_rssed.
 */
package com.fenvirel.circle.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.model.SimpleUser;

public class CircleModel extends BaseCircleModel{
	@JSONField(name = "creator")
	private SimpleUser creator;
	/**
	 * user_nums fills memCount, which is separate from the inherited memberCount read from
	 * member_count; ResCircleModelUnread copies only the inherited one.
	 */
	@JSONField(name = "user_nums")
	private int memCount;
	@JSONField(name = "topic_nums")
	private int topicCount ;
	@JSONField(name = "is_member")
	private boolean isAdded;
	@JSONField(name = "golden_nums")
	private int goldenCount;
	@JSONField(name = "had_rssed")
	private boolean isOrdered;
	@JSONField(name = "new_topics")
	private int newTopics;
	
	
	public SimpleUser getCreator() {
		return creator;
	}
	public int getGoldenCount() {
		return goldenCount;
	}
	public int getMemCount() {
		return memCount;
	}
	public int getNewTopics() {
		return newTopics;
	}
	public int getTopicCount() {
		return topicCount;
	}
	public boolean isAdded() {
		return isAdded;
	}
	public boolean isOrdered() {
		return isOrdered;
	}
	public void setCreator(SimpleUser creator) {
		this.creator = creator;
	}
	public void setGoldenCount(int goldenCount) {
		this.goldenCount = goldenCount;
	}
	public void setIsAdded(boolean isAdded) {
		this.isAdded = isAdded;
	}
	public void setIsOrdered(boolean isOrdered) {
		this.isOrdered = isOrdered;
	}
	public void setMemCount(int memCount) {
		this.memCount = memCount;
	}
	
	/**
	 * Binds the title key to the inherited name, so a detail response carrying title fills the
	 * same value that getName returns.
	 */
	@JSONField(name = "title")
	@Override
	public void setName(String name){
		super.setName(name);
	}

	public void setNewTopics(int newTopics) {
		this.newTopics = newTopics;
	}
	public void setTopicCount(int topicCount) {
		this.topicCount = topicCount;
	}
	
	
}
