/*
 * A circle topic as parsed by fastjson, extending BaseSocialModel with circle name and icon,
 * comment and support counts, recommend time, essence and top flags, a preview and tags. Several
 * setters rebind inherited properties to this endpoint's keys: avatar and headicon both fill the
 * avatar URL, _id fills the id and publisher_id fills the user id.
 */
package com.fenvirel.circle.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvirel.social.model.BaseSocialModel;

public class CircleTopicModel extends BaseSocialModel {
	@JSONField(name = "circle_avatar")
	private String circleIcon;
	@JSONField(name = "circle_name")
	private String circleName;
	@JSONField(name = "comment_num")
	private int commentNum;
	/**
	 * CircleTopicDataList reads this from the last topic of a page to form the last_id cursor for
	 * the square feed.
	 */
	@JSONField(name = "recommend_to_hp_time")
	private long recommendTime;
	@JSONField(name = "is_golden")
	private boolean isEssence;
	@JSONField(name = "is_top")
	private boolean isTop;
	@JSONField(name = "support_num")
	private int supportNum;
	private String preview;
	private String[] tags;

	
	public String getCircleIcon() {
		return circleIcon;
	}

	public String getCircleName() {
		return circleName;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public String getPreview() {
		return preview;
	}

	public long getRecommendTime() {
		return recommendTime;
	}

	public int getSupportNum() {
		return supportNum;
	}

	public String[] getTags() {
		return tags;
	}
	public boolean isEssence() {
		return isEssence;
	}
	public boolean isTop() {
		return isTop;
	}
	@Override
	@JSONField(name = "avatar")
	public void setAvatarUrl(String avatarUrl) {
		super.setAvatarUrl(avatarUrl);
	}
	public void setCircleIcon(String circleIcon) {
		this.circleIcon = circleIcon;
	}


	public void setCircleName(String circleName) {
		this.circleName = circleName;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	/**
	 * setEssence and setIsEssence write the same flag, just as setTop and setIsTop do.
	 */
	public void setEssence(boolean isEssence) {
		this.isEssence = isEssence;
	}
	
	
	
	/**
	 * Both avatar and headicon end in the same avatar URL; if a response carries both, whichever
	 * is applied last wins.
	 */
	@JSONField(name = "headicon")
	public void setHeadIcon(String avatarUrl) {
		super.setAvatarUrl(avatarUrl);
	}

	@Override
	@JSONField(name = "_id")
	public void setId(String id) {
		super.setId(id);
	}

	public void setIsEssence(boolean isEssence) {
		this.isEssence = isEssence;
	}

	public void setIsTop(boolean isTop) {
		this.isTop = isTop;
	}
	public void setPreview(String preview) {
		this.preview = preview;
	}

	public void setRecommendTime(long recommendTime) {
		this.recommendTime = recommendTime;
	}

	public void setSupportNum(int supportNum) {
		this.supportNum = supportNum;
	}

	public void setTags(String[] tags) {
		this.tags = tags;
	}

	public void setTop(boolean isTop) {
		this.isTop = isTop;
	}
	@JSONField(name = "publisher_id")
	@Override
	public void setUserId(long userId) {
		super.setUserId(userId);
	}

}
