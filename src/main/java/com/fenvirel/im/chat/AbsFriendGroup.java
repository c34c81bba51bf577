/*
 * Holds a friend list. allotFriends() keeps the caller's list itself, not a copy, so later changes
 * to that list show through gainFriends().
 */
package com.fenvirel.im.chat;

import java.util.ArrayList;
import java.util.List;

public class AbsFriendGroup {
	
	private List<BaseContact> friends=new ArrayList<BaseContact>();
	
	public void allotFriends(List<BaseContact> globalFriends){
		friends=globalFriends;
	}
	
	public List<BaseContact> gainFriends(){
		return this.friends;
	}

}
