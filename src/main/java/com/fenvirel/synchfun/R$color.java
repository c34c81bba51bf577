/*
 * Holds 44 integer identifiers as public static, non-final fields with no methods or behaviour.
 * The fields are declared alphabetically by name, with uppercase before lowercase, which is not
 * the order of their values.
 */
package com.fenvirel.synchfun;

/**
 * As the fields are not final, they are not constant expressions, so a switch cannot use them as
 * case labels, and any assignment to one is seen by every later reader in the same program.
 */
public final class R$color {
	/**
	 * colorIdA (0x7f0601fa) is larger than colorIdz (0x7f0601d2), the largest lowercase value, so
	 * sorted by value the fields run colorIda through colorIdz and then colorIdA through colorIdR,
	 * strictly increasing and with no two equal.
	 */
	public static int colorIdA = 0x7f0601fa;
	public static int colorIdB = 0x7f0601fc;
	public static int colorIdC = 0x7f06021a;
	public static int colorIdD = 0x7f06023f;
	public static int colorIdE = 0x7f060240;
	public static int colorIdF = 0x7f06029a;
	public static int colorIdG = 0x7f06029b;
	public static int colorIdH = 0x7f06029c;
	/**
	 * colorIdI through colorIdP are nearly a consecutive run: colorIdJ is colorIdI plus 1,
	 * colorIdK skips one value to colorIdI plus 3, and colorIdK through colorIdP then rise by 1
	 * each.
	 */
	public static int colorIdI = 0x7f0602a7;
	public static int colorIdJ = 0x7f0602a8;
	public static int colorIdK = 0x7f0602aa;
	public static int colorIdL = 0x7f0602ab;
	public static int colorIdM = 0x7f0602ac;
	public static int colorIdN = 0x7f0602ad;
	public static int colorIdO = 0x7f0602ae;
	public static int colorIdP = 0x7f0602af;
	public static int colorIdQ = 0x7f0602b3;
	/**
	 * colorIdR holds the largest value in the class. Every value here shares the upper sixteen
	 * bits 0x7f06, which no other class in this package uses, so a value from this class never
	 * equals one from R$dimen or R$drawable.
	 */
	public static int colorIdR = 0x7f0602b7;
	/**
	 * colorIda holds the smallest value in the class, and colorIdb is colorIda plus 9, so fields
	 * that are neighbours by name are not neighbours by value.
	 */
	public static int colorIda = 0x7f06002a;
	public static int colorIdb = 0x7f060033;
	public static int colorIdc = 0x7f060062;
	public static int colorIdd = 0x7f060071;
	public static int colorIde = 0x7f060073;
	public static int colorIdf = 0x7f0600cc;
	public static int colorIdg = 0x7f0600d7;
	public static int colorIdh = 0x7f0600d8;
	public static int colorIdi = 0x7f0600e0;
	public static int colorIdj = 0x7f0600e1;
	public static int colorIdk = 0x7f0600ef;
	public static int colorIdl = 0x7f0600f6;
	public static int colorIdm = 0x7f0600f7;
	public static int colorIdn = 0x7f0600f8;
	public static int colorIdo = 0x7f060105;
	public static int colorIdp = 0x7f060107;
	public static int colorIdq = 0x7f06012e;
	public static int colorIdr = 0x7f060135;
	public static int colorIds = 0x7f060137;
	public static int colorIdt = 0x7f060139;
	public static int colorIdu = 0x7f06019e;
	public static int colorIdv = 0x7f06019f;
	public static int colorIdw = 0x7f0601b6;
	public static int colorIdx = 0x7f0601bb;
	public static int colorIdy = 0x7f0601cd;
	public static int colorIdz = 0x7f0601d2;
}
