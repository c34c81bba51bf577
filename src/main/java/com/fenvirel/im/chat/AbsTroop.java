package com.fenvirel.im.chat;

public abstract class AbsTroop extends BaseContact{


	public static final int TROOP_TYPE_PRIVATE=1;

	public static final int TROOP_TYPE_PUBLIC=2;

	public static final int TROOP_CIRCLE_OPEN=1;

	public static final int TROOP_CIRCLE_CLOSED=0;

	public static final int MAX_TROOP_HEADICON=5;

	public static final int MAX_TROOP_NAME=4;

	/**
	 * Fixed header string for troops, separate from AbsContact's "A".
	 */
	public static final String TROOP_HEADER="~";
}
