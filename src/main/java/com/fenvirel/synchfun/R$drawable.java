/*
 * Holds 191 integer identifiers as public static, non-final fields with no methods or behaviour.
 * Each name is a letter with an optional digit suffix, and the fields are declared alphabetically
 * by name, so sorted by value they run drawableIda to drawableIdz, then drawableIdA to
 * drawableIdZ, then the same two sweeps with suffix 0, then with suffix 1, then with suffix 2,
 * which stops at drawableIdI2. In that order each value is strictly larger than the one before, so
 * no two fields are equal.
 */
package com.fenvirel.synchfun;

/**
 * Because the fields are not final, they are not constant expressions: other classes read each
 * value when the code runs, a switch cannot name them as case labels, and an assignment anywhere
 * changes the value that every later reader sees.
 */
public final class R$drawable {
	public static int drawableIdA = 0x7f080152;
	/**
	 * drawableIdA0 through drawableIdJ0 are ten consecutive values starting at 0x7f080215, one
	 * above drawableIdz0; drawableIdK0 then skips one value to 0x7f080220.
	 */
	public static int drawableIdA0 = 0x7f080215;
	/**
	 * drawableIdA1, at 0x7f080305, is one above drawableIdz1, so the suffix-1 lowercase and
	 * uppercase sweeps meet end to end.
	 */
	public static int drawableIdA1 = 0x7f080305;
	/**
	 * drawableIdB2 sits 0xb0 (176) above drawableIdA2, so the suffix-2 uppercase sweep is sparse:
	 * its nine fields span 0x7f080423 to 0x7f080506.
	 */
	public static int drawableIdA2 = 0x7f080423;
	public static int drawableIdB = 0x7f080161;
	public static int drawableIdB0 = 0x7f080216;
	public static int drawableIdB1 = 0x7f080309;
	public static int drawableIdB2 = 0x7f0804d3;
	public static int drawableIdC = 0x7f080162;
	public static int drawableIdC0 = 0x7f080217;
	public static int drawableIdC1 = 0x7f08030a;
	public static int drawableIdC2 = 0x7f0804d7;
	public static int drawableIdD = 0x7f080163;
	public static int drawableIdD0 = 0x7f080218;
	public static int drawableIdD1 = 0x7f08030d;
	public static int drawableIdD2 = 0x7f0804dd;
	public static int drawableIdE = 0x7f080164;
	public static int drawableIdE0 = 0x7f080219;
	public static int drawableIdE1 = 0x7f08030f;
	public static int drawableIdE2 = 0x7f0804de;
	public static int drawableIdF = 0x7f08016e;
	public static int drawableIdF0 = 0x7f08021a;
	public static int drawableIdF1 = 0x7f080312;
	public static int drawableIdF2 = 0x7f0804e6;
	public static int drawableIdG = 0x7f080173;
	public static int drawableIdG0 = 0x7f08021b;
	public static int drawableIdG1 = 0x7f080313;
	public static int drawableIdG2 = 0x7f0804eb;
	public static int drawableIdH = 0x7f080179;
	public static int drawableIdH0 = 0x7f08021c;
	public static int drawableIdH1 = 0x7f080317;
	public static int drawableIdH2 = 0x7f0804ed;
	public static int drawableIdI = 0x7f08017a;
	public static int drawableIdI0 = 0x7f08021d;
	public static int drawableIdI1 = 0x7f080318;
	/**
	 * drawableIdI2 holds the largest value in the class, and the suffix-2 uppercase sweep stops at
	 * I, so this class has no drawableIdJ2 to drawableIdZ2 fields.
	 */
	public static int drawableIdI2 = 0x7f080506;
	public static int drawableIdJ = 0x7f080182;
	public static int drawableIdJ0 = 0x7f08021e;
	public static int drawableIdJ1 = 0x7f080319;
	public static int drawableIdK = 0x7f080183;
	public static int drawableIdK0 = 0x7f080220;
	public static int drawableIdK1 = 0x7f08031a;
	public static int drawableIdL = 0x7f080187;
	public static int drawableIdL0 = 0x7f080221;
	public static int drawableIdL1 = 0x7f08031b;
	public static int drawableIdM = 0x7f08018c;
	public static int drawableIdM0 = 0x7f080224;
	public static int drawableIdM1 = 0x7f08031d;
	public static int drawableIdN = 0x7f08018e;
	public static int drawableIdN0 = 0x7f080225;
	public static int drawableIdN1 = 0x7f08031e;
	public static int drawableIdO = 0x7f080190;
	public static int drawableIdO0 = 0x7f08022c;
	public static int drawableIdO1 = 0x7f080339;
	public static int drawableIdP = 0x7f0801c6;
	public static int drawableIdP0 = 0x7f08022d;
	public static int drawableIdP1 = 0x7f08033a;
	public static int drawableIdQ = 0x7f0801c7;
	public static int drawableIdQ0 = 0x7f08022e;
	public static int drawableIdQ1 = 0x7f08033b;
	public static int drawableIdR = 0x7f0801c9;
	public static int drawableIdR0 = 0x7f08024c;
	public static int drawableIdR1 = 0x7f080340;
	public static int drawableIdS = 0x7f0801ca;
	public static int drawableIdS0 = 0x7f08024d;
	public static int drawableIdS1 = 0x7f080346;
	public static int drawableIdT = 0x7f0801cb;
	public static int drawableIdT0 = 0x7f08024e;
	public static int drawableIdT1 = 0x7f080347;
	public static int drawableIdU = 0x7f0801ce;
	public static int drawableIdU0 = 0x7f08025d;
	public static int drawableIdU1 = 0x7f080348;
	public static int drawableIdV = 0x7f0801d2;
	public static int drawableIdV0 = 0x7f08025e;
	public static int drawableIdV1 = 0x7f080349;
	public static int drawableIdW = 0x7f0801d3;
	public static int drawableIdW0 = 0x7f08025f;
	public static int drawableIdW1 = 0x7f080365;
	public static int drawableIdX = 0x7f0801d7;
	public static int drawableIdX0 = 0x7f080260;
	public static int drawableIdX1 = 0x7f080366;
	public static int drawableIdY = 0x7f0801d8;
	public static int drawableIdY0 = 0x7f080263;
	public static int drawableIdY1 = 0x7f080367;
	public static int drawableIdZ = 0x7f0801d9;
	public static int drawableIdZ0 = 0x7f080264;
	public static int drawableIdZ1 = 0x7f080368;
	/**
	 * drawableIda holds the smallest value in the class, 0x7f080093, and drawableIdb and
	 * drawableIdc follow it at plus 1 and plus 2.
	 */
	public static int drawableIda = 0x7f080093;
	/**
	 * drawableIda0 opens the suffix-0 lowercase sweep at 0x7f0801da, exactly one above
	 * drawableIdZ, so no value lies free between the two sweeps.
	 */
	public static int drawableIda0 = 0x7f0801da;
	/**
	 * drawableIda1, at 0x7f08026a, is six above drawableIdZ0. This is one of only two places where
	 * consecutive sweeps do not meet end to end; the other is drawableIdz2 to drawableIdA2, which
	 * are four apart.
	 */
	public static int drawableIda1 = 0x7f08026a;
	/**
	 * drawableIda2, at 0x7f080369, is one above drawableIdZ1, and the suffix-2 lowercase sweep
	 * then climbs to drawableIdz2 at 0x7f08041f.
	 */
	public static int drawableIda2 = 0x7f080369;
	public static int drawableIdb = 0x7f080094;
	public static int drawableIdb0 = 0x7f0801db;
	public static int drawableIdb1 = 0x7f08028a;
	public static int drawableIdb2 = 0x7f08036c;
	public static int drawableIdc = 0x7f080095;
	public static int drawableIdc0 = 0x7f0801dc;
	public static int drawableIdc1 = 0x7f08028b;
	public static int drawableIdc2 = 0x7f08036d;
	public static int drawableIdd = 0x7f0800b9;
	public static int drawableIdd0 = 0x7f0801de;
	public static int drawableIdd1 = 0x7f080292;
	public static int drawableIdd2 = 0x7f080399;
	public static int drawableIde = 0x7f0800bb;
	public static int drawableIde0 = 0x7f0801e5;
	public static int drawableIde1 = 0x7f080293;
	public static int drawableIde2 = 0x7f08039a;
	public static int drawableIdf = 0x7f0800f3;
	public static int drawableIdf0 = 0x7f0801e7;
	public static int drawableIdf1 = 0x7f080298;
	public static int drawableIdf2 = 0x7f08039c;
	public static int drawableIdg = 0x7f0800f4;
	public static int drawableIdg0 = 0x7f0801e9;
	public static int drawableIdg1 = 0x7f08029c;
	public static int drawableIdg2 = 0x7f08039f;
	public static int drawableIdh = 0x7f0800f6;
	public static int drawableIdh0 = 0x7f0801ea;
	public static int drawableIdh1 = 0x7f0802a3;
	public static int drawableIdh2 = 0x7f0803a3;
	public static int drawableIdi = 0x7f0800f8;
	public static int drawableIdi0 = 0x7f0801eb;
	public static int drawableIdi1 = 0x7f0802aa;
	public static int drawableIdi2 = 0x7f0803a5;
	public static int drawableIdj = 0x7f0800fc;
	public static int drawableIdj0 = 0x7f0801ec;
	public static int drawableIdj1 = 0x7f0802ab;
	public static int drawableIdj2 = 0x7f0803a8;
	/**
	 * drawableIdk through drawableIdq form a run of seven consecutive values, 0x7f0800fd to
	 * 0x7f080103; drawableIdr skips one value to 0x7f080105, and drawableIds to drawableIdw are
	 * consecutive again.
	 */
	public static int drawableIdk = 0x7f0800fd;
	public static int drawableIdk0 = 0x7f0801ed;
	public static int drawableIdk1 = 0x7f0802af;
	public static int drawableIdk2 = 0x7f0803b6;
	public static int drawableIdl = 0x7f0800fe;
	public static int drawableIdl0 = 0x7f0801f2;
	public static int drawableIdl1 = 0x7f0802b0;
	public static int drawableIdl2 = 0x7f0803b7;
	public static int drawableIdm = 0x7f0800ff;
	public static int drawableIdm0 = 0x7f0801f6;
	public static int drawableIdm1 = 0x7f0802bc;
	public static int drawableIdm2 = 0x7f0803ba;
	public static int drawableIdn = 0x7f080100;
	public static int drawableIdn0 = 0x7f0801f7;
	public static int drawableIdn1 = 0x7f0802d7;
	public static int drawableIdn2 = 0x7f0803bb;
	public static int drawableIdo = 0x7f080101;
	public static int drawableIdo0 = 0x7f0801f8;
	public static int drawableIdo1 = 0x7f0802db;
	public static int drawableIdo2 = 0x7f0803be;
	public static int drawableIdp = 0x7f080102;
	public static int drawableIdp0 = 0x7f0801f9;
	public static int drawableIdp1 = 0x7f0802dc;
	public static int drawableIdp2 = 0x7f0803c1;
	public static int drawableIdq = 0x7f080103;
	public static int drawableIdq0 = 0x7f0801fa;
	public static int drawableIdq1 = 0x7f0802dd;
	public static int drawableIdq2 = 0x7f0803c2;
	public static int drawableIdr = 0x7f080105;
	public static int drawableIdr0 = 0x7f0801fb;
	public static int drawableIdr1 = 0x7f0802de;
	public static int drawableIdr2 = 0x7f0803cd;
	public static int drawableIds = 0x7f080106;
	public static int drawableIds0 = 0x7f0801fc;
	public static int drawableIds1 = 0x7f0802e2;
	public static int drawableIds2 = 0x7f0803d6;
	public static int drawableIdt = 0x7f080107;
	public static int drawableIdt0 = 0x7f080204;
	public static int drawableIdt1 = 0x7f0802e3;
	public static int drawableIdt2 = 0x7f0803de;
	public static int drawableIdu = 0x7f080108;
	public static int drawableIdu0 = 0x7f08020e;
	public static int drawableIdu1 = 0x7f0802ef;
	public static int drawableIdu2 = 0x7f08040c;
	public static int drawableIdv = 0x7f080109;
	public static int drawableIdv0 = 0x7f080210;
	public static int drawableIdv1 = 0x7f0802f0;
	public static int drawableIdv2 = 0x7f08040d;
	public static int drawableIdw = 0x7f08010a;
	public static int drawableIdw0 = 0x7f080211;
	public static int drawableIdw1 = 0x7f0802f2;
	public static int drawableIdw2 = 0x7f080410;
	public static int drawableIdx = 0x7f08011f;
	public static int drawableIdx0 = 0x7f080212;
	public static int drawableIdx1 = 0x7f0802fe;
	public static int drawableIdx2 = 0x7f08041a;
	public static int drawableIdy = 0x7f080121;
	public static int drawableIdy0 = 0x7f080213;
	public static int drawableIdy1 = 0x7f080302;
	public static int drawableIdy2 = 0x7f08041c;
	/**
	 * drawableIdz, at 0x7f080151, ends the lowercase sweep, and drawableIdA, declared first in the
	 * class, is exactly one above it at 0x7f080152.
	 */
	public static int drawableIdz = 0x7f080151;
	public static int drawableIdz0 = 0x7f080214;
	public static int drawableIdz1 = 0x7f080304;
	public static int drawableIdz2 = 0x7f08041f;
}
