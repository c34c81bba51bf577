/*
 * Holds seventeen integer identifiers as public static, non-final fields, declared in ascending
 * order of value from dimenIdA to dimenIdQ, with no methods or behaviour.
 */
package com.fenvirel.synchfun;

/**
 * The fields are not final, so they are read at run time rather than copied into callers, cannot
 * serve as switch case labels, and can be reassigned by any code in the program.
 */
public final class R$dimen {
	/**
	 * dimenIdA to dimenIdE are five consecutive values, each one more than the last; the run then
	 * breaks, with dimenIdF at dimenIdE plus 0x31.
	 */
	public static int dimenIdA = 0x7f070079;
	public static int dimenIdB = 0x7f07007a;
	public static int dimenIdC = 0x7f07007b;
	public static int dimenIdD = 0x7f07007c;
	public static int dimenIdE = 0x7f07007d;
	public static int dimenIdF = 0x7f0700ae;
	/**
	 * dimenIdG to dimenIdI form a consecutive run of three; dimenIdJ skips three values, and
	 * dimenIdJ to dimenIdN are five more consecutive values.
	 */
	public static int dimenIdG = 0x7f0700dc;
	public static int dimenIdH = 0x7f0700dd;
	public static int dimenIdI = 0x7f0700de;
	public static int dimenIdJ = 0x7f0700e2;
	public static int dimenIdK = 0x7f0700e3;
	public static int dimenIdL = 0x7f0700e4;
	public static int dimenIdM = 0x7f0700e5;
	public static int dimenIdN = 0x7f0700e6;
	/**
	 * dimenIdO and dimenIdP are consecutive, and dimenIdQ, the largest value, sits 0x1c above
	 * dimenIdP.
	 */
	public static int dimenIdO = 0x7f0701f8;
	public static int dimenIdP = 0x7f0701f9;
	public static int dimenIdQ = 0x7f070215;
}
