/*
 * Contact base that defines flag and type codes 1–3 for user, troop and stranger, and returns the
 * fixed header "A".
 */
package com.fenvirel.im.chat;

public abstract class AbsContact extends BaseContact{
	public static final int FLAG_USER = 1;
    public static final int FLAG_TROOP = 2;
	public static final int FLAG_STRANGER = 3;

    public static final int TYPE_FRI = 1;

	public static final int TYPE_TROOP = 2;

	public static final int TYPE_STRANGER = 3;

	public String gainHeader(){
		return "A";
	}
}
