/*
 * Holds only static integer tables and runs no logic: twenty-five int arrays of large id values,
 * and many int fields whose small values, from 0 to 39, all fall inside the index range of the
 * longest array. Code that uses these tables pairs an array with a field, and a field value is a
 * valid position only in an array that has more entries than that value. Every array lists its
 * values in ascending order, and the arrays range from one entry to forty.
 */
package com.fenvirel.synchfun;

/**
 * The class is final and every member is static, so all values are read through the class name and
 * no instance is ever needed.
 */
public final class R$styleable {
    /**
     * A through E continue straight into A0 through R0 as one gap-free run from 17 up to 39, so an
     * edit to one of them shifts where it sits in that run.
     */
    public static int A = 17;
    public static int A0 = 22;
    /**
     * A1 and B1 hold 5 and 6; many fields share such small values, so equal numbers across fields
     * are expected and are not duplicates to merge.
     */
    public static int A1 = 5;
    public static int B = 18;
    public static int B0 = 23;
    public static int B1 = 6;
    public static int C = 19;
    public static int C0 = 24;
    public static int D = 20;
    public static int D0 = 25;
    /**
     * D1 has no initializer, so Java gives it 0, the first position; G, H1, M1, N, W, c, e0, e1,
     * f2, j, n1 and v1 are likewise 0.
     */
    public static int D1;
    public static int E = 21;
    public static int E0 = 26;
    public static int F0 = 27;
    public static int G;
    public static int G0 = 28;
    public static int H = 1;
    public static int H0 = 29;
    public static int H1;
    public static int I = 2;
    public static int I0 = 30;
    public static int I1 = 1;
    public static int J = 3;
    public static int J0 = 31;
    public static int K = 4;
    public static int K0 = 32;
    public static int L = 5;
    public static int L0 = 33;
    public static int M0 = 34;
    public static int M1;
    public static int N;
    public static int N0 = 35;
    public static int N1 = 1;
    public static int O = 1;
    public static int O0 = 36;
    public static int O1 = 2;
    public static int P = 2;
    public static int P0 = 37;
    public static int P1 = 3;
    public static int Q = 3;
    public static int Q0 = 38;
    public static int Q1 = 4;
    public static int R = 4;
    public static int R0 = 39;
    public static int R1 = 5;
    public static int S = 5;
    public static int S1 = 6;
    public static int T = 6;
    public static int T1 = 7;
    public static int U = 7;
    public static int U1 = 8;
    public static int V1 = 9;
    public static int W;
    public static int W0 = 7;
    public static int W1 = 10;
    public static int X = 1;
    public static int X0 = 8;
    public static int X1 = 11;
    public static int Y = 2;
    public static int Y0 = 9;
    public static int Y1 = 12;
    public static int Z = 3;
    public static int Z0 = 10;
    public static int Z1 = 13;
    public static int a0 = 4;
    public static int a1 = 11;
    public static int a2 = 14;
    public static int b0 = 5;
    public static int b1 = 12;
    public static int b2 = 15;
    public static int c;
    public static int c1 = 13;
    public static int c2 = 16;
    public static int d = 1;
    public static int d2 = 17;
    public static int e = 2;
    public static int e0;
    public static int e1;
    public static int f = 3;
    public static int f0 = 1;
    public static int f1 = 1;
    public static int f2;
    public static int g = 4;
    public static int g0 = 2;
    public static int g1 = 2;
    public static int g2 = 1;
    public static int h = 5;
    public static int h0 = 3;
    public static int h1 = 3;
    public static int h2 = 2;
    public static int i0 = 4;
    public static int i1 = 4;
    public static int i2 = 3;
    public static int j;
    public static int j0 = 5;
    public static int j1 = 5;
    public static int j2 = 4;
    public static int k = 1;
    public static int k0 = 6;
    public static int k1 = 6;
    public static int k2 = 5;
    public static int l = 2;
    public static int l0 = 7;
    public static int l2 = 6;
    public static int m = 3;
    public static int m0 = 8;
    public static int m2 = 7;
    public static int n = 4;
    public static int n0 = 9;
    public static int n1;
    public static int n2 = 8;
    public static int o = 5;
    public static int o0 = 10;
    public static int o1 = 1;
    public static int p = 6;
    public static int p0 = 11;
    public static int p1 = 2;
    public static int q = 7;
    public static int q0 = 12;
    public static int q1 = 3;
    public static int r = 8;
    public static int r0 = 13;
    public static int r1 = 4;
    public static int s = 9;
    public static int s0 = 14;
    public static int s1 = 5;
    public static int t = 10;
    public static int t0 = 15;
    public static int u = 11;
    public static int u0 = 16;
    public static int v = 12;
    public static int v0 = 17;
    public static int v1;
    public static int w = 13;
    public static int w0 = 18;
    public static int w1 = 1;
    public static int x = 14;
    public static int x0 = 19;
    public static int x1 = 2;
    public static int y = 15;
    public static int y0 = 20;
    public static int y1 = 3;
    public static int z = 16;
    public static int z0 = 21;
    public static int z1 = 4;
    /**
     * With a single entry, only position 0 is valid in this array.
     */
    public static int[] a = new int[]{2130969018};
    /**
     * Six ascending values, so positions 0 to 5 are valid.
     */
    public static int[] b = new int[]{2130968637, 2130968639, 2130968640, 2130968642, 2130968706, 2130969464};
    /**
     * Twenty-two consecutive values, each one greater than the last, so positions 0 to 21 are
     * valid.
     */
    public static int[] i = new int[]{2130968670, 2130968671, 2130968672, 2130968673, 2130968674, 2130968675, 2130968676, 2130968677, 2130968678, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130968685, 2130968686, 2130968687, 2130968688, 2130968689, 2130968690, 2130968691};
    /**
     * Six consecutive values; positions 0 to 5.
     */
    public static int[] F = new int[]{2130968740, 2130968741, 2130968742, 2130968743, 2130968744, 2130968745};
    /**
     * Eight consecutive values; positions 0 to 7.
     */
    public static int[] M = new int[]{2130968708, 2130968709, 2130968710, 2130968711, 2130968712, 2130968713, 2130968714, 2130968715};
    public static int[] V = new int[]{2130968717, 2130969305, 2130969348, 2130969453, 2130969563, 2130969725};
    public static int[] c0 = new int[]{2130968721, 2130968722, 2130968723};
    /**
     * Forty entries in ascending blocks, the longest array here and the only one long enough for
     * positions above 22, such as R0 at 39.
     */
    public static int[] d0 = new int[]{2130969135, 2130969136, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144, 2130969145, 2130969146, 2130969147, 2130969148, 2130969591, 2130969592, 2130969593, 2130969594, 2130969595, 2130969596, 2130969597, 2130969598, 2130969599, 2130969600, 2130969601, 2130969602, 2130969603, 2130969604, 2130969605, 2130969606, 2130969607, 2130969608, 2130969609, 2130969733, 2130969734, 2130969735, 2130969736, 2130969737, 2130969738, 2130969739, 2130969740, 2130969741, 2130969742};
    public static int[] S0 = new int[]{2130968666, 2130968927, 2130969544};
    public static int[] T0 = new int[]{2130969388, 2130969507};
    public static int[] U0 = new int[]{2130968919, 2130968930, 2130969039, 2130969040, 2130969076, 2130969276, 2130969756};
    /**
     * Twenty-three entries, so the highest valid position is 22, the value held by A0.
     */
    public static int[] V0 = new int[]{2130968664, 2130968665, 2130968720, 2130968973, 2130968986, 2130969011, 2130969012, 2130969019, 2130969020, 2130969021, 2130969023, 2130969026, 2130969027, 2130969028, 2130969087, 2130969096, 2130969302, 2130969448, 2130969484, 2130969509, 2130969512, 2130969519, 2130969785};
    public static int[] d1 = new int[]{2130969013, 2130969014, 2130969015, 2130969016, 2130969017, 2130969022, 2130969024, 2130969025};
    /**
     * These three values are far smaller than those in every other array, yet still ascend like
     * the rest.
     */
    public static int[] l1 = new int[]{16843003, 16843004, 16843051};
    public static int[] m1 = new int[]{2130969118, 2130969121, 2130969301, 2130969304, 2130969339, 2130969341};
    public static int[] t1 = new int[]{2130969082, 2130969149, 2130969473, 2130969805};
    public static int[] u1 = new int[]{2130969384, 2130969419, 2130969420, 2130969421, 2130969454, 2130969455, 2130969582};
    public static int[] C1 = new int[]{2130969780};
    public static int[] E1 = new int[]{2130968953, 2130969524};
    /**
     * Twelve consecutive values; positions 0 to 11.
     */
    public static int[] F1 = new int[]{2130969614, 2130969615, 2130969616, 2130969617, 2130969618, 2130969619, 2130969620, 2130969621, 2130969622, 2130969623, 2130969624, 2130969625};
    public static int[] G1 = new int[]{2130969133, 2130969400};
    public static int[] J1 = new int[]{2130969116, 2130969174, 2130969715, 2130969716, 2130969717};
    public static int[] K1 = new int[]{2130969766, 2130969767};
    /**
     * Eighteen ascending entries; positions 0 to 17, so d2 at 17 still fits.
     */
    public static int[] L1 = new int[]{2130968942, 2130968945, 2130968947, 2130969119, 2130969120, 2130969405, 2130969494, 2130969516, 2130969635, 2130969653, 2130969659, 2130969660, 2130969662, 2130969663, 2130969664, 2130969665, 2130969781, 2130969782};
    /**
     * Nine consecutive values; positions 0 to 8.
     */
    public static int[] e2 = new int[]{2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132};
}
