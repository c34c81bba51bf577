/*
 * Pairs a circle's base fields with an unread count.
 */
package com.fenvirel.circle.model;

import java.io.Serializable;

public class ResCircleModelUnread extends BaseCircleModel implements Serializable{
	private int unreadCount = 0;
	public ResCircleModelUnread(){}
	/**
	 * Copies only the id, name, icon, intro, manage type, subscriber count and member count; type
	 * and new count keep their defaults. A null model leaves all of them unset, and only the count
	 * is stored.
	 */
	public ResCircleModelUnread(CircleModel bcm,int count){
		this.unreadCount = count;
		if(bcm != null) {
			this.setId(bcm.getId());
			this.setName(bcm.getName());
			this.setIconUrl(bcm.getIconUrl());
			this.setIntro(bcm.getIntro());
			this.setManageType(bcm.getManageType());
			this.setOrderCount(bcm.getOrderCount());
			this.setMemberCount(bcm.getMemberCount());
			
		}
	}
	public int getUnreadCount() {
		return unreadCount;
	}
	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}
	
	
}
