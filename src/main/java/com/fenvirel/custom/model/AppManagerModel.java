/*
 * Serializable holder for an app's manager data, read from JSON where the key steward fills an
 * array of long values and the key admin fills a single long.
 */
package com.fenvirel.custom.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class AppManagerModel implements Serializable{

	@JSONField(name="steward")
	private long[] steward;
	
	@JSONField(name="admin")
	private long admin;

	public long[] getSteward() {
		return steward;
	}

	public long getAdmin() {
		return admin;
	}

	public void setSteward(long[] steward) {
		this.steward = steward;
	}

	public void setAdmin(long admin) {
		this.admin = admin;
	}
	
	
}
