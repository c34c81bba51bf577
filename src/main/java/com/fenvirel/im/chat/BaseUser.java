package com.fenvirel.im.chat;

/**
 * A user or troop as a chat unit shows it: type (0 user, 1 troop), id, display name, avatar and
 * the index header used to group it in lists.
 */
public class BaseUser extends BaseContact {

	private int type;
	private long id;
	private String name;
	private String avatar;
	private String header;

	public BaseUser() {
	}

	public BaseUser(int type, long id, String name, String avatar, String header) {
		this.type = type;
		this.id = id;
		this.name = name;
		this.avatar = avatar;
		this.header = header;
	}

	@Override
	public long gainId() {
		return id;
	}

	@Override
	public void allotId(long id) {
		this.id = id;
	}

	@Override
	public String gainName() {
		return name;
	}

	@Override
	public void allotName(String name) {
		this.name = name;
	}

	@Override
	public String gainAvatar() {
		return avatar;
	}

	@Override
	public void allotAvatar(String avatar) {
		this.avatar = avatar;
	}

	@Override
	public int gainType() {
		return type;
	}

	@Override
	public String gainHeader() {
		return header;
	}
}
