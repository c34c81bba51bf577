/*
 * Carries one style version, where the JSON key id fills styleVersionId and the keys home_tab and
 * pp_tab fill int arrays.
 */
package com.fenvirel.custom.model;

import com.alibaba.fastjson.annotation.JSONField;

public class AppStyleModel {

	@JSONField(name="id")
	private int styleVersionId;
	@JSONField(name="home_tab")
	private int[] homeTab;
	
	@JSONField(name="pp_tab")
	private int[] ppTab;

	/**
	 * Returns the stored array itself, so changes a caller makes to it show in this object.
	 */
	public int[] getHomeTab() {
		return homeTab;
	}

	public int[] getPpTab() {
		return ppTab;
	}
	
	public int getStyleVersionId() {
		return styleVersionId;
	}

	public void setHomeTab(int[] homeTab) {
		this.homeTab = homeTab;
	}

	public void setPpTab(int[] ppTab) {
		this.ppTab = ppTab;
	}

	public void setStyleVersionId(int styleVersionId) {
		this.styleVersionId = styleVersionId;
	}

	
}
