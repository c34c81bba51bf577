/*
 * Holds twelve integer identifiers as public static fields, declared in ascending order of value
 * from arrayIdA to arrayIdL, with no methods or behaviour attached.
 */
package com.fenvirel.synchfun;

/**
 * The fields are not final, so they are not constant expressions: other classes read each value at
 * run time instead of having it copied in at compile time, a switch cannot name them as case
 * labels, and an assignment anywhere changes what every later reader sees.
 */
public final class R$array {
	/**
	 * arrayIdA is the smallest value; arrayIdB is arrayIdA plus 2, while arrayIdB through arrayIdH
	 * are consecutive, each one more than the last.
	 */
	public static int arrayIdA = 0x7f030000;
	public static int arrayIdB = 0x7f030002;
	public static int arrayIdC = 0x7f030003;
	public static int arrayIdD = 0x7f030004;
	public static int arrayIdE = 0x7f030005;
	public static int arrayIdF = 0x7f030006;
	public static int arrayIdG = 0x7f030007;
	public static int arrayIdH = 0x7f030008;
	/**
	 * The run breaks here: arrayIdI is arrayIdH plus 6 and arrayIdJ is arrayIdI plus 6, so the
	 * values cannot be derived as arrayIdA plus a field's position.
	 */
	public static int arrayIdI = 0x7f03000e;
	public static int arrayIdJ = 0x7f030014;
	public static int arrayIdK = 0x7f030016;
	public static int arrayIdL = 0x7f030017;
}
