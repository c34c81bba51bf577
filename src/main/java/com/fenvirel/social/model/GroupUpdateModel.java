/*
 * Holds one group entry's id, name, icon URL and unread count, and orders entries so that those
 * with unread items come first, with ties broken by ascending id.
 */
package com.fenvirel.social.model;

/**
 * 群更新实体类
 */

public class GroupUpdateModel implements Comparable<GroupUpdateModel>{
	private long circleId;
	private String name;
	private String iconUrl;
	private int unreadCount;
	public long getCircleId() {
		return circleId;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public String getName() {
		return name;
	}
	public int getUnreadCount() {
		return unreadCount;
	}
	public void setCircleId(long circleId) {
		this.circleId = circleId;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	@Override
	public int compareTo(GroupUpdateModel another) {
		//有未读的圈子排在前面，都有或都无未读时按id排序

		if(another == null) {
			// A null argument ranks this entry first, so non-null entries sort ahead of null.
			return -1;
		}

		boolean hasUnread = getUnreadCount() > 0;
		boolean anotherHasUnread = another.getUnreadCount() > 0;

		// Only whether the count is above 0 matters: counts 3 and 5 both fall back to id order,
		// while counts 3 and 0 put the entry with 3 first.
		if(hasUnread == anotherHasUnread) {
			if(getCircleId() == another.getCircleId()) {
				return 0;
			} else if(getCircleId() > another.getCircleId()){
				return 1;
			} else {
				return -1;
			}
		} else if(hasUnread) {
			return -1;
		} else {
			return 1;
		}
	}
}
