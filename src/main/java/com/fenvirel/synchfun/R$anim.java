/*
 * Holds five integer identifiers as public static fields that other code reads by name; the class
 * has no methods and no instance state.
 */
package com.fenvirel.synchfun;

public final class R$anim {
	/**
	 * The values rise from animIdA to animIdE but with gaps: animIdB is animIdA plus 4 and animIdC
	 * is animIdA plus 5, so no field can be computed from another by a fixed offset.
	 */
	public static int animIdA = 0x7f010041;
	public static int animIdB = 0x7f010045;
	public static int animIdC = 0x7f010046;
	public static int animIdD = 0x7f01004b;
	public static int animIdE = 0x7f01004c;
}
