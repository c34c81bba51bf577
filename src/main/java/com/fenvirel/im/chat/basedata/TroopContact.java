/*
 * Extends Contact with a member's nickname inside one troop, which
 * TroopMembersDetailData.insertToDb reads.
 */
package com.fenvirel.im.chat.basedata;

import com.fenvirel.im.table.Contact;

public class TroopContact extends Contact{
	private String troop_nickname;

	public String getTroop_nickname() {
		return troop_nickname;
	}

	public void setTroop_nickname(String troop_nickname) {
		this.troop_nickname = troop_nickname;
	}
	
	
}
