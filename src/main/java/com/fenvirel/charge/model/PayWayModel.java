package com.fenvirel.charge.model;

/**
 * One pay way row: id 0 is the balance ("all"), 2 Alipay, 4 WeChat.
 */
public class PayWayModel {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
